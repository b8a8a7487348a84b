/*
 * Holds the inputs of a copy transform over the inherited builderInputs: a source variable and
 * XPath, a target variable and XPath, two boolean options, and two XML mapping inputs. Strings and
 * XML fall back to null and booleans to false. Each setter forwards under the same literal key.
 * The constructor fixes the definition id, and BuilderStaticValues names the keys and the mapping
 * field values.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class TransformCopy extends BaseBuilderAPI {

    public String getName() {
       return builderInputs.getString("Name", null);
    }
    public void setName(String value) {
       setStringInput("Name", value);
    }

    /**
     * Source and target are each described by a variable name plus an XPath string. Both are
     * stored as plain text, with no syntax check on the XPath here.
     */
    public String getSourceVariable() {
       return builderInputs.getString("SourceVariable", null);
    }
    public void setSourceVariable(String value) {
       setStringInput("SourceVariable", value);
    }

    public String getSourceXPath() {
       return builderInputs.getString("SourceXPath", null);
    }
    public void setSourceXPath(String value) {
       setStringInput("SourceXPath", value);
    }

    /**
     * ClearTargetVarFirst falls back to false, so an unset option reads as off.
     */
    public boolean getClearTargetVarFirst() {
       return builderInputs.getBoolean("ClearTargetVarFirst", false);
    }
    public void setClearTargetVarFirst(boolean value) {
       setBooleanInput("ClearTargetVarFirst", value);
    }

    public String getTargetVariable() {
       return builderInputs.getString("TargetVariable", null);
    }
    public void setTargetVariable(String value) {
       setStringInput("TargetVariable", value);
    }

    public String getTargetXPath() {
       return builderInputs.getString("TargetXPath", null);
    }
    public void setTargetXPath(String value) {
       setStringInput("TargetXPath", value);
    }

    /**
     * This getter also falls back to false when the input is unset.
     */
    public boolean getCopyNonMatchingSourceNodes() {
       return builderInputs.getBoolean("CopyNonMatchingSourceNodes", false);
    }
    public void setCopyNonMatchingSourceNodes(boolean value) {
       setBooleanInput("CopyNonMatchingSourceNodes", value);
    }

    /**
     * LeafNodeMapping is an IXml structure rather than a string, and it is null when absent. Its
     * related value strings are the LNMVAL_ constants.
     */
    public IXml getLeafNodeMapping() {
       return builderInputs.getXml("LeafNodeMapping", null);
    }
    public void setLeafNodeMapping(IXml value) {
       setXmlInput("LeafNodeMapping", value);
    }

    /**
     * NodeMapping uses the same XML form as LeafNodeMapping; its related value strings are
     * NMVAL_source and NMVAL_target.
     */
    public IXml getNodeMapping() {
       return builderInputs.getXml("NodeMapping", null);
    }
    public void setNodeMapping(IXml value) {
       setXmlInput("NodeMapping", value);
    }

    /**
     * This definition id has no Builder suffix, unlike the other classes here. It must still stay
     * equal to BuilderStaticValues.BuilderDefId.
     */
    public TransformCopy(BuilderCall parent, GenContext gc) {
       super(parent, gc, "com.valvatia.builders.webapp.TransformCopy");
       setRequiredInputNames(new String[] {
       });
    }


    /**
     * These interface fields are implicitly static constants. Indented entries carry the value
     * strings for the mapping input named just above them.
     */
    public interface BuilderStaticValues {
      public final String BuilderDefId               = "com.valvatia.builders.webapp.TransformCopy";
      public final String Name                       = "Name";
      public final String SourceVariable             = "SourceVariable";
      public final String SourceXPath                = "SourceXPath";
      public final String ClearTargetVarFirst        = "ClearTargetVarFirst";
      public final String TargetVariable             = "TargetVariable";
      public final String TargetXPath                = "TargetXPath";
      public final String CopyNonMatchingSourceNodes = "CopyNonMatchingSourceNodes";
      public final String ClearAllChildMappings      = "ClearAllChildMappings";
      public final String LeafNodeMapping            = "LeafNodeMapping";
        public final String LNMVAL_source            = "source";
        public final String LNMVAL_target            = "target";
        public final String LNMVAL_customCopyMethod  = "customCopyMethod";
        public final String LNMVAL_mergeDups         = "mergeDups";
      /**
       * The NMVAL_ strings repeat the first two LNMVAL_ strings, so both mapping inputs share the
       * source and target names.
       */
      public final String NodeMapping                = "NodeMapping";
        public final String NMVAL_source             = "source";
        public final String NMVAL_target             = "target";
    }
}
