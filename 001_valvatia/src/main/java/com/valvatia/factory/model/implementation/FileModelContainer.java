/*
 * Keeps one model file's path and ID together with the parsed model, which is held through a soft
 * reference so the JVM may drop it under memory pressure. getSourceModel returns the cached model
 * unless it has been cleared or the file's modification time no longer matches the recorded one;
 * in either case loadSourceModel re-reads the file, first with ENCODING and then with
 * BACKUP_ENCODING. saveInternal writes the cached model as XML and records the new file time, so
 * the next getSourceModel does not reload what was just written. setSourceModel suspends the
 * file-time check until the next save.
 */
package com.valvatia.factory.model.implementation;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.SoftReference;
import java.nio.charset.Charset;

public class FileModelContainer {
    /**
     * Read from configuration once, at class load; used for every write and for the first read
     * attempt.
     */
    public static final String ENCODING = BSConfig.getProperty("valvatia.model_encoding.default", "UTF-8");
    /**
     * Used only for reading, when decoding with ENCODING fails.
     */
    public static final String BACKUP_ENCODING = BSConfig.getProperty("valvatia.model_encoding.backup", "ISO-8859-1");
    
    private String filename;

    public String getFilename() {
        return filename;
    }

    private String modelID;

    public String getModelID() {
        return modelID;
    }
    
    FileModelContainer(String filename, String modelID) {
        this.filename = filename;
        this.modelID = modelID;
    }
    
    FileModelContainer(String filename, String modelID, SourceModel sourceModel) {
        this.filename = filename;
        this.modelID = modelID;
        sourceModelRef = new SoftReference(sourceModel);
    }
    
    /**
     * Null until a model is passed in or loaded; updateFromFile sets it back to null when the file
     * has changed on disk.
     */
    private SoftReference sourceModelRef = null;
    
    /**
     * Cached text of the file time, reset to null on each load or detected change so that
     * getModelVersionIdentifier computes it again.
     */
    private String version = null;
    
    /**
     * File time recorded at the last load or save; updateFromFile compares the current disk time
     * against it.
     */
    private long lastModified;
    
    /**
     * False after setSourceModel, because the in-memory model is then newer than the file and a
     * changed disk time must not replace it; saveInternal sets it back to true.
     */
    private boolean checkFileDate = true;

    /**
     * A cleared soft reference and a file whose time differs both lead to a reload. For example, a
     * cached model whose file was touched externally makes updateFromFile return true, the result
     * is dropped, and loadSourceModel parses the file again.
     */
    SourceModel getSourceModel() {
        SourceModel result = null;
        if (sourceModelRef != null) {
            result = (SourceModel) sourceModelRef.get();
        }
        if (checkFileDate && result != null && updateFromFile()) {
            result = null;
        }
        if (result == null) {
            result = loadSourceModel();
        }
        return result;
    }

    /**
     * Needs sourceModelRef to be set, either by the three-argument constructor or by
     * setSourceModel. If the referent has been collected, nothing is written. Missing parent
     * directories are created before the file is opened.
     */
    void saveInternal() throws IOException {
        XmlSourceModel model = (XmlSourceModel)sourceModelRef.get();
        if (model != null) {
            File file = null;
            file = new File(filename);
            if (!file.exists()) {
                File dir = new File(file.getParent());
                dir.mkdirs();
            }
        
            // Write a new model
            IXml model2 = model.getXml();
            // Truncates and overwrites any existing file.
            FileOutputStream fos = new FileOutputStream(filename);
            try {
                Writer writer = new OutputStreamWriter(fos, ENCODING);
                model2.writeXml(writer);
                writer.flush();
                writer.close();
            }
            finally {
                fos.close();
            }
            
            // Make sure when we get it back we don't reload it.
            lastModified = new File(filename).lastModified();
            model.setLasModified(lastModified);
            checkFileDate = true;
        }
    }
    
        /**
         * Deletes the path passed in rather than the container's own filename. It returns false
         * for a null or empty name and when File.delete fails. The cached model is left untouched.
         */
        boolean deleteSourceModel(String sourceFileName) throws IOException, SecurityException {
            boolean isDeleted = false;
            // Remove the model
            File file = null;
            if (sourceFileName != null && sourceFileName.length() > 0){
                file = new File(sourceFileName);
                isDeleted = file.delete();
            }

            return isDeleted;
        }

