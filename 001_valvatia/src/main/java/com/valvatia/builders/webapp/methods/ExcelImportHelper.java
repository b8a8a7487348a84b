/*
 * Reads a spreadsheet below the HTML root directory into XML, selecting cells automatically, by
 * bounds or by range, according to the ContentSelectionMethod property. File, sheet, bounds and
 * range come from the setters or, while still null, from indirect builder inputs, and are then
 * kept for later calls. getContent always re-reads and publishes a copy in the "<name>_Content"
 * variable, while getContentXml re-reads only when the file has changed or nothing is cached yet.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ExcelImportHelper extends BuilderHelper {
	
	protected ExcelUtil excelUtil = null;
	protected ExcelUtil.ContentSelection contentSelection = null;
	/**
	 * Last content read; shared by getContent and getContentXml.
	 */
	protected IXml cachedXMLContent = null;
	
	private String fileToImport = null;
	private String sheet = null;
	private String range = null;
	private String upperLeftBoundCell = null;
	private String lowerRightBoundCell = null;
	
	public void setFileToImport(String fileToImport){
		this.fileToImport = fileToImport;
	}
	
	public void setBounds(String upperLeftBoundCell, String lowerRightBoundCell){
		this.lowerRightBoundCell = lowerRightBoundCell;
		this.upperLeftBoundCell = upperLeftBoundCell;
	}
	
	public void setRange(String range) {
		this.range = range;
	}
	
	public void setSheet(String sheet) {
		this.sheet = sheet;
	}
	
	protected ExcelUtil getExcelUtil(WebAppAccess webAppAccess) throws FileNotFoundException {
		if(fileToImport == null){
			fileToImport = ExcelUtil.normalize(
					(String) getIndirectValue(webAppAccess, "FileToImport"));
		}
        // The path is plain string concatenation, so the separator between root and file must come
        // from one of them. The excelUtil field is replaced on every call.
        this.excelUtil = ExcelUtil.getExcelUtil(BSConfig.getHtmlRootDir()+fileToImport);
        return excelUtil;
	}
	
	protected ExcelUtil.ContentSelection getContentSelection(WebAppAccess webAppAccess) throws IOException {
	    ExcelUtil util = getExcelUtil(webAppAccess);
	    String contentSelectionMethod = ExcelUtil.normalize(
				(String) getProperty(webAppAccess, "ContentSelectionMethod"));

	    if ("Automatic".equals(contentSelectionMethod)) {
	    	if(sheet == null){
				sheet = ExcelUtil.normalize(
					(String) getIndirectValue(webAppAccess, "Sheet"));
	    	}
	    	// Boolean.valueOf gives true only for "true" in any case; null or any other text gives
	    	// false.
	    	boolean hasHeaderRow = Boolean.valueOf(
	    			(String) getProperty(webAppAccess, "HasHeaderRow")).booleanValue();
	    	
	    	boolean preserveEmptyRows = Boolean.valueOf(
	    			(String) getProperty(webAppAccess, "PreserveEmptyRows")).booleanValue();
	    			    	
		    	contentSelection = util.getContentSelection(sheet, hasHeaderRow, preserveEmptyRows);
	    } else if ("Bounded".equals(contentSelectionMethod)) {
	    	if(sheet == null){
				sheet = ExcelUtil.normalize(
					(String) getIndirectValue(webAppAccess, "Sheet"));
	    	}
	    	if(upperLeftBoundCell == null){
				upperLeftBoundCell = ExcelUtil.normalize(
					(String) getIndirectValue(webAppAccess, "UpperLeftCell"));
	    	}
	    	if(lowerRightBoundCell == null){
				lowerRightBoundCell = ExcelUtil.normalize(
					(String) getIndirectValue(webAppAccess, "LowerRightCell"));
	    	}
	    	
	    	boolean hasHeaderRow = Boolean.valueOf((String) getProperty(webAppAccess, "HasHeaderRow")).booleanValue();
	    	boolean preserveEmptyRows = Boolean.valueOf((String) getProperty(webAppAccess, "PreserveEmptyRows")).booleanValue();
	    	contentSelection = util.getBoundedContentSelection(sheet, upperLeftBoundCell, lowerRightBoundCell, hasHeaderRow, preserveEmptyRows);
	    	
	    } else if ("ByRange".equals(contentSelectionMethod)) {
	
		    // Selecting by range uses no sheet value, only the range.
		    if(range == null){
				range = ExcelUtil.normalize(
					(String) getIndirectValue(webAppAccess, "Range"));
		    }
	    	
	    	boolean hasHeaderRow = Boolean.valueOf((String) getProperty(webAppAccess, "HasHeaderRow")).booleanValue();
	    	boolean preserveEmptyRows = Boolean.valueOf((String) getProperty(webAppAccess, "PreserveEmptyRows")).booleanValue();
		    contentSelection = util.getContentSelectionByRange(range, hasHeaderRow, preserveEmptyRows);
	    }
	    // With an unrecognised method no branch runs, and the previous selection is returned,
	    // which is null the first time.
	    return contentSelection;
	}
	
    public void getContent(WebAppAccess webAppAccess) throws IOException {
		ExcelUtil excelUtil = getExcelUtil(webAppAccess);
		Boolean preserveCellFormatting = Boolean.valueOf(
				(String) getIndirectValue(webAppAccess, "PreserveCellFormatting"));
		// Always re-reads, unlike getContentXml, and refreshes the cache the two share.
		cachedXMLContent = excelUtil.getContent(getContentSelection(webAppAccess), preserveCellFormatting);
		
		String name = ExcelUtil.normalize((String) getProperty(webAppAccess, "Name"));
		// The variable gets the result of cloneElement, not the cached element itself.
		webAppAccess.getVariables().setXml(name+"_Content", cachedXMLContent.cloneElement());
	}

    public IXml getContentXml(WebAppAccess webAppAccess) throws IOException {
		ExcelUtil excelUtil = getExcelUtil(webAppAccess);
		// Re-reads when fileHasChanged reports a change or nothing is cached yet; otherwise the
		// selection properties are not read again.
		if(excelUtil.fileHasChanged() || cachedXMLContent == null) {
			Boolean preserveCellFormatting = Boolean.valueOf(
					(String) getIndirectValue(webAppAccess, "PreserveCellFormatting"));
			cachedXMLContent = excelUtil.getContent(getContentSelection(webAppAccess), preserveCellFormatting);
		}
		return cachedXMLContent.cloneElement();
    }
}
