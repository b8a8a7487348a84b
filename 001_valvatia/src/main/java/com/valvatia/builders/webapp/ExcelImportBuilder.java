/*
 * Builds an Excel-backed data service from builder inputs. doBuilderCall checks the required
 * inputs, opens the workbook (the sample file or the real one) and checks the sheet or range
 * against it. It builds a cache key from the inputs and either generates an XML schema from the
 * selected cells or reuses the cached one. It then registers the data service, its "execute"
 * operation, the schema, a content variable bound as the operation's result, and finally a helper
 * through makeHelper. getContentSelection and getContentSelectionForSample mirror each other, one
 * reading the plain inputs and the other the Sample* inputs. Any exception inside the main work
 * becomes an error message on the builder call instead of propagating.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.methods.ExcelUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds a data service that retrieves cell contents from excel spreadsheets.
 */
public class ExcelImportBuilder implements WebAppBuilder {

  /**
   * Input names read from BuilderInputs; getCacheKey and the helper setup use the same names, so a
   * renamed constant changes both the stored input and the cache key.
   */
  public interface Constants {
    String Name = "Name";
    String FileToImport = "FileToImport";
    String ContentSelectionMethod = "ContentSelectionMethod";
    String Sheet = "Sheet";
    String UpperLeftCell = "UpperLeftCell";
    String LowerRightCell = "LowerRightCell";
    String Range = "Range";
    String HasHeaderRow = "HasHeaderRow";
    String PreserveEmptyRows = "PreserveEmptyRows";
    String PreserveCellFormatting = "PreserveCellFormatting";

    /**
     * The Sample* inputs replace the plain ones only for schema work when UseSampleFile is true;
     * HasHeaderRow and PreserveEmptyRows are shared by both paths.
     */
    String UseSampleFile = "UseSampleFile";
    String SampleFileToImport = "SampleFileToImport";
    String SampleSheet = "SampleSheet";
    String SampleUpperLeftCell = "SampleUpperLeftCell";
    String SampleLowerRightCell = "SampleLowerRightCell";
    String SampleRange = "SampleRange";

    /**
     * The value is compared case-insensitively against "OnDesignerRegen" and "OnEveryRegen";
     * doBuilderCall treats an absent value as "OnDesignerRegen".
     */
    String GenerateSchema = "GenerateSchema";
  }
  
  /**
   * Reached only at the end of a successful doBuilderCall. The helper is named by the Name input,
   * or "builderHelper" when that input is absent. Some inputs are copied as helper properties and
   * others are added as String indirect references.
   */
  private void makeHelper(BuilderInputs builderInputs, WebApp webApp) {
    String helperName = builderInputs.getString(Constants.Name, null);
    if( helperName == null )
      helperName = "builderHelper";
    BuilderHelperUtil util = new BuilderHelperUtil(webApp, helperName, "com.valvatia.builders.webapp.methods.ExcelImportHelper", builderInputs);
    util.setHelperProperty(Constants.Name);
    util.addIndirectReference(Constants.FileToImport, "String");
    util.setHelperProperty(Constants.ContentSelectionMethod);
    util.addIndirectReference(Constants.Sheet, "String");
    util.addIndirectReference(Constants.UpperLeftCell, "String");
    util.addIndirectReference(Constants.LowerRightCell, "String");
    util.addIndirectReference(Constants.Range, "String");
    util.setHelperProperty(Constants.HasHeaderRow);
    util.setHelperProperty(Constants.PreserveEmptyRows);
    util.addIndirectReference(Constants.PreserveCellFormatting, "String");
  }

