/*
 * Runs the builder calls of another named model inside the current generation. doBuilderCall
 * records the model name in a list kept on the WebApp so that ImportOnce can skip repeats, and at
 * design time it registers a dependency and checks the saved profiling. It then loads a clone of
 * the model and walks its builder calls. It can first install a ProfileDataProvider so that
 * profiled values come from this builder's inputs or from the parent profile. Each enabled call's
 * inputs are rewritten by preProcessBuilderInputs before genContext invokes it. The instance
 * fields carry per-call settings from doBuilderCall to preProcessBuilderInputs and the provider,
 * so doBuilderCall must set them first.
 */
package com.valvatia.builders.webapp;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.ProfileData;
import com.valvatia.generation.implementation.BaseGenContext;
import com.valvatia.generation.implementation.BuilderCallInternal;
import com.valvatia.profiles.Profile;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * implements Imported Model
 */
public class ImportedModelBuilder implements WebAppBuilder {
	public static final String PROFILED_INPUTS_INPUT = "_ProfiledInputs";
	public static final String SET_PROFILED_INPUTS = "SetProfiledInputValues";
	public static final String MODEL_NAME = "ModelName";
	public static final String USE_PARENT_PROFILE = "UseParentProfile";

	/**
	 * Set on each doBuilderCall before the provider is built; the provider constructor reads
	 * useParentProfile and getInputValue reads setProfiledInputs.
	 */
	protected boolean useParentProfile = false;
	protected boolean setProfiledInputs = false;

	/**
	 * Pattern and replacement used by preProcessBuilderInputs on every imported call's inputs.
	 */
	protected String uniquePattern;
	protected String uniqueReplacement;
	protected boolean uniquePatternBlankReplacement;

	public void doBuilderCall(
		GenContext genContext,
		WebApp webApp,
		BuilderCall builderCall,
		BuilderInputs builderInputs) {

		uniquePattern = builderInputs.getString("UniquePattern", null);
		uniquePatternBlankReplacement = builderInputs.getBoolean("UniquePatternBlankReplacement", false);
		// With blank replacement the pattern is removed outright; otherwise it is replaced by this
		// builder's own Name input.
		if (uniquePatternBlankReplacement) {
			uniqueReplacement = "";
		} else {
			uniqueReplacement = builderInputs.getString("Name", null);
		}

		String modelName = builderInputs.getString(MODEL_NAME, null);
		// Without a model name nothing is imported and only an error message is added.
		if (modelName == null) {
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				Messages.getString("ImportedModelBuilder.No_Model_name_specified._3")); //$NON-NLS-1$
			return;
		}

		// The list lives on the WebApp under a fixed property, so it is shared by every
		// imported-model call against that WebApp; it is created on first use.
		List alreadyImported = (List) webApp.getProperty("valvatia.ImportedModels");
		if (alreadyImported == null) {
			alreadyImported = new ArrayList();
			webApp.putProperty("valvatia.ImportedModels", alreadyImported);
		}

		// Only ImportOnce skips a repeat; without it the name is appended again, so the list can
		// hold duplicates.
		if (builderInputs.getBoolean("ImportOnce", false) && alreadyImported.contains(modelName)) {
			return;
		}
		alreadyImported.add(modelName);

		useParentProfile = builderInputs.getBoolean(USE_PARENT_PROFILE, false);
		setProfiledInputs = builderInputs.getBoolean(SET_PROFILED_INPUTS, false);

		if (genContext.isDesignTime()) {
			genContext.addDependency("Model", modelName);

			// An out-of-sync profile only adds a warning; the import still runs.
			if (useParentProfile && !isSavedProfilingInSync(modelName, builderInputs.getXml(PROFILED_INPUTS_INPUT, null))) {
				String msg = Messages.getString("ImportedModelBuilder.Profile_info_for_model_is_out_of_sync"); //$NON-NLS-1$
				msg = MessageFormat.format(msg, modelName);
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
			}
		}

		ProfileData profileData = null;
		ProfileData saveProfileData = null;

