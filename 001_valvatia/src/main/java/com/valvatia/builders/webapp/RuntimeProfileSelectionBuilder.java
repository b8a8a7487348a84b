/*
 * Imports a fixed runtime-profile-selection model into the current web app, with the real work
 * done in the PostConstruction phase. In Construction, doBuilderCall only defers itself. Later it
 * renames the main action, generates Java source for a profile-name method body, links the model
 * to itself and records whether a page dispatcher is missing. It then forces the model name and
 * hands off to the ImportedModelBuilder superclass. getInputValue serves inputs carrying the
 * special prefix from the fields doBuilderCall filled before that superclass call.
 */
package com.valvatia.builders.webapp;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This builder creates a Runtime Profile Selection model.
 * 
 */
public class RuntimeProfileSelectionBuilder extends ImportedModelBuilder {
    /**
     * Input names starting with this prefix are answered by this class: the prefix is 26
     * characters, so "runtime_profile_selection_thisModelName" is cut by substring to
     * "thisModelName".
     */
    static public String INPUT_PREFIX = "runtime_profile_selection_";
    static public int INPUT_PREFIX_LENGTH = INPUT_PREFIX.length();
    
    static public String DEFAULT_MODEL_NAME = "factory/portletbase/runtime_profile_selection";
    
    /**
     * State shared between doBuilderCall and getInputValue; every field stays null until the
     * PostConstruction branch has run.
     */
    private String getRelocatedMainActionNameBody = null;
    private String getProfileNameBody = null;
    private String thisModelName = null;
    private Boolean enablePageDispatcher = null;
    
    /**
     * Null and whitespace-only strings both become null; anything else is returned untrimmed, so "
     * a " stays " a " while "  " becomes null.
     */
    private String suppressBlankString (String value) {
        return (value != null && value.trim().length() == 0 ? null : value);
    }
    

    /**
     * Chooses one of four generated bodies by which inputs are null. Each non-null name is emitted
     * through generateIndirectReference and returned only if profileExists accepts it, with the
     * primary name tried before the default; with both inputs null the body just returns null.
     */
    private String createGetProfileNameBody (WebApp webApp, String profileName, String defaultProfileName) {
        StringBuffer buffer = new StringBuffer();
        if (profileName == null && defaultProfileName == null) {
            buffer.append("{\n");
            buffer.append("  // Profile Name and Default Profile Name inputs were null.\n");
            buffer.append("  return null;\n");
            buffer.append("}");
        } else if (profileName == null) {
            buffer.append("{\n");
            buffer.append("  // Profile Name builder input was null; using Default Profile Name.\n");
            buffer.append("  final String defaultProfileName = ").append( webApp.generateIndirectReference(defaultProfileName, "String") ).append(";\n");
            buffer.append("  return com.valvatia.builders.webapp.methods.RuntimeProfileSelectionHelper.profileExists( defaultProfileName ) ? defaultProfileName : null;\n");
            buffer.append("}");
        } else if (defaultProfileName == null) {
            buffer.append("{\n");
            buffer.append("  // Default Profile Name builder input was null; always use Profile Name.\n");
            buffer.append("  final String profileName = ").append( webApp.generateIndirectReference(profileName, "String") ).append(";\n");
            buffer.append("  return com.valvatia.builders.webapp.methods.RuntimeProfileSelectionHelper.profileExists( profileName ) ? profileName : null;\n");
            buffer.append("}");
        } else {
            buffer.append("{\n");
            buffer.append("  // Return the primary profile name if it exists.\n");
            buffer.append("  final String profileName = ").append( webApp.generateIndirectReference(profileName, "String") ).append(";\n");
            buffer.append("  if( com.valvatia.builders.webapp.methods.RuntimeProfileSelectionHelper.profileExists( profileName ) )\n");
            buffer.append("    return profileName;\n");
            buffer.append("\n");
            buffer.append("  // Return the default profile name if it exists.\n");
            buffer.append("  final String defaultProfileName = ").append( webApp.generateIndirectReference(defaultProfileName, "String") ).append(";\n");
            buffer.append("  if( com.valvatia.builders.webapp.methods.RuntimeProfileSelectionHelper.profileExists( defaultProfileName ) )\n");
            buffer.append("    return defaultProfileName;\n");
            buffer.append("\n");
            buffer.append("  // Neither the primary nor default profile names exist.\n");
            buffer.append("  return null;\n");
            buffer.append("}");
        }
        return buffer.toString();
    }
    