    /**
     * Replaces the cached model and disables the file-time check, so that a changed file cannot
     * reload over edits that have not been saved.
     */
    void setSourceModel(SourceModel sourceModel) {
        sourceModelRef = new SoftReference(sourceModel);
        checkFileDate = false;
    }

    /**
     * A missing or empty file yields an empty XmlSourceModel carrying modelID, with lastModified
     * taken from File.lastModified, which is 0 for a missing file. Any exception, including an
     * unreadable file in both encodings, is rethrown wrapped in WrappedException.
     */
    private SourceModel loadSourceModel() {
        XmlSourceModel result = null;
        Reader reader = null;
        try {
            // Read in the model
            File file = new File(filename);
            if (!file.exists() || file.length() == 0) {
                result = new XmlSourceModel((IXml)null, modelID);
                lastModified = file.lastModified();
            }
            else {
            	// Try the default encoding first; if the file cannot be read with it, fall back to the backup encoding
            	IXml xModel = readModelFile(file, ENCODING);
            	// A null result means decoding with ENCODING failed, so the file is read again
            	// with BACKUP_ENCODING.
            	if (xModel == null) {
            	    xModel = readModelFile(file, BACKUP_ENCODING);
            	}
            	if (xModel == null) {
            	    throw new IOException("Could not read model file " + filename);
            	}
            	
                // A null modelID comes from backDoorLoad on a file outside every root; the model
                // is then built from the XML alone.
                if (modelID != null) {
                    result = new XmlSourceModel(xModel, modelID);
                }
                else {
                    result = new XmlSourceModel(xModel);
                }
                lastModified = file.lastModified();
                result.setLasModified(lastModified);
            }
            sourceModelRef = new SoftReference(result);
            version = null;
        }
        catch (Exception ex) {
            throw new WrappedException(ex);
        }
        finally {
            if (reader != null) {
                try {
                   reader.close();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns the decimal text of the file time on disk at the first call after a load or change,
     * not the time stored at load; a file time of 12345 gives "12345".
     */
    String getModelVersionIdentifier() {
        if (version == null) {
            version = Long.toString(lookUpLastModified());
        }
        return version;
    }

    /**
     * Any difference, earlier or later, counts as a change. On a change it drops the cached model
     * and the version so that both are rebuilt.
     */
    private boolean updateFromFile() {
        boolean result = false;
        if (lookUpLastModified() != lastModified) {
            sourceModelRef = null;
            version = null;
            result = true;
        }
        return result;
    }

    /**
     * File.lastModified returns 0 when the file does not exist.
     */
    private long lookUpLastModified() {
        File file = new File(filename);
        return file.lastModified();
    }

    /**
     * 
     * @param file
     * @param encoding
     * @return
     *    The parsed xml file, or null if the file could not be read with the given encoding
     * @throws IOException
     */
    private IXml readModelFile(File file, String encoding) throws IOException {
        // The decoder comes from newDecoder, whose default action is to report malformed input as
        // an exception. A wrong encoding therefore ends in the catch block and returns null rather
        // than producing garbled text. The stream opens the container's filename; the file
        // argument supplies only the buffer size and the name in the log message. XML parse errors
        // after a successful read are not caught here.
        FileInputStream fis = new FileInputStream(filename);
        Reader isr = new InputStreamReader(fis, Charset.forName(encoding).newDecoder());
        // Initial capacity is the byte length, which is at least the number of characters for the
        // encodings configured here by default.
        StringWriter strModel = new StringWriter((int) file.length());
        char[] buf = new char[4096];
        int nchars;

        Reader reader = null;
        
        try {
            while((nchars = isr.read(buf)) > 0) {
                strModel.write(buf, 0, nchars);
            }
            reader = new StringReader(strModel.toString());
        } catch (Exception e) {
            // The warning text comes from the message bundle, filled in with the file name and the
            // encoding.
            final String extStrPattern = Messages.getString("FileModelContainer.0"); //$NON-NLS-1$
            String extStrMessage = StringUtil.printf(extStrPattern, file.getName(), encoding);
            LogEvent.writeLogEntryMsgWithThrowable(Severity.WARNING, Component.MODEL, extStrMessage, e);
            fis.close();
            return null;
        }
        fis.close();
        return XmlUtil.parseXml(reader, false);
    }

}
