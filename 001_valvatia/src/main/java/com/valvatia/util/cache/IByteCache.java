package com.valvatia.util.cache;

// Caches commonly used bytes from clients (tokens).  The implementation is bootstrapped
// from a common set of values but then adapts itself to any application-specific 
// elements being emitted by the client.  Multi-line tokens are stored in token files
// between bcMLTagOpen (followed by the token length) and bcMLTagClose.

public interface IByteCache {

  /**
   * Paths are resolved against the process working directory.
   */
  public static final String bcTokenFile = "../config/bytecache.tokens";
  public static final String bcProfTokenFile = "../config/bcprofile.tokens";
  /**
   * Format: a line of the open tag followed by the character count, then exactly that many
   * characters, then the close tag ending the following line.
   */
  public static final String bcMLTagOpen = "##ML-BEG:";
  public static final String bcMLTagClose = "##ML-END";

  public byte[] get(String token);
  public void put(String token);
  public int getCacheSize();
  public void resetCache();
}
