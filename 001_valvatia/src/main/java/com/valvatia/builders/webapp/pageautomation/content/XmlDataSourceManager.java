/*
 * Generates Java source text that writes submitted request inputs back into an XML data tree,
 * appending it to the buffer held by the CodeGenerationContext. For a container, the save method
 * emits find-or-create code for a single element, or a loop over same-named sibling elements for a
 * repeated one. Into that it splices the save code the container returns for its children, which
 * is built under a derived variable name and request-input suffix. The assignment method emits the
 * one statement that stores a leaf value. Page references are rejected with an exception.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.StringUtil;

/**
 * Supplies the XML-specific versions of the data-save hooks; the methods shown keep no state of
 * their own and only append generated text.
 */
public class XmlDataSourceManager extends WebAppDataSourceManager
{
   /**
    * Add the appropriate xml save code for a normal (non variable) container.
    *
    * @param container The container to do the work for
    * @param context The CodeGenerationContext for the code we are building
    * @param dataRootName The name of a variable in the calling code that
    *    allows us to get to the xml data
    * @param requestInputsSuffix The suffix currently being applied to all
    *    request inputs in the code we are adding to.
    * @return true if result is dirty.
    */
   protected boolean addDataSaveCodeForNormalContainer(
      Container container,
      CodeGenerationContext context,
      String dataRootName,
      String requestInputsSuffix)
   {
      // Stays false unless the children produce save code, so a caller can tell whether anything
      // was written to the buffer.
      boolean result = false;
      // Each nesting level gets a longer variable name for its element in the generated code, for
      // example dataRootName "root" and container "Items" give "root_Items".
      String childrenDRN = StringUtil.strcat(
         dataRootName,
         "_",
         container.getName());

      // Only repeated containers add a suffix, because only they emit a loop whose per-row suffix
      // variable the children's input names must include.
      if (container.isRepeated())
      {
         // An outer repeated container already supplied a suffix, so this level's suffix variable
         // is chained after it, giving "root_Orders_Suffix, root_Items_Suffix".
         if (requestInputsSuffix != null)
         {
            // What if other suffix is ""?
            requestInputsSuffix = StringUtil.strcat(
               requestInputsSuffix,
               ", ",
               childrenDRN,
               "_Suffix");
         }
         else
         {
            // Outermost repetition, so this level's suffix variable is the whole suffix list.
            requestInputsSuffix = StringUtil.strcat(
               childrenDRN,
               "_Suffix");
         }
      }

      // The children write their code against childrenDRN, which the code emitted below declares
      // and moves along the sibling list.
      String childrenCode = container.getChildrenDataSaveCode(
         context,
         childrenDRN, 
         requestInputsSuffix);

      // With no child save code, nothing is emitted for this container at all, not even the
      // element lookup.
      if (childrenCode != null)
      {
         StringBuffer buffer = context.getBuffer();

         // A single element is looked up once and added if missing, so the children's code never
         // sees a null element.
         if (! container.isRepeated())
         {
            // Find the child element, creating it if it is missing.

            buffer.append(
               "\nIXml ");
            buffer.append(
               childrenDRN);
            buffer.append(
               " = ");
            buffer.append(
               dataRootName);
            buffer.append(
               ".findElement(\"");
            buffer.append(
               container.getDataSourceExtension());
            buffer.append(
               "\");\nif (");
            buffer.append(
               childrenDRN);
            buffer.append(
               " == null)\n  ");
            buffer.append(
               childrenDRN);
            buffer.append(
               " = ");
            buffer.append(
               dataRootName);
            buffer.append(
               ".addChildElement(\"");
            buffer.append(
               container.getDataSourceExtension());
            buffer.append(
               "\");\n");

            buffer.append(
               childrenCode);
         }
         else
         {
            // These names must match the suffix names built above, since the children's generated
            // code refers to the suffix variable declared inside the loop below.
            String myOrdinal = childrenDRN + "_Ordinal";
            String myRIS = childrenDRN + "_Suffix";
            // The delete options only matter when rows carry delete checkboxes and a delete method
            // name is configured; otherwise both special-case flags stay false.
            boolean usingCheckboxes = container.getBooleanProperty("ContainerUsingCheckboxes", false);
            String deleteMethodType = container.getStringProperty("DeleteMethodType", null);
            String deleteMethodName = container.getStringProperty("DeleteMethod", null);
            boolean userDeleteOrdinalSpecialCase = false;
            boolean userDeleteByKeySpecialCase = false;

            if (usingCheckboxes && deleteMethodName != null)
            {
               if ("byOrdinalNoRemove".equals(deleteMethodType) 
               ||  "byOrdinalRemove".equals(deleteMethodType))
               {
                  userDeleteOrdinalSpecialCase = true;
               } 
               else if ("byKeyNoRemove".equals(deleteMethodType) 
                    ||  "byKeyRemove".equals(deleteMethodType))
               {
                  userDeleteByKeySpecialCase = true;
               } 
            }

            // A non-null paging page size means only a window of rows was shown, so the saved
            // range is bounded by the min and max ordinals posted with the page.
            boolean usingPagingAsst = container.getDataPagingPageSize() != null;
            // The request-driven features below need the inputs posted by a generated page, so
            // they are enabled only in "Page" generation mode.
            boolean creatingDataSaveMethod = "Page".equalsIgnoreCase(context.getGenerationMode());

            // This approach means if page has pagingasst, but containr has no pagingasst
            // the paging asst protections against "delete all data" won't get in.
            // how much desire is there for this?
            if (! creatingDataSaveMethod)
            {
               // Outside page mode every row is saved plainly, with no paging window and no
               // checkbox deletes.
               usingPagingAsst = false;
               userDeleteByKeySpecialCase = false;
               userDeleteOrdinalSpecialCase = false;
               usingCheckboxes = false;
            }

            buffer.append(
               "IXml ");
            buffer.append(
               childrenDRN);
            buffer.append(
               " = ");
            buffer.append(
               dataRootName);
            buffer.append(
               ".findElement(\"");
            buffer.append(
               container.getDataSourceExtension());
            buffer.append(
               "\");\nint ");
            buffer.append(
               myOrdinal);
            buffer.append(
               "Max = ");
               
               // In page mode the upper bound is the row count posted by the page; otherwise it is
               // found by counting the leading siblings named like the container, so three
               // matching elements give a Max of 3.
               if (creatingDataSaveMethod)
               {
            buffer.append(
               "PageAutomationRuntime.safeParseInt(webAppAccess.getRequestInputs().getInputValue(\"");
            buffer.append(
               container.getName());
            buffer.append(
               "_MaxOrdinal");
            buffer.append(
               "\"));\n");
               }
               else
               {
                buffer.append(
                   "0;\nfor (IXml t = ");
                buffer.append(childrenDRN);
                buffer.append("; t != null && t.getName().equals(\"");
                buffer.append(container.getDataSourceExtension());
                buffer.append("\"); t = t.getNextSiblingElement())\n   ");
                buffer.append(myOrdinal);
                buffer.append("Max++;\n");
               }

            // Ordinals are 1-based and match the "_1", "_2" suffixes the page used for its inputs.
            buffer.append(
               "int ");
            buffer.append(
               myOrdinal);
            buffer.append(
               " = 1;\n");

            // The emitted loop walks the element pointer forward to the first displayed row; if
            // the list runs out or hits another name, the pointer becomes null so later rows are
            // created instead of overwritten.
            if (usingPagingAsst)
            {
               buffer.append(
                  "int ");
               buffer.append(
                  myOrdinal);
               buffer.append(
                  "Min = ");
               buffer.append(
                  "PageAutomationRuntime.safeParseInt(webAppAccess.getRequestInputs().getInputValue(\"");
               buffer.append(
                  container.getName());
               buffer.append(
                  "_MinOrdinal");
               buffer.append(
                  "\"));\nfor ( ; ");
               buffer.append(
                  myOrdinal);
               buffer.append(
                  " < ");
               buffer.append(
                  myOrdinal);
               buffer.append(
                  "Min; ");
               buffer.append(
                  myOrdinal);
               buffer.append(
                  "++) {\n   if (");
               buffer.append(
                  childrenDRN);
               buffer.append(
                  " == null || !");
               buffer.append(
                  childrenDRN);
               buffer.append(
                  ".getName().equals(\"");
               buffer.append(
                  container.getDataSourceExtension());
               buffer.append(
                  "\")) {\n      ");
               buffer.append(
                  childrenDRN);
               buffer.append(
                  " = null;\n      break;\n   }\n   ");
               buffer.append(
                  childrenDRN);
               buffer.append(
                  " = ");
               buffer.append(
                  childrenDRN);
               buffer.append(
                  ".getNextSiblingElement();\n}\n");
            }

            // Ordinal deletes are deferred; marked ordinals are collected here and the array is
            // sized by Max because at most every row can be marked.
            if (userDeleteOrdinalSpecialCase)
            {
               buffer.append("int ");
               buffer.append(childrenDRN);
               buffer.append("ToBeDeleted[] = new int[");
               buffer.append(myOrdinal);
               buffer.append("Max];\nint ");
               buffer.append(childrenDRN);
               buffer.append("DeleteIndex = 0;\n");
            }

            // Inclusive loop from the current ordinal, 1 or the paging minimum, to Max, with the
            // per-row input suffix "_" plus the ordinal, for example "_2".
            buffer.append(
               "for ( ; ");
            buffer.append(
               myOrdinal);
            buffer.append(
               " <= ");
            buffer.append(
               myOrdinal);
            buffer.append(
               "Max; ");
            buffer.append(
               myOrdinal);
            buffer.append(
               "++) {\n   String ");
            buffer.append(
               myRIS);
            buffer.append(
               " = \"_\" + Integer.toString(");
            buffer.append(
               myOrdinal);
            buffer.append(
               ");\n");

            // A row's delete checkbox is read as "<extension>_PageAutoDelete" plus the row suffix,
            // and only the exact value "true" counts as checked.
            if (usingCheckboxes)
            {
               buffer.append(
                  "   String ");
               buffer.append(
                  childrenDRN);
               buffer.append(
                  "Del = webAppAccess.getRequestInputs().getInputValue(\"");
               buffer.append(container.getDataSourceExtension());
               buffer.append("_PageAutoDelete");
               buffer.append("\" + ");
               buffer.append(
                  myRIS);
               buffer.append(
                  ");\n   if (\"true\".equals(");
               buffer.append(
                  childrenDRN);
               buffer.append(
                  "Del)) {\n      ");

               // The checked row is only recorded and skipped, so ordinals of later rows still
               // line up with the element list during this pass.
               if (userDeleteOrdinalSpecialCase)
               {
                  buffer.append(childrenDRN);
                  buffer.append("ToBeDeleted[");
                  buffer.append(childrenDRN);
                  buffer.append("DeleteIndex++] = ");
                  buffer.append(myOrdinal);
                  buffer.append(";\n  ");
                  buffer.append(childrenDRN);
                  buffer.append(" = ");
                  buffer.append(childrenDRN);
                  buffer.append(".getNextSiblingElement();\n");
               } 
               else
               {
                  // A checked row that has no element is skipped; otherwise the pointer moves on
                  // before any removal, so removing t cannot lose the position.
                  buffer.append(
                     "if (");
                  buffer.append(
                     childrenDRN);
                  buffer.append(
                     " == null)\n         continue;\n      IXml t = ");
                  buffer.append(
                     childrenDRN);
                  buffer.append(
                     ";\n      ");
                  buffer.append(
                     childrenDRN);
                  buffer.append(
                     " = t.getNextSiblingElement();\n");

                  // The user's by-key delete method is called with element t, and only if a
                  // KeyField property is set.
                  if (userDeleteByKeySpecialCase)
                  {
                     String keyColumnName = container.getStringProperty("KeyField", null);
                     if (keyColumnName != null)
                     {
                        StringBuffer tBuffer = new StringBuffer("  ");
                        container.addCodeToCallUserDeleteByKeyMethod(tBuffer, deleteMethodName, keyColumnName, "t");
                        String code = tBuffer.toString();
                        code = context.indent(code);
                        buffer.append(code);
                     }
                  }

                  // The element itself is removed from the tree only for "byKeyRemove" or "None";
                  // the NoRemove types leave it in place.
                  if ("byKeyRemove".equals(deleteMethodType)
                  ||  "None".equals(deleteMethodType))
                  {
                     buffer.append("      t.getParentElement()."
                          + "removeChildElement(t);\n");
                  }
               }
               // The dangling else makes the save block below run only for rows that were not
               // checked for deletion; without checkboxes that block runs for every row.
               buffer.append("   } else\n");
            }

            // A row with no existing element gets a new one appended to the parent, so rows added
            // on the page become new elements.
            buffer.append(
               "   {\n     if (");
            buffer.append(
               childrenDRN);
            buffer.append(
               " == null)\n        ");
            buffer.append(
               childrenDRN);
            buffer.append(
               " = ");
            buffer.append(
               dataRootName);
            buffer.append(
               ".addChildElement(\"");
            buffer.append(
               container.getDataSourceExtension());
            buffer.append(
               "\");\n        // --------- start children save code\n");

            // The children's code is indented to sit inside the generated loop body.
            buffer.append(context.indent(childrenCode));
            
            buffer.append(
               "\n        // --------- end children save code\n        ");
            buffer.append(
               childrenDRN);
            buffer.append(
               " = ");
            buffer.append(
               childrenDRN);
            // After saving, the pointer moves to the next sibling and is nulled if that sibling
            // has a different name, so later rows are appended rather than written into unrelated
            // elements.
            buffer.append(
               ".getNextSiblingElement();\n     }\n     if (");
            buffer.append(
               childrenDRN);
            buffer.append(
               " != null && !");
            buffer.append(
               childrenDRN);
            buffer.append(
               ".getName().equals(\"");
            buffer.append(
               container.getDataSourceExtension());
            buffer.append(
               "\"))\n        ");
            buffer.append(
               childrenDRN);
            buffer.append(
               " = null;\n");
            buffer.append(
               "}\n");

            // If we have a a delete by ordinal and a some method the user needs to call
            // we do it all at the very last.
            if (userDeleteOrdinalSpecialCase)
            {
               // The collected ordinals are in ascending order, so popping from the end calls the
               // delete method highest first, for example 4 before 2, leaving lower ordinals
               // valid.
               buffer.append("// Delete backwards so ordinals are always correct.\n"
                 + "while (");
               buffer.append(childrenDRN);
               buffer.append("DeleteIndex > 0) {\n   int ordinal = ");
               buffer.append(childrenDRN);
               buffer.append("ToBeDeleted[--");
               buffer.append(childrenDRN);
               buffer.append("DeleteIndex];\n   ");
               buffer.append(container.getDeleteMethodName());
               buffer.append("(webAppAccess, ordinal);\n}\n");
            }

            // The paging assistant is refreshed after saving and deleting, so its state reflects
            // the changed rows.
            if (usingPagingAsst)
            {
               container.addCodeToRefreshPagingAsst(buffer);
            }

         }
         // Set for both the single and repeated paths whenever child code was emitted.
         result = true;
      }

      return result;
   }