  public void doBuilderCall( GenContext genContext,
      WebApp webApp,
      BuilderCall builderCall,
      BuilderInputs builderInputs) {
  	
    long t0 = System.currentTimeMillis();  
  
    // A missing PreserveCellFormatting is written back into the inputs as true, so the getBoolean
    // read and the cache key both see the value that was filled in.
    String preserveCellFormatting = StringUtil.normalize(builderInputs.getString(Constants.PreserveCellFormatting, null));
    if (preserveCellFormatting == null) {
      builderInputs.setBoolean(Constants.PreserveCellFormatting, true);
    }

    // String inputs pass through ExcelUtil.normalize, and every later check treats null as "not
    // given".
    String name = ExcelUtil.normalize(builderInputs.getString(Constants.Name, null));
    String fileToImport = ExcelUtil.normalize(builderInputs.getString(Constants.FileToImport, null));
    String contentSelectionMethod = ExcelUtil.normalize(builderInputs.getString(Constants.ContentSelectionMethod, null));
    String upperLeftCell = ExcelUtil.normalize(builderInputs.getString(Constants.UpperLeftCell, null));
    String lowerRightCell = ExcelUtil.normalize(builderInputs.getString(Constants.LowerRightCell, null));
    boolean hasHeaderRow = builderInputs.getBoolean(Constants.HasHeaderRow, false);
    boolean preserveEmptyRows = builderInputs.getBoolean(Constants.PreserveEmptyRows, false);
    boolean _preserveCellFormatting = builderInputs.getBoolean(Constants.PreserveCellFormatting, false);
    boolean useSampleFile = builderInputs.getBoolean(Constants.UseSampleFile, false);
    // Unlike the other strings, this one is not normalized, and a missing value defaults to
    // regeneration at design time.
    String generateSchema = builderInputs.getString(Constants.GenerateSchema, null); 
    if (generateSchema == null) {
      generateSchema = "OnDesignerRegen"; 
    }

    // A missing Name, FileToImport or ContentSelectionMethod makes the call return with no message
    // and nothing added to the web app.
    try {

      // REQUIRED PARMS
      
      if (name == null || fileToImport == null || contentSelectionMethod == null) return;
      
      // With UseSampleFile the schema comes from SampleFileToImport, and a missing value is an
      // error. Otherwise it comes from FileToImport. The data service's "File Name" property
      // always uses FileToImport.
      String fileForSchema = null;
      if (useSampleFile) {
        fileForSchema = builderInputs.getString(Constants.SampleFileToImport, null);
        if (fileForSchema == null) {
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("ExcelImportBuilder.0")); //$NON-NLS-1$
          return;
        }
      } else {
        fileForSchema = fileToImport;
      }
      
      // The HTML root directory and the file input are joined as plain strings with no separator
      // inserted. This one workbook serves the sheet and range checks and schema generation alike.
      ExcelUtil euForSchema = ExcelUtil.getExcelUtil(BSConfig.getHtmlRootDir() + fileForSchema);
      
      // VERY CHEAP REQUIREMENTS CHECK TO SEE IF WE CAN GENERATE THE SCHEMA
      // THIS SHOULD BE KEPT IN SYNCH WITH THE getContentSelection() METHODS BELOW

      String sheet = null; 
      // Automatic and Bounded both need a sheet, taken from SampleSheet or Sheet. The name check
      // is skipped when getSheetNames returns null.
      if ("Automatic".equals(contentSelectionMethod) || "Bounded".equals(contentSelectionMethod)) {
        if (useSampleFile) {
          sheet = builderInputs.getString(Constants.SampleSheet, null);
        } else {
          sheet = builderInputs.getString(Constants.Sheet, null);
        }
        if (sheet == null) {
          String msg = Messages.getString("ExcelImportBuilder.SheetNotSpecified"); //$NON-NLS-1$
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
          return;
        }
        List sheetNames = euForSchema.getSheetNames();
        if (sheetNames != null && sheetNames.contains(sheet) == false) {
          String msg = MessageFormat.format(Messages.getString("ExcelImportBuilder.SheetNotFound"), name); //$NON-NLS-1$
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
          return;
        }
      }
      
      String range = null; 
      // ByRange needs a range, taken from SampleRange or Range. rangeMap maps each range name to
      // its address, which is why keys are compared with names and values with addresses.
      if ("ByRange".equals(contentSelectionMethod)) {
        if (useSampleFile) {
          range = ExcelUtil.normalize(builderInputs.getString(Constants.SampleRange, null));
        } else {
          range = ExcelUtil.normalize(builderInputs.getString(Constants.Range, null));
        }
        if (range == null) {
          String msg = Messages.getString("ExcelImportBuilder.RangeNotSpecified"); //$NON-NLS-1$
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
          return;
        }
        Map rangeMap = euForSchema.getWorkbookRanges();
        // A range given as an address that one of the workbook's named ranges resolves to is
        // replaced by that name. The name is also written back into the input it came from, so the cache
        // key and getContentSelection see the name. If several names share the address, the last
        // one iterated wins.
        if (rangeMap != null && rangeMap.containsValue(range)) {
          // map an absolute range back to its logical range name
          for (Iterator i = rangeMap.keySet().iterator(); i.hasNext();) {
            String rn = (String) i.next();
            String ra = (String) rangeMap.get(rn);
            if (ra.equals(range)) { 
              builderInputs.setString(useSampleFile ? Constants.SampleRange : Constants.Range, rn);
              range = rn; 
            }
          }
        }
        // After the rewrite above, the range must be a key of the map. For example, an input equal
        // to the address stored under name "Totals" has become "Totals" and passes. An input that
        // is neither a name nor a stored address fails with RangeDoesNotExist. The check is
        // skipped when the map is null.
        if (rangeMap != null && rangeMap.containsKey(range) == false) {
          String msg = MessageFormat.format(Messages.getString("ExcelImportBuilder.RangeDoesNotExist"), name); //$NON-NLS-1$
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
          return;
        }
      }
      
      // CACHE KEYS
      
      String cachedSchemaKey = getCacheKey(webApp, builderInputs);
      // The key is built after any range rewrite, so it holds the range name. Generation runs when
      // GenerateSchema is OnDesignerRegen at design time, or OnEveryRegen, or nothing is cached.
      // For example, OnDesignerRegen outside design time with a cached entry reuses that entry.
      IXml cachedSchema = builderCall.getCacheData(cachedSchemaKey);
      
      // SCHEMA GENERATION REQUIRED ON THIS ROUND?
      
      boolean schemaGenerationRequired = 
              ("OnDesignerRegen".equalsIgnoreCase(generateSchema) && genContext.isDesignTime()) ||
              ("OnEveryRegen".equalsIgnoreCase(generateSchema)) || 
              (cachedSchema == null);
          
      // CREATE THE DATA SERVICE
      
      DataService dataService = webApp.addDataService(name);
      // The service is typed "Excel" and points at FileToImport even when the schema came from a
      // sample file.
      dataService.putProperty("Type", "Excel"); //$NON-NLS-1$ //$NON-NLS-2$
      dataService.putProperty("File Name", fileToImport); //$NON-NLS-1$

      // CREATE THE getContent OPERATION
      
      ServiceOperation serviceOperation = dataService.addOperation("execute", name + ".getContent"); //$NON-NLS-1$ //$NON-NLS-2$
      
      // CREATE THE SCHEMA

      String schemaName = name + "_Schema"; //$NON-NLS-1$

      // Stays null on the error paths below, which only add a message; execution continues past
      // the if in every case.
      String schemaText = null;
      
      // The builder call's cache data is cleared with a null argument before a new schema is
      // selected and stored.
      if (schemaGenerationRequired) {

        // CLEAR CACHED DATA
      
        builderCall.clearCacheData(null);
        
        // BEGIN CONTENT SELECTION

        ExcelUtil.ContentSelection selection;
        // The selection must read the same inputs as the workbook opened above, so the sample flag
        // chooses both.
        if (useSampleFile) {
          selection = getContentSelectionForSample(euForSchema, builderInputs);
        } else {
          selection = getContentSelection(euForSchema, builderInputs);
        }

        // A null selection means the content selection method matched none of the three known
        // values, or ExcelUtil found nothing.
        if (selection == null || selection.isEmpty()) {
          String msg = Messages.getString("ExcelImportBuilder.NoContentSelected"); //$NON-NLS-1$
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        } else {
  
          // A single-row selection with HasHeaderRow set holds only the header. For example, rows
          // 5 to 5 with a header leave no data rows.
          if (selection.getFirstRow() == selection.getLastRow() && hasHeaderRow) {
            String msg = Messages.getString("ExcelImportBuilder.NoDataContentSelected"); //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
          } else {
    
            t0 = System.currentTimeMillis(); 
            
            // The schema uses the "xls" prefix and its namespace. The content variable below
            // addresses "ExcelContent" within this schema.
            schemaText = euForSchema.getSchema(selection, "xls", "http://schema.valvatia.com/xls"); //$NON-NLS-1$ //$NON-NLS-2$
            long totalTime = System.currentTimeMillis() - t0; 
    
            if (schemaText == null) {
              String msg = Messages.getString("ExcelImportBuilder.NoSchemaGenerated"); //$NON-NLS-1$
              builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            } else {
              // The parsed schema is cached under the key; it is stored again after the if.
              IXml schemaXml = XmlUtil.parseXml(schemaText);
              builderCall.setCacheData(cachedSchemaKey, schemaXml);
            }
          }
        }
      } else {
        // USE CACHED VALUE
        schemaText = cachedSchema.toString();
      }
      // Registered under Name + "_Schema", whether the text was freshly generated or taken from
      // the cache.
      webApp.addSchema(schemaName, schemaText, null);
          
      // CREATE THE CONTENT VARIABLE FOR DATASOURCE TO FILL IN

      String variableName = name + "_Content"; //$NON-NLS-1$
      // For Name "Orders" this is "Orders_Content", an XMLData variable with schema path
      // "Orders_Schema/ExcelContent". Parameter "results" ties it to the operation.
      Variable aVariable = webApp.addVariable(variableName, "XMLData"); //$NON-NLS-1$
      aVariable.setSchemaPath(schemaName + "/ExcelContent"); //$NON-NLS-1$
      
      // ADD THE OUT PARM TO TIE THE CONTENT VARIABLE TO THE DATASOURCE

      serviceOperation.addParameter("results", variableName, 1); //$NON-NLS-1$
      
      // SYNC UP THE CACHE
      
      IXml schemaXml = XmlUtil.parseXml(schemaText);
      // Rewrites the cache with the schema actually registered, so a reused entry is stored again
      // under the current key.
      builderCall.setCacheData(cachedSchemaKey, schemaXml);

      // CREATE THE HELPER
      
      makeHelper(builderInputs, webApp);
      
    } catch (Exception e) {
      // Failures from ExcelUtil, including IOException from the selection methods, end here; the
      // message is whatever text the exception carries.
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.getMessage());
    }
    t0 = System.currentTimeMillis();  
  }

  /** 
   * Determine which cells to read from the spreadsheet
   * @return the "null" meaning "nothing selected"
   */
  protected ExcelUtil.ContentSelection getContentSelection(ExcelUtil eu, BuilderInputs builderInputs) throws IOException {
    
    // Stays null when ContentSelectionMethod is not Automatic, Bounded or ByRange, which
    // doBuilderCall reports as NoContentSelected.
    ExcelUtil.ContentSelection selection = null;
    
    String fileToImport = ExcelUtil.normalize(builderInputs.getString(Constants.FileToImport, null));
    String contentSelectionMethod = ExcelUtil.normalize(builderInputs.getString(Constants.ContentSelectionMethod, null));
    
    if ("Automatic".equals(contentSelectionMethod)) {

      String sheet = ExcelUtil.normalize(builderInputs.getString(Constants.Sheet, null));
      boolean hasHeaderRow = builderInputs.getBoolean(Constants.HasHeaderRow, false);
      boolean preserveEmptyRows = builderInputs.getBoolean(Constants.PreserveEmptyRows, false);
      
      // Automatic lets ExcelUtil find the cell area on the sheet itself; only the header and
      // empty-row flags steer it.
      selection = eu.getContentSelection(sheet, hasHeaderRow, preserveEmptyRows);
    
    } else if ("Bounded".equals(contentSelectionMethod)) {

      String sheet = ExcelUtil.normalize(builderInputs.getString(Constants.Sheet, null));
      String upperLeftCell = ExcelUtil.normalize(builderInputs.getString(Constants.UpperLeftCell, null));
      String lowerRightCell = ExcelUtil.normalize(builderInputs.getString(Constants.LowerRightCell, null));
      boolean hasHeaderRow = builderInputs.getBoolean(Constants.HasHeaderRow, false);
      boolean preserveEmptyRows = builderInputs.getBoolean(Constants.PreserveEmptyRows, false);

      // Bounded limits the selection to the rectangle between the two corner cells on the sheet.
      selection = eu.getBoundedContentSelection(sheet, upperLeftCell, lowerRightCell, hasHeaderRow, preserveEmptyRows);
    
    } else if ("ByRange".equals(contentSelectionMethod)) {

      String range = ExcelUtil.normalize(builderInputs.getString(Constants.Range, null));
      boolean hasHeaderRow = builderInputs.getBoolean(Constants.HasHeaderRow, false);
      boolean preserveEmptyRows = builderInputs.getBoolean(Constants.PreserveEmptyRows, false);
  
      // Range is read after doBuilderCall may have replaced an address with its range name, so
      // ExcelUtil receives the name.
      selection = eu.getContentSelectionByRange(range, hasHeaderRow, preserveEmptyRows);
    }

    return selection;
  }
  
  /** 
   * Determine which cells to read from the sample spreadsheet
   * @return the "null" meaning "nothing selected"
   */
  protected ExcelUtil.ContentSelection getContentSelectionForSample(ExcelUtil euForSchema, BuilderInputs builderInputs) throws IOException {
    
    // Same branching as getContentSelection, but reads SampleSheet, SampleUpperLeftCell,
    // SampleLowerRightCell and SampleRange, and is given the sample workbook.
    ExcelUtil.ContentSelection selection = null;

    String fileForSchema = ExcelUtil.normalize(builderInputs.getString(Constants.SampleFileToImport, null));
    String contentSelectionMethod = ExcelUtil.normalize(builderInputs.getString(Constants.ContentSelectionMethod, null));
    
    if ("Automatic".equals(contentSelectionMethod)) {

      String sheet = ExcelUtil.normalize(builderInputs.getString(Constants.SampleSheet, null));
      boolean hasHeaderRow = builderInputs.getBoolean(Constants.HasHeaderRow, false);
      boolean preserveEmptyRows = builderInputs.getBoolean(Constants.PreserveEmptyRows, false);
      
      selection = euForSchema.getContentSelection(sheet, hasHeaderRow, preserveEmptyRows);
    
    } else if ("Bounded".equals(contentSelectionMethod)) {

      String sheet = ExcelUtil.normalize(builderInputs.getString(Constants.SampleSheet, null));
      String upperLeftCell = ExcelUtil.normalize(builderInputs.getString(Constants.SampleUpperLeftCell, null));
      String lowerRightCell = ExcelUtil.normalize(builderInputs.getString(Constants.SampleLowerRightCell, null));
      boolean hasHeaderRow = builderInputs.getBoolean(Constants.HasHeaderRow, false);
      boolean preserveEmptyRows = builderInputs.getBoolean(Constants.PreserveEmptyRows, false);

      selection = euForSchema.getBoundedContentSelection(sheet, upperLeftCell, lowerRightCell, hasHeaderRow, preserveEmptyRows);
    
    } else if ("ByRange".equals(contentSelectionMethod)) {

      String range = ExcelUtil.normalize(builderInputs.getString(Constants.SampleRange, null));
      boolean hasHeaderRow = builderInputs.getBoolean(Constants.HasHeaderRow, false);
      boolean preserveEmptyRows = builderInputs.getBoolean(Constants.PreserveEmptyRows, false);
  
      // SampleRange may likewise have been rewritten to a range name before this call.
      selection = euForSchema.getContentSelectionByRange(range, hasHeaderRow, preserveEmptyRows);
    }

    return selection;
  }
  
  /**
   * Each input is normalized and wrapped in brackets, in a fixed order. A missing value is
   * appended as "null", so Name "Orders" starts the key as "[Orders]" and an absent Sheet adds
   * "[null]". Changing any listed input yields a new key, a cache miss and regeneration. Boolean
   * inputs are read here as strings.
   */
  protected String getCacheKey(WebApp webApp, BuilderInputs builderInputs) {
    
    StringBuffer newCacheKey = new StringBuffer();
    
    newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.Name, null))).append(']');
    newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.FileToImport, null))).append(']');
    newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.GenerateSchema, null))).append(']');
    newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.ContentSelectionMethod, null))).append(']');
    newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.Sheet, null))).append(']');
    newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.UpperLeftCell, null))).append(']');
    newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.LowerRightCell, null))).append(']');
    newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.Range, null))).append(']');
    newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.HasHeaderRow, null))).append(']');
    newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.PreserveEmptyRows, null))).append(']');
    newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.PreserveCellFormatting, null))).append(']');

    // Sample inputs are part of the key even when UseSampleFile is false, so editing them also
    // forces a new schema.
    newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.UseSampleFile, null))).append(']');
    newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.SampleFileToImport, null))).append(']');
    newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.SampleLowerRightCell, null))).append(']');
    newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.SampleRange, null))).append(']');
    newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.SampleSheet, null))).append(']');
    newCacheKey.append('[').append(ExcelUtil.normalize(builderInputs.getString(Constants.SampleUpperLeftCell, null))).append(']');

    return newCacheKey.toString();
  }
}
