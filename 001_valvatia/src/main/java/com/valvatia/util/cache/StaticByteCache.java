package com.valvatia.util.cache;

import com.valvatia.util.xml.XmlNode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

// Caches a common set of byte tokens to be used by an XML writer when writing to an Unicode stream.
// Elements in the cache will only be evicted manually.  If a token is not found in the cache, it is 
// materialized from the string.
//
// This class is a simple wrapper for a HashMap.

public class StaticByteCache implements IByteCache {

  /**
   * Plain HashMap with no synchronization.
   */
  private Map byteCache = null;

  public StaticByteCache(boolean init) {
    byteCache = new HashMap();
    if (init) {
      initCache();
    }
  }
  
  /**
   * A missing token is encoded on every call and not stored, so the cache grows only through put.
   */
  public byte[] get(String key) {
    byte[] retVal = (byte[])byteCache.get(key);
    if (retVal == null) {
      // getBytes uses the platform default charset, as put does.
      retVal = key.getBytes();
    }
    return retVal;
  }

  public void put(String token) {
    byteCache.put(token, token.getBytes());
  }

  public int getCacheSize() {
    return byteCache.size();
  }

  public void resetCache() {
    if (byteCache != null) {
      byteCache.clear();
      initCache();
    }
  }

  private void initCache() {
    // Init the cache from a set of constant values
    put(String.valueOf(XmlNode.apos));
    put(String.valueOf(XmlNode.amp));
    put(String.valueOf(XmlNode.lt));
    put(String.valueOf(XmlNode.gt));
    put(String.valueOf(XmlNode.quot));
    put(String.valueOf(XmlNode.bCdata));
    put(String.valueOf(XmlNode.eCdata));
    put(String.valueOf(XmlNode.begElement));
    put(String.valueOf(XmlNode.endElement));
    put(String.valueOf(XmlNode.endEmptyElement));
    put(String.valueOf(XmlNode.space));
    put(String.valueOf(XmlNode.quote));
    put(String.valueOf(XmlNode.equalQuote));
    // A missing file raises FileNotFoundException, an IOException, which is printed; loading
    // continues with the next file.
    loadTokenFile("../config/htmltags.txt");
    loadTokenFile(bcTokenFile);
    loadTokenFile(bcProfTokenFile);
  }

  public void loadTokenFile(String fileName) {
    // read in an initial set of tokens
    String token = null;
    BufferedReader in = null;
    try {
      in = new BufferedReader(new FileReader(fileName));
      while ((token = in.readLine()) != null) {
        if (!token.startsWith(bcMLTagOpen)) {
          put(token);
        } else {
          // A non-numeric length throws NumberFormatException, which the IOException catch does
          // not handle, and a negative one fails the array allocation.
          int expectLen = Integer.parseInt(token.substring(bcMLTagOpen.length()));
          int readLen = 0;
          char[] mLineToken = new char[expectLen];
          // A short read or a missing close tag stops loading the rest of the file; tokens already
          // put stay in the cache.
          if ((readLen = in.read(mLineToken, 0, expectLen)) == -1) {
            System.out.println("Premature EOF");
            break;
          } else {
            if (readLen != expectLen) {
              System.out.println("Length Error - Read:" + readLen + " Expected:" + expectLen);
              break;
            } else {
              // The close tag must end the line that follows the counted characters, as
              // ByteCacheProfiler writes it.
              if ((token = in.readLine()) == null || !token.endsWith(bcMLTagClose)) {
                System.out.println("Missing Close Tag");
                break;
              } else {
                put(new String(mLineToken));
              }
            }
          }
        }
      }
      in.close();
    } catch (IOException e) {
      System.out.println("loadTokenFile" + e);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          System.out.println("loadTokenFile" + e);
        }
      }
    }
    
  }
}