   protected void addAssignmentCode(
      Leaf leaf,
      StringBuffer buffer, 
      String dataRootName, 
      String valueStr)
   {
      // The extension picks the target: "@id" sets attribute "id", "Name" sets the text of child
      // "Name", and null or empty sets the element's own text.
      String dataSourceExtension = leaf.getDataSourceExtension();
      // Repeated leaves are handed to a runtime helper that splits a comma-separated value into
      // repeated children, so the attribute and text cases do not apply.
      if (leaf.isRepeated()) {
         buffer.append("PageAutomationRuntime"
                + ".parseCommaSeparatedList(");
         buffer.append(dataRootName);
         buffer.append(", \"");
         buffer.append(dataSourceExtension);
         buffer.append("\", ");
         buffer.append(valueStr);
         buffer.append(");\n");
      } 
      else if (
         dataSourceExtension != null
            && dataSourceExtension.length() != 0)
      {
         // The leading "@" is stripped to form the attribute name.
         if (dataSourceExtension.startsWith("@")) {
            buffer.append(dataRootName);
            buffer.append(".setAttribute(\"");
            buffer.append(dataSourceExtension.substring(1));
            buffer.append("\", ");
            buffer.append(valueStr);
            buffer.append(");\n");
         } 
         else {
            buffer.append(dataRootName);
            buffer.append(".setText(\"");
            buffer.append(dataSourceExtension);
            buffer.append("\", ");
            buffer.append(valueStr);
            buffer.append(");\n");
         }
      } 
      else
      {
         // With no extension, the value becomes the text of dataRootName itself.
         buffer.append(dataRootName);
         buffer.append(".setText(");
         buffer.append(valueStr);
         buffer.append(");\n");
      }
      
   }

   /**
    * Always throws, so no boolean is ever returned; callers must not send page references through
    * the XML data source manager.
    */
   public boolean constructSaveDataMethod(
      PageReference pageReference, 
      CodeGenerationContext context, 
      String postSaveAction)
   {
      // There is no such thing as this class of thing in the Xml domain.
      throw new UnsupportedOperationException(Messages.getString("XmlDataSourceManager.XmlCodeGenerator_trying_to_process_a_PageReference._95")); //$NON-NLS-1$
   }

}
