/*
 * Prepares the builder call list of a source model for generation. Each call's inputs are first
 * refreshed from a supplied input map, and disabled calls are dropped. Profile attributes are then
 * stripped, either all of them or only those of one profile set. Finally, a name pattern is
 * replaced in every string value and in XML text. One public entry point works on the list a given
 * SourceModel returns; the other loads a named model from SourceModelManager, processes a clone
 * and saves it under a target name. ProfileDataProvider feeds the input values to the builder
 * calls.
 */
package com.valvatia.factory.model;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.ProfileData;
import com.valvatia.generation.implementation.BuilderCallInternal;
import com.valvatia.generation.implementation.XmlBuilderInputs;
import com.valvatia.profiles.Profile;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ModelGenerator {
    
    public ModelGenerator() {
    }

    
    /**
     * The profile set ID goes to the provider, which uses it to strip a "set:" prefix from entry
     * names, and to profiling removal, so only that set's profile attributes are removed.
     */
    public void processModel(SourceModel sourceModel, Map inputs, String profileSetID, String uniquePattern, String uniqueReplacement) {
        ProfileData profileData = new ProfileDataProvider(inputs, profileSetID);
        List callList = sourceModel.getBuilderCallList();
        processModel(profileData, callList, profileSetID, uniquePattern, uniqueReplacement);
    }

    
    /**
     * Throws RuntimeException if sourceModel does not exist; with no profile set, every profile
     * attribute is removed from the clone before it is saved as targetModel.
     */
    public void processModel(String sourceModel, String targetModel, Map inputs, String uniquePattern, String uniqueReplacement) {
        ProfileData profileData = new ProfileDataProvider(inputs, null);        
        
        SourceModel sm = getSourceModel(sourceModel);
        List callList = sm.getBuilderCallList();
        processModel(profileData, callList, null, uniquePattern, uniqueReplacement);
        saveSourceModel(sm, targetModel);
    }

    
    public void processBuilderInputs(BuilderInputs inputs, String uniquePattern, String uniqueReplacement) {
        // Does nothing unless the pattern and the replacement are both non-empty; each input value
        // is passed through replaceNamePrefix and written back under the same name.
        if (inputs == null || uniquePattern == null || uniquePattern.length() <= 0 || 
                        uniqueReplacement == null || uniqueReplacement.length() <= 0) {
            return;
        }
        
        Iterator i = inputs.getIterator();
        while (i.hasNext()) {
            String inputName = (String)i.next();
            Object current = inputs.getObject(inputName, null);
            Object updated = replaceNamePrefix(current, uniquePattern, uniqueReplacement);
            inputs.setObject(inputName, updated);
        }        
    }    
    
    
    /**
     * Process our clone, removing profiling and prefixing all names.
     */

    private void processModel(ProfileData profileData, List callList, String profileSetID, String uniquePattern, String uniqueReplacement) {
        Iterator iterator = callList.iterator();
        while (iterator.hasNext()) {
            BuilderCallInternal builderCall = (BuilderCallInternal)iterator.next();
            // Inputs are refreshed from the profile data before the enabled check below reads
            // them.
            builderCall.updateBuilderInputs(profileData);

            // If the BuilderCall not enabled, then remove it.
            XmlBuilderInputs builderInputs = (XmlBuilderInputs)builderCall.getBuilderInputs();
            // A call with no BuilderCallEnabled input counts as enabled and is kept.
            if (!builderInputs.getBoolean("BuilderCallEnabled", true)) {
                // Remove since not enabled.
                iterator.remove();
                // Removed calls skip profiling removal and renaming.
                continue;
            }
            
            // Remove profiling from builder call.
            removeProfiling(builderInputs, profileSetID);
            // Renaming runs after profiling removal on the same inputs.
            processBuilderInputs(builderInputs, uniquePattern, uniqueReplacement);
            
        }
    }    
    
    /**
     * Prefix all name values with a specified prefix.
     */
    
    private Object replaceNamePrefix(Object value, String prefix, String replacement) {
        // Strings yield a new string with every match replaced; an IXml tree is changed in place
        // (its own text, then each child element recursively) and the same object is returned; any
        // other type passes through unchanged.
        if (value == null) {
            return null;
        }
        else if (value instanceof String) {
            return StringUtil.replace((String)value, prefix, replacement);
        } 
        else if (value instanceof IXml) {
            IXml top = (IXml)value;
            String txt = top.getText();
            // Null or empty text is left alone, so setText is never called with an empty value.
            if (txt != null && txt.length() > 0) {
                top.setText(StringUtil.replace(txt, prefix, replacement));
            }
            
            // The result of the recursive call is ignored because child elements are changed in
            // place.
            for (IXml child = top.getFirstChildElement(); child != null; child = child.getNextSiblingElement()) {
                replaceNamePrefix(child, prefix, replacement);
            }
            return value;
        }
        else {
            // All other object types are not processed, so return this object.
            return value;
        }
    }
    
    
    /**
     * Remove profiling from input nodes.
     */
    
    private void removeProfiling(XmlBuilderInputs builderInputs, String profileSetID) {
        // If no profiled values, then exit.
        if (!builderInputs.hasProfiledValues()) {
            return;
        }
        
        // Appending ":" limits matches to entries of that set; for example, set "Region" becomes
        // "Region:", so "Region:East" matches but "RegionX:East" does not.
        if (profileSetID != null) {
            profileSetID = new StringBuffer().append(profileSetID).append(":").toString();
        }
        
        Iterator inputsIterator = builderInputs.getIterator();
        while (inputsIterator.hasNext()) {
            String inputName  = (String)inputsIterator.next();
            
            IXml inputsXml = builderInputs.getBuilderInputNode(inputName);
            XmlTreeWalker tw = new XmlTreeWalker(inputsXml);
            
            // Visits every node of this input's XML tree through XmlTreeWalker.
            for (IXml node = tw.getCurrent(); node != null; node = tw.getNext()) {
                // With no set ID, both profile attributes are stripped from every node and the
                // input root's "profiled" flag is dropped unconditionally; otherwise only matching
                // attributes are removed, and the flag goes only once a match is seen.
                if (profileSetID == null) {
                    node.removeAttribute("profile");
                    node.removeAttribute("xmlProfile");
                    inputsXml.removeAttribute("profiled");
                }
                else {
                    String name = node.getAttribute("profile");
                    if (name != null && name.startsWith(profileSetID)) {
                        node.removeAttribute("profile");
                        inputsXml.removeAttribute("profiled");
                    }
        
                    name = node.getAttribute("xmlProfile");
                    if (name != null && name.startsWith(profileSetID)) {
                        node.removeAttribute("xmlProfile");
                        inputsXml.removeAttribute("profiled");
                    }
                }
            }        
        }
    }
    
    
    /**
     * Returns a cloned source model by given model name.
     */
    
    private SourceModel getSourceModel(String modelName) {
        SourceModelManager modelManager = SourceModelManager.getManager();
        
        // Fails with a localized message naming the model instead of returning null.
        if (!modelManager.modelExists(modelName)) {
            String extStrPattern = Messages.getString("ModelGenerator.0"); //$NON-NLS-1$
            String extStrMessage = StringUtil.printf(extStrPattern, modelName);

            throw new RuntimeException(extStrMessage);
        }
        
        SourceModel sourceModel = modelManager.load(modelName);
        // Processing works on the object returned by clone(), which the SourceModel interface
        // describes as modifiable, not on the loaded instance.
        sourceModel = (SourceModel)sourceModel.clone();
        
        return sourceModel;
    }
    
    
    /**
     * Saves a source model by using a given model name.
     */
    
    private void saveSourceModel(SourceModel sourceModel, String modelName) {
        SourceModelManager modelManager = SourceModelManager.getManager();
        
        try {
            modelManager.saveAs(sourceModel, modelName);
        } catch (IOException e) {
            // Wrapping the IOException in unchecked WrappedException keeps the public processModel
            // signature free of checked exceptions.
            throw new WrappedException(e);
        }
    }

    /**
     * Serves builder input values from a plain map. A lookup tries the entry name as given, then
     * with the set prefix removed, then with spaces, dots and colons turned into underscores. For
     * example, with set "S", "S:my.entry" tries "S:my.entry", then "my.entry", then "S_my_entry".
     * The profile-related getters return empty strings or null.
     */
    public static class ProfileDataProvider implements ProfileData {
        private Map inputsValues = null;
        private String profileSetID = null;
        
        public ProfileDataProvider(Map inputsValues, String profileSetID) {
            this.inputsValues = inputsValues;
            if (profileSetID != null) {
                // The colon gives the same "set:" prefix form that removeProfiling matches
                // against.
                this.profileSetID = new StringBuffer().append(profileSetID).append(":").toString();
            }
        }
        
        public String getString(String entryName) {
            Object inputValue = inputsValues.get(entryName);
            if (inputValue == null) {
                inputValue = inputsValues.get(getInputName(entryName, profileSetID));
            }
            if (inputValue == null) {
                inputValue = inputsValues.get(getInputName(entryName));
            }
            if (inputValue == null) {
                // A value found under none of the three names yields an empty string rather than
                // null.
                return "";
            }
            if (inputValue instanceof String) {
                return (String)inputValue;
            }
            return inputValue.toString();
        }

        public IXml getXml(String entryName) {
            Object inputValue = inputsValues.get(entryName);
            if (inputValue == null) {
                inputValue = inputsValues.get(getInputName(entryName, profileSetID));
            }
            if (inputValue == null) {
                inputValue = inputsValues.get(getInputName(entryName));
            }
            if (inputValue == null) {
                // A missing value yields null; a value that is not IXml makes the cast below throw
                // ClassCastException.
                return null;
            }
            return ((IXml)inputValue).cloneElement();
        }

        public String getExplicitProfiles() {
            return "";
        }

        public String getMappedEntryName(String profileSetEntryName) {
            return profileSetEntryName;
        }

        public String getName() {
            return "";
        }

        public Profile getProfile(String profileSetName) {
            return null;
        }

        public String getUniqueKey() {
            return "";
        }

        protected String getInputName(String profileEntry)
        {
            // The original entry name is converted, not the prefix-stripped one, so a set prefix
            // becomes part of the key, as in "S_my_entry".
            String inputName = profileEntry.replace(' ', '_');
            inputName = inputName.replace('.', '_');
            inputName = inputName.replace(':', '_');
            return inputName;
        }

        protected String getInputName(String profileEntry, String profileSetID)
        {
            String inputName = profileEntry;
            // The prefix is stripped only when it leads the entry. A null set ID returns the entry
            // unchanged, so the second lookup then repeats the first.
            if (profileSetID != null && profileEntry.startsWith(profileSetID)) {
                inputName = profileEntry.substring(profileSetID.length());
            }
            return inputName;
        }
    }
}
