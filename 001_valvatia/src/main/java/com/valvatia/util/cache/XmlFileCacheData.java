package com.valvatia.util.cache;

import com.valvatia.util.IXml;

/**
 * This class is used to store data in the XmlFileReadCache. It stores the parsed xml
 * and the last modified date of the file. This date is checked with the actual file,
 * to see if the last modified date on the file is newer. If so, it means that the
 * file has been modified, and should be cached again.
 */
public class XmlFileCacheData {
	private String filename;// path of the xml file, relative to the html root directory
	private long lastModified;// date of last modification of the xml file
	private IXml xmlData;// the actual xml data read from the xml file 

	/**
	 * Package-private, so only this package builds instances. lastModified is the file time in
	 * milliseconds, as File.lastModified returned it when the file was read.
	 */
	XmlFileCacheData(String filename, long lastModified, IXml xmlData) {
		this.filename = filename;
		this.lastModified = lastModified;
		this.xmlData = xmlData;
	}
	/**
	 * @return The xml document data read from the file.
	 */
	public IXml getXmlData() {
		return xmlData;
	}
	/**
	 * @return The filename that was used to retrieve the xml data
	 */
	public String getFilename() {
		return filename;
	}
	/**
	 * @return When this xml file was last modified.
	 */
	public long getLastModified() {
		return lastModified;
	}
}
