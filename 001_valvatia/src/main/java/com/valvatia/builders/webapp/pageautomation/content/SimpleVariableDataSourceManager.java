/*
 * Supplies plain-variable handling for the web-app data source manager. Assignment emits one
 * runtime.setValueFromString call per leaf. Saving a container, building a page save method and
 * extending a parent data source all throw UnsupportedOperationException with a localized message.
 */
package com.valvatia.builders.webapp.pageautomation.content;

public class SimpleVariableDataSourceManager extends WebAppDataSourceManager {

  /**
   * Emits generated Java that stores valueStr under the leaf's own name and ignores dataRootName,
   * so a leaf named "city" with valueStr str yields runtime.setValueFromString("city", str);.
   */
  protected void addAssignmentCode(Leaf leaf, StringBuffer buffer,
            String dataRootName, String valueStr) {
        buffer.append("runtime.setValueFromString(\"");
        buffer.append( leaf.getName());
        buffer.append("\", ");
        buffer.append( valueStr);
        buffer.append(");\n");
    }
    
    public boolean addDataSaveCode(Container container, CodeGenerationContext context,
        String dataRootName, String requestInputsSuffix) {
    // Throws rather than generating code, so callers must not route containers to this manager.
    throw new UnsupportedOperationException(Messages.getString("SimpleVariableDataSourceManager.SimpleVariableCodeGenerator_trying_to_process_a_Container._4")); //$NON-NLS-1$
    }
    
    public boolean constructSaveDataMethod(PageReference pageReference,
    CodeGenerationContext context, String postSaveAction) {
    throw new UnsupportedOperationException(Messages.getString("SimpleVariableDataSourceManager.SimpleVariableCodeGenerator_trying_to_process_a_PageReference._5")); //$NON-NLS-1$
    }

    public String extendParentDataSource(String parentDataSource, String dataSourceExtension) {
    throw new UnsupportedOperationException(Messages.getString("SimpleVariableDataSourceManager.SimpleVariableCodeGenerator_trying_to_extend_a_parent_Data_Source._6")); //$NON-NLS-1$
    }
}