    /**
     * Exact names of the imported methods, linked models and pages that hideImportedArtifacts
     * marks hidden; this includes the LinkToSelf model that doBuilderCall itself adds.
     */
    private static final Set importedArtifactNames = new HashSet();
    static {
        importedArtifactNames.add("getInitializationKey");
        importedArtifactNames.add("getRelocatedMainActionName");
        importedArtifactNames.add("getProfileName");
        importedArtifactNames.add("setModelProfile");
        importedArtifactNames.add("_pageDispatcher");
        importedArtifactNames.add("TopLevelPage");
        importedArtifactNames.add("LinkToSelf");
    }
    
    
    /**
     * Walks the method, linked-model and page iterators in turn, skipping null iterators and null
     * entries, and hides each object whose name is in importedArtifactNames.
     */
    private void hideImportedArtifacts (WebApp webApp) {
        final Iterator[] artifactIterators = {
            webApp.getMethods(),
            webApp.getLinkedModels(),
            webApp.getPages()
        };
        for (int i=0; i < artifactIterators.length; i++) {
            final Iterator artifacts = artifactIterators[i];
            while (artifacts != null && artifacts.hasNext()) {
                final WebAppObject artifact = (WebAppObject)artifacts.next();
                if (artifact != null && importedArtifactNames.contains(artifact.getName())) {
                    artifact.setHidden(true);
                }
            }
        }
    }
    
    
    public void doBuilderCall (GenContext genContext,
                               WebApp webApp,
                               BuilderCall builderCall,
                               BuilderInputs builderInputs) 
    {
        // The Construction-phase call only re-queues itself for PostConstruction, so the renaming
        // and import happen after construction; in any other phase the method does nothing.
        if ("Construction".equals(genContext.getGenerationPhase())) {
            genContext.deferBuilderCall("PostConstruction", builderCall);
        } else if ("PostConstruction".equals(genContext.getGenerationPhase())) {
            
            // Prepare to handle the main action.
            final String mainActionName = suppressBlankString( builderInputs.getString("MainActionName", "main") );
            // If no action has this name, the generated body returns null and nothing is renamed.
            // Otherwise an action "main" becomes "relocated_main", and the body returns that name
            // as a string literal.
            final WebAppObject relocatedMainAction = webApp.getAction(mainActionName);
            if (relocatedMainAction == null) {
                getRelocatedMainActionNameBody = "{\n  return null;\n}";
            } else {
                final String relocatedMainActionName = new StringBuffer()
                    .append("relocated_")
                    .append(mainActionName)
                    .toString();
                
                getRelocatedMainActionNameBody = new StringBuffer()
                    .append("{\n  return \"")
                    .append(relocatedMainActionName)
                    .append("\";\n}")
                    .toString();
                
                relocatedMainAction.setName(relocatedMainActionName);
            }
            
            // Prepare to handle the profile names.
            final String profileName = suppressBlankString( builderInputs.getString("ProfileName", null) ); // No default.
            final String defaultProfileName = suppressBlankString( builderInputs.getString("DefaultProfileName", null) ); // No default.
            getProfileNameBody = createGetProfileNameBody(webApp, profileName, defaultProfileName);
            
            // Prepare to create a linked model.
            this.thisModelName = webApp.getModelName();
            // Links the model being built back to itself under the name LinkToSelf, inheriting the
            // explicit profile and marked as not a singleton.
            final LinkedModel linkToSelf = webApp.addLinkedModel("LinkToSelf", thisModelName);
            linkToSelf.setInheritExplicitProfile(true);
            linkToSelf.putProperty("valvatia.IsSingleton", "false");
            
            // Guess whether the builder will create a page dispatcher method.
            final boolean addPageDispatcher = (webApp.getMethod( "_pageDispatcher" ) == null);
            this.enablePageDispatcher = new Boolean(addPageDispatcher);
            
            // Ask the superclass to do almost all the work.
            builderInputs.setString("ModelName", RuntimeProfileSelectionBuilder.DEFAULT_MODEL_NAME );
            builderInputs.setBoolean("SetProfiledInputValues", true);
            // Hiding is done only after this call returns, so it also covers any matching
            // artifacts the call added to webApp.
            super.doBuilderCall(genContext, webApp, builderCall, builderInputs);
            
            // Hide the builder input artifacts created in the model.
            hideImportedArtifacts(webApp);
        }
    }
    
    
    /**
     * Returns null for a null or empty name, and also for a prefixed name with an unknown suffix,
     * since such names never reach the superclass. mainActionName is re-read from the builder
     * inputs, while the other suffixes return the stored fields.
     */
    protected Object getInputValue( final BuilderInputs builderInputs, final String builderInputName )
    {
        Object inputValue = null;
        if ( builderInputName != null && builderInputName.length() > 0 ) {
            if ( builderInputName.startsWith(RuntimeProfileSelectionBuilder.INPUT_PREFIX) ) {
                // Handle special expansion inputs.
                final String shortName = builderInputName.substring(INPUT_PREFIX_LENGTH);
                if ("mainActionName".equals(shortName)) {
                    inputValue = suppressBlankString( builderInputs.getString("MainActionName", "main") );
                } else if ("getRelocatedMainActionNameBody".equals(shortName)) {
                    inputValue = this.getRelocatedMainActionNameBody;
                } else if ("getProfileNameBody".equals(shortName)) {
                    inputValue = this.getProfileNameBody;
                } else if ("thisModelName".equals(shortName)) {
                    inputValue = this.thisModelName;
                } else if ("enablePageDispatcher".equals(shortName)) {
                    inputValue = this.enablePageDispatcher;
                }
            } else {
                // Fall back on the import model builder to handle all other inputs.
                inputValue = super.getInputValue( builderInputs, builderInputName );
            }
        }
        return inputValue;
    }
    
    
    /**
     * Returns a fresh, unconfigured builder whose shared fields are all still null.
     */
    public Object newInstance()
    {
        return new RuntimeProfileSelectionBuilder();
    }
}