		try {
			Iterator builderCalls = getBuilderCalls(modelName);
			// Either flag means profile lookups must go through the provider for the whole import.
			boolean doMetaInput = setProfiledInputs || useParentProfile;

			if (doMetaInput) {
				// Saved so the finally block can put the outer profile data back.
				saveProfileData = genContext.getProfileData();
				// The provider is built before it is installed, so with useParentProfile its
				// constructor captures the outer context's profile as the fallback rather than
				// itself.
				profileData = getProfileDataProvider(genContext, builderInputs);

				((BaseGenContext)genContext).setProfileData(profileData);
			}
			while (builderCalls.hasNext()) {
				BuilderCallInternal bc = (BuilderCallInternal) builderCalls.next();

				if (doMetaInput) {
					// May return null, which the check below treats as a call to skip.
					bc = bc.constructGenerationVersion(profileData);
				}

				if (bc != null && bc.isEnabled()) {
					BuilderDef bDef = bc.getBuilderDef();
					BuilderInputs inputs = bc.getBuilderInputs();
					inputs = preProcessBuilderInputs(inputs);
					genContext.invokeBuilder(builderCall, bDef.getID(), inputs);
				}
			}
		} catch (Exception ex) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, ex);
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, ex.getMessage());
			
			return;
		} finally {
			// Restores the context's previous profile data whenever a provider was installed; the provider
			// installed for this import must not leak into later builders.
			if (profileData != null){
				((BaseGenContext)genContext).setProfileData(saveProfileData);
			}			
		}
	}

	/**
	 * Try to verify that all the profiled inputs from the
	 * model as specified are still saved in this instance
	 * @param modelName
	 * @param profiledInputsValue
	 * @return false if the saved profiling no longer matches the model
	 */
	public static boolean isSavedProfilingInSync(String modelName, IXml profiledInputsValue) {
		// Nothing saved, or no model name, counts as in sync.
		if (profiledInputsValue == null) {
			return true;
		}
		if (StringUtil.isEmpty(modelName)) {
			return true;
		}
		// profile_contributor is stored off, so we can simply ensure
		// its the same model
		String savedModelName = profiledInputsValue.getAttribute("profile_contributor");
		// When the contributor name was saved, only the name is compared and the model is never
		// loaded.
		if ( !StringUtil.isEmpty(savedModelName ) ) {
			if ( !savedModelName.equals(modelName) ) {
				return false;
			} else {
				return true;
			}
		}

		SourceModelManager modelManager = SourceModelManager.getManager();
		// A missing model is reported as in sync here; getBuilderCalls raises the error later.
		if (!modelManager.modelExists(modelName)) {
			return true;
		}
		SourceModel sourceModel = modelManager.load(modelName);
		// ok we LOAD the model and verify that all the profile entries are still in sync.
		Set profileSetNames = new HashSet();
		profileSetNames.addAll(sourceModel.getProfileSetNames());

		Set savedProfileSetNames = new HashSet();
		// we look at the profiled names - if it changes than it doesn't match.
		IXml input = profiledInputsValue.getFirstChildElement();
		// For example, profile "Region:Default" adds the set "Region"; entries with no colon, or a
		// colon at index 0, are ignored.
		while (input != null) {
			// format is profile_set:name
			String profile = input.getAttribute("profile");
			if (!StringUtil.isEmpty(profile)) {
				int iColon = profile.indexOf(':');
				if (iColon > 0) {
					String profileSetName = profile.substring(0, iColon);
					savedProfileSetNames.add(profileSetName);
				}
			}
			input = input.getNextSiblingElement();
		}

		// Set equality ignores order and repeats, but any set added to or dropped from the model
		// makes this false.
		if (!profileSetNames.equals(savedProfileSetNames)) {
			return false;
		}

		return true;
	}

	/**
	 * Blank replacement is allowed only when UniquePatternBlankReplacement is set; otherwise an
	 * empty or null replacement leaves the inputs untouched.
	 */
	protected BuilderInputs preProcessBuilderInputs(BuilderInputs inputs) {
		if (inputs != null 
			&& uniquePattern != null
			&& uniquePattern.length() > 0
			&& uniqueReplacement != null
			&& (uniqueReplacement.length() > 0 || uniquePatternBlankReplacement)){
			
			Iterator i = inputs.getIterator();
			while (i.hasNext()) {
				String inputName = (String) i.next();
				Object current = inputs.getObject(inputName, null);
				Object updated = replaceNamePrefix(current, this.uniquePattern, this.uniqueReplacement);
				// Every input is written back, including values that replaceNamePrefix returned
				// unchanged.
				inputs.setObject(inputName, updated);
			}
		}
		return inputs;
	}
	
	/**
	 * Strings are handed to StringUtil.replace; XML is changed in place and returned as the same
	 * object; any other type is returned unchanged.
	 */
	protected Object replaceNamePrefix(Object value, String prefix, String replacement) {
		if (value == null) {
			return null;
		}
		
		// (1) string - replace the prefix
		if (value instanceof String) {
			return StringUtil.replace((String)value, prefix, replacement);
			
			// (2) xml - replace in the text, then process all the child elements
		} else if (value instanceof IXml) {
			// The text of this element is rewritten, then the recursion rewrites the text of every
			// descendant element.
			IXml top = (IXml) value;
			String txt = top.getText();
			if (txt != null && txt.length() > 0) {
				top.setText(StringUtil.replace(txt, prefix, replacement));
			}
			for (IXml child = top.getFirstChildElement(); child != null; child = child.getNextSiblingElement()) {
				replaceNamePrefix(child, prefix, replacement);
			}
				
			return value;
		}
		
		return value;
	}

	/**
	 * @param modelName
	 * @return an iterator over the builder calls of a copy of the model
	 */
	public static Iterator getBuilderCalls(String modelName) throws IOException {
		// The WebAppRuntimeException thrown here is caught by doBuilderCall's catch block and
		// becomes an error message.
		SourceModelManager modelManager = SourceModelManager.getManager();
		if (!modelManager.modelExists(modelName)) {
			throw new WebAppRuntimeException(
				StringUtil.printf(
					Messages.getString("ImportedModelBuilder.Model_not_found___8"),
					modelName));
		}

		SourceModel sourceModel = modelManager.load(modelName);
		// Iterates the clone rather than the model instance returned by load.
		sourceModel = (SourceModel) sourceModel.clone();
		return sourceModel.getBuilderCalls();
	}

	/**
	 * @param profileEntry
	 * @return the name that the profile uses for matching
	 */
	public static String getInputName(String profileEntry) {
		// replace space, period and colon with underscore
		String inputName = profileEntry.replace(' ', '_');
		// For example, "Region:Default Value.x" becomes "Region_Default_Value_x", which is how
		// this builder's inputs are named.
		inputName = inputName.replace('.', '_');
		inputName = inputName.replace(':', '_');

		return inputName;
	}

	/**
	 * Returns null when SetProfiledInputValues is off, so the provider then falls back to the
	 * parent profile, if any.
	 */
	protected Object getInputValue(BuilderInputs builderInputs, String builderInputName) {
		if (!setProfiledInputs) {
			return null;
		}

		return builderInputs.getObject(builderInputName, null);
	}

	protected ProfileData getProfileDataProvider(GenContext genContext, BuilderInputs outerBuilderInputs) {
    	return new ProfileDataProvider(genContext, outerBuilderInputs);
	}
	
    // Supplies profile values from the outer builder inputs, falling back to the parent profile
    class ProfileDataProvider implements ProfileData {
    	protected GenContext genContext;
    	protected BuilderInputs outerBuilderInputs;
    	private static final String EMPTY_STRING = "";
    	/**
    	 * Stays null unless UseParentProfile was set, in which case lookups have no fallback.
    	 */
    	protected ProfileData profileData = null;
    	
    	ProfileDataProvider(GenContext genContext,  BuilderInputs outerBuilderInputs) {
    		this.genContext = genContext;
			this.outerBuilderInputs = outerBuilderInputs;
			// Reads the context's profile data at construction, which is before doBuilderCall
			// installs this provider.
			if (useParentProfile) {
				profileData = genContext.getProfileData(); 
			}
    	}
    	
		/**
		 * Lookup order: the outer input named by getInputName, then the parent profile under the
		 * original entry name, then the empty string, so the result is never null.
		 */
		public String getString(String entryName) {
			String inputName = getInputName(entryName);
			Object inputValue = getInputValue(outerBuilderInputs, inputName);
			if (inputValue == null && profileData != null) {
				inputValue = profileData.getString(entryName);
			}
			
			if (inputValue == null) {
				return EMPTY_STRING;
			}
			return inputValue.toString();
		}

		/**
		 * String values are parsed as XML, with parse failures wrapped unchecked; the result is
		 * cloned so that a caller who changes it does not alter the stored value.
		 */
		public IXml getXml(String entryName) {
			String inputName = getInputName(entryName);
			Object inputValue = getInputValue(outerBuilderInputs, inputName);
			if (inputValue == null && profileData != null) {
				inputValue = profileData.getXml(entryName);
			}
			
			if (inputValue == null) {
				return null;
			}
			
			if (!(inputValue instanceof IXml)) {
				try {
					inputValue = XmlUtil.parseXml(inputValue.toString());
				} catch (IOException ioe) {
					throw new WrappedException(ioe);
				}
			}
			
	        return ((IXml)inputValue).cloneElement();
		}
		
		/**
		 * These methods return fixed values: no name, key or explicit profiles, entry names
		 * unmapped, and no Profile objects.
		 */
		public String getExplicitProfiles() {
			return EMPTY_STRING;
		}

		public String getMappedEntryName(String profileSetEntryName) {
			return profileSetEntryName;
		}

		public String getName() {
			return EMPTY_STRING;
		}

		public Profile getProfile(String profileSetName) {
			return null;
		}

		public String getUniqueKey() {
			return EMPTY_STRING;
		}
    }

}
