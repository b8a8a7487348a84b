/*
 * Drives generation for one source model. performGenerationPhase runs a phase: for "Construction"
 * it runs the source model's own builder calls, and for any other phase it runs the calls deferred
 * to it. Each call goes through internalInvokeBuilder to a GenHandler, which getHandler loads and
 * caches by class name. After the calls, every loaded handler and the optional domain handler are
 * told the phase is over. Builder calls can run child builders at once or defer calls to a later
 * phase, and finished phases are recorded so they can no longer receive deferrals. In design time
 * errors become messages on builder calls; otherwise they are logged and thrown as
 * WrappedException.
 */
package com.valvatia.generation.implementation;

import com.valvatia.BSConfig;
import com.valvatia.appserver.log4j.LogTracingHelper;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.DomainHandler;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenHandler;
import com.valvatia.generation.GenerationSource;
import com.valvatia.generation.ModelGenerateException;
import com.valvatia.generation.ProfileData;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;

/**
 * Implementation of GenContext
 */

public class BaseGenContext implements GenContext {

	/**
	 * global flag that forces the design mode flag to true
	 */
	private static boolean bForceDesignTime = false;

	/**
	 * Sets a static flag for the whole process, so every context constructed afterwards is
	 * design-time whatever its constructor argument; contexts that already exist keep their value.
	 */
	public static void forceDesignTime(boolean designTime) {
		bForceDesignTime = designTime;
	}

	protected GenContainer genContainer;
	protected boolean bIsDesignTime;
	protected ProfileData profileData;
	protected String generationPhase;
	/**
	 * The phase that performGenerationPhase is running; generationPhase differs from it only while
	 * invokeBuilder has switched it to "Construction".
	 */
	protected String realGenerationPhase;
	protected GenerationSource sourceModel;
	/**
	 * Named values shared through get/setAttribute; internalInvokeBuilder reads "BS_HTTPRequest"
	 * from here for tracing.
	 */
	protected HashMap attributes = new HashMap();
	/**
	 * Cache keyed by GenHandler class name, so each handler class is instantiated and initialized
	 * once per context.
	 */
	protected HashMap handlers = new HashMap();
	/**
	 * The same handlers in the order they were loaded; phase-completion notices are sent in this
	 * order.
	 */
	protected List handlerList = new ArrayList();
	protected DomainHandler domainHandler;
	/**
	 * Maps a phase name to the ArrayList of builder calls deferred to it; performGenerationPhase
	 * and invokeBuilder remove a phase's list when they run it.
	 */
	protected HashMap deferredBuilderCalls = new HashMap();
	
	public final static String PROP_DOMAIN_HANDLER = "valvatia.settings.domainhandlerclass";

	/**
	 * When true, the builder def ID of each dispatched call is recorded on the BaseGenContainer.
	 */
	private boolean saveBuilderDefIDs = false;
	
	
	private LogTracingHelper logHelper;
		
	/**
	 * Builder calls now executing, innermost on top; phase-completion errors are attached to the
	 * top entry.
	 */
	private Stack builderCallStack = new Stack();

	/**
	 * Phases already run; deferBuilderCall rejects these as targets.
	 */
	private Set finishedPhases = new HashSet();

	/**
	 * Implementation of GenContext and attached generation interface.
	 * 
	 * @param genContainer
	 * @param bIsDesignTime
	 * @param profileData
	 *            ProfileData to use. May be null, in which case default profile data is built
	 * @param sourceModel
	 */
	public BaseGenContext(GenContainer genContainer, boolean bIsDesignTime, ProfileData profileData, GenerationSource sourceModel) {
		super();
		this.genContainer = genContainer;
		// A forced design time overrides a false argument.
		this.bIsDesignTime = bIsDesignTime | bForceDesignTime;
		this.sourceModel = sourceModel;
		this.profileData = profileData;
		// buildDefaultProfileData reads sourceModel and isDesignTime(), so both must already be
		// set when it runs.
		if (profileData == null) {
			buildDefaultProfileData();
		}
		this.realGenerationPhase = null;
		this.generationPhase = null;
				
		// Tests the constructor argument rather than the field, so forceDesignTime alone does not
		// turn on ID recording; the container must also be a BaseGenContainer, because
		// addBuilderDefID is called through that type.
		if (bIsDesignTime && genContainer instanceof BaseGenContainer)
			saveBuilderDefIDs = true;
			
		// Tracing is optional: if the helper class can't be loaded or setup throws, logHelper
		// stays null and internalInvokeBuilder skips tracing.
		try {
			logHelper = LogTracingHelper.getBuildCallsTracingHelper(sourceModel.getModelID());
		} catch(NoClassDefFoundError ex) {
			logHelper = null;
		} catch(Exception ex) {
			logHelper = null;
		}
		
		String domainHandlerName = BSConfig.getProperty(PROP_DOMAIN_HANDLER, null);

		// A missing or empty property means no domain handler, but a named class that yields no
		// instance aborts construction.
		if (domainHandlerName != null && domainHandlerName.length() > 0) {
			domainHandler = (DomainHandler)getClassInstance(domainHandlerName);
			
			if (domainHandler == null) {
				String msg = StringUtil.printf(Messages.getString("BaseGenContext.0"), domainHandlerName); //$NON-NLS-1$
				throw new ModelGenerateException(msg);
			}

			// Initialized last, when the profile data and the container are already in place.
			domainHandler.initialize(this, genContainer);
		}

	}

	/**
	 * @see GenContext.getGenContainer
	 */
	public GenContainer getGenContainer() {
		return genContainer;
	}

	/**
	 * @see GenContext.isDesignTime
	 */
	public boolean isDesignTime() {
		return this.bIsDesignTime;
	}

	/**
	 * @see GenContext.getProfileData
	 */
	public ProfileData getProfileData() {
		return profileData;
	}

	public void setProfileData(ProfileData pd) {
		profileData = pd;
	}

	/**
	 * @see GenContext.getGenerationPhase
	 */
	public String getGenerationPhase() {
		return generationPhase;
	}

	public GenerationSource getSourceModel() {
		return sourceModel;
	}

	public BuilderInputs makeBuilderInputs() {
		return new XmlBuilderInputs(XmlUtil.create("BuilderInputs")); //$NON-NLS-1$
	}

	/**
	 * The child shares the parent's call ID, messages and cache, and it runs through the
	 * phase-aware invokeBuilder below.
	 */
	public void invokeBuilder(BuilderCall parent, String builderDefID, BuilderInputs builderInputs) {
		BuilderCall child = new ChildBuilderCall(parent, builderDefID, builderInputs);
		invokeBuilder(child);
	}

	public BuilderCall makeChildBuilderCall(BuilderCall parent, String builderDefID, BuilderInputs builderInputs) {
		return new ChildBuilderCall(parent, builderDefID, builderInputs);
	}

	/**
	 * Runs one call with it pushed on builderCallStack. A missing def, or in design time a missing
	 * required input, becomes an error message and the handler is skipped. Outside design time a
	 * handler failure is logged and rethrown as WrappedException carrying the container, and the
	 * stack is popped first so it stays balanced.
	 */
	public void internalInvokeBuilder(BuilderCall builderCall) {		
		builderCallStack.push(builderCall);

		 BuilderDef bDef = builderCall.getBuilderDef();

		String err = null;
		if (bDef == null) {
			 // BuilderCall itself exposes no def ID, so the cast is needed to name the ID that
			 // didn't resolve.
			 String bDefID = ((BuilderCallInternal)builderCall).getBuilderDefID();
			err = StringUtil.printf(Messages.getString("BaseGenContext.1"), bDefID); //$NON-NLS-1$
		} else if (bIsDesignTime) {
			err = checkRequiredInputs(builderCall, bDef);
		}

		if (err != null) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, err);
		} else {
			try {
				if (saveBuilderDefIDs)
					((BaseGenContainer)genContainer).addBuilderDefID(builderCall.getBuilderDef().getID());

				// A null handler means the class gave no instance; getHandler has already put that
				// error on the call.
				GenHandler handler = getHandler(builderCall);
				if (handler != null)
					handler.doBuilderCall(builderCall);
			} catch (Exception ex) {
				// An exception with no message is reported by its class name; the required-input
				// check then runs in both modes, so errors at run time also list any missing
				// inputs.
				err = ex.getMessage();
				if (err == null || err.length() ==  0)
					err = ex.getClass().getName();
				
				err = StringUtil.printf(Messages.getString("BaseGenContext.2"), err); //$NON-NLS-1$
								
				String err2 = checkRequiredInputs(builderCall, bDef);
				if (err2 != null)
					err = StringUtil.strcat(err, "\n", err2); //$NON-NLS-1$

				if (!bIsDesignTime) {
					LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, err);
					LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, ex);
					
					
					WrappedException wrappedException = new WrappedException(ex, err);
					wrappedException.putProperty("valvatia.GenContainer", genContainer); //$NON-NLS-1$
					
					builderCallStack.pop();
					
					
					
					throw wrappedException;
				} else {
					// In design time generation goes on: the stack trace is appended to the call's
					// message and the exception is logged without being thrown.
					err2 = StringUtil.getStackTraceAsString(ex);
					if (err2 != null)
						err = StringUtil.strcat(err, "\n", err2); //$NON-NLS-1$

					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, err);
					
					
					
					LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, ex);
				}
			} catch (Throwable throwable) {
				System.out.println(Messages.getString("BaseGenContext.3")); //$NON-NLS-1$
				throwable.printStackTrace();

			 err = throwable.getMessage();
				if (err == null || err.length() == 0)
					err = throwable.getClass().getName();

				if (!bIsDesignTime) {
					LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, err);
					LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, throwable);
					WrappedException wrappedException = new WrappedException(throwable, err);
					wrappedException.putProperty("valvatia.GenContainer", genContainer); //$NON-NLS-1$
					
					builderCallStack.pop();
					
					throw wrappedException;
				} else
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, err);
			}
		}

		// Reached by every path that doesn't throw, with err null only when the call succeeded.
		if (logHelper != null) {
			HttpServletRequest request = (HttpServletRequest)getAttribute("BS_HTTPRequest"); //$NON-NLS-1$
			String builderID = bDef == null ? "[unknown]" : bDef.getID(); //$NON-NLS-1$
			logHelper.logBuilderCall(request, sourceModel.getModelID(), builderID, builderCall.getBuilderInputs().toString(), err);
		}
		
		
		builderCallStack.pop();
	}

	/**
	 * Returns null when all required inputs have values; otherwise one message that names each
	 * missing input by its prompt, or by its name if the prompt is blank. For example, missing
	 * prompts "Name" and "Type" give the formatted first message followed by ", Type".
	 */
	private String checkRequiredInputs(BuilderCall builderCall, BuilderDef bDef) {
		String err = null;
		BuilderInputs inputs = builderCall.getBuilderInputs();
		Iterator iter = bDef.getInputDefinitons().iterator();
		while (iter.hasNext()) {
			BuilderInputDefinition biDef = (BuilderInputDefinition) iter.next();
			if (biDef.isRequired() && XmlBuilderInputDefinition.hasValue(inputs, biDef.getName(), biDef.getType()) == false) {
				String prompt = biDef.getPrompt();
				if (prompt == null || prompt.length() == 0)
					prompt = biDef.getName();

				if (err == null)
					err = StringUtil.printf(Messages.getString("BaseGenContext.5"), prompt);
				else
					err = StringUtil.strcat(err, ", ", prompt); //$NON-NLS-1$
			}
		}
		return err;
	}

	/**
	 * Runs a call at once with generationPhase set to "Construction", then restores the saved
	 * phase. When neither the real phase nor the saved phase is "Construction", any calls deferred
	 * to the running real phase are drained and run as well; this loops, because those calls may
	 * defer more calls to the same phase.
	 */
	public void invokeBuilder(BuilderCall builderCall) {
		String saveGenPhase = this.generationPhase;
		this.generationPhase = "Construction";
		
		internalInvokeBuilder(builderCall);
		
		if (this.realGenerationPhase != "Construction" && saveGenPhase != "Construction") {
			ArrayList calls;
			// remove() returns null once nothing is left for the phase, which ends the loop.
			while ((calls = (ArrayList) deferredBuilderCalls.remove(this.realGenerationPhase)) != null) {
				this.generationPhase = this.realGenerationPhase;
				for (int index = 0; index < calls.size(); index++) {
					BuilderCall bCall = (BuilderCall) calls.get(index);
					internalInvokeBuilder(bCall);
				}
			}
		}
		this.generationPhase = saveGenPhase;
	}

	/**
	 * Needs a non-null generationPhase. Deferring to the phase now running or to a finished phase
	 * puts an error on the call instead, and a call already queued for that phase (by equals) is
	 * not added twice.
	 */
	public void deferBuilderCall(String toPhase, BuilderCall builderCall) {		
		if (generationPhase.equals(toPhase)) {
			String msg = StringUtil.printf(Messages.getString("BaseGenContext.6"), toPhase); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
		} else if (finishedPhases.contains(toPhase)) {
			String msg = StringUtil.printf(Messages.getString("BaseGenContext.7"), toPhase); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);						
		} else {
			ArrayList calls = (ArrayList) deferredBuilderCalls.get(toPhase);
			if (calls == null) {
				calls = new ArrayList();
				deferredBuilderCalls.put(toPhase, calls);
			}
			if (!calls.contains(builderCall))
				calls.add(builderCall);
		}
	}

	/**
	 * @see GenContext.getAttribute
	 */
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	/**
	 * @see GenContext.setAttribute
	 */
	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	/**
	 * @see GenContext.getClassInstance
	 */
	public Object getClassInstance(String className) {
		return ExemplarManager.getClassInstance(className);
	}

	/**
	 * See GenContext.getHandler
	 */
	public GenHandler getHandler(BuilderCall bCall) {
		String message;

		BuilderDef bDef = bCall.getBuilderDef();
		if (bDef == null)
			return null;

		String handlerName = bDef.getGenHandlerClassName();

		GenHandler handler = (GenHandler) handlers.get(handlerName);
		if (handler == null) {
			handler = (GenHandler)getClassInstance(handlerName);
			if (handler == null) {				
				message = StringUtil.printf(Messages.getString("BaseGenContext.8"), handlerName); //$NON-NLS-1$
				bCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
			} else {
				handlers.put(handlerName, handler);
				handlerList.add(handler);
				handler.initialize(this, getGenContainer(), bCall);
			}
		}

		return handler;
	}

	public GenContainer performGenerationPhase(String phase, boolean isLastPhase) {
		
		this.realGenerationPhase = phase;
		this.generationPhase = phase;
		
		// --- Invoke BuilderCalls in this phase
		ArrayList currentList;

		// A null phase is treated as "Construction". In design time each source call is reset and
		// its inputs are updated from the profile data; otherwise a generation version is built. A
		// null result drops that call.
		if (phase == null || phase.equals("Construction")) {
			
			this.realGenerationPhase = "Construction";
			this.generationPhase = "Construction";
			
			Iterator iter = sourceModel.getBuilderCalls();
			currentList = new ArrayList();

			if (bIsDesignTime) {
				
				sourceModel.addDependency(null, null);
				sourceModel.addExternalModelProperty(null,null);
				
				while (iter.hasNext()) {
					BuilderCallInternal bCall = (BuilderCallInternal) iter.next();
					bCall.clearMessage(BuilderCall.SEVERITY_ERROR);
					bCall.clearMessage(BuilderCall.SEVERITY_WARNING);
					bCall.clearClassInstance();
					bCall.setGenHandlerData(null);
					bCall = bCall.updateBuilderInputs(profileData);
					if (bCall != null)
						currentList.add(bCall);
				}
			}
			else {
				while (iter.hasNext()) {
					BuilderCallInternal bCall = (BuilderCallInternal) iter.next();
					bCall = bCall.constructGenerationVersion(profileData);
					if (bCall != null)
						currentList.add(bCall);
				}
			}
		} else
			currentList = (ArrayList) deferredBuilderCalls.remove(phase);

		if (currentList != null) {
			for (int index = 0; index < currentList.size(); index++) {
				BuilderCall bCall = (BuilderCall) currentList.get(index);
				internalInvokeBuilder(bCall);
			}
		}

		// --- Tell all the GenHandlers that this phase is over
		for (int i = 0; i < handlerList.size(); i++) {
			GenHandler genHandler = (GenHandler) handlerList.get(i);
			try {
				genHandler.phaseComplete(phase, isLastPhase);
			} catch (Exception ex) {										
				String err = ex.getMessage();
				
				if (err == null || err.length() ==  0)
					err = ex.getClass().getName();
								
				err = StringUtil.printf(Messages.getString("BaseGenContext.9"), err); //$NON-NLS-1$
				
				if (!bIsDesignTime) {					
					LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, err);
					LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, ex);
					throw new WrappedException(ex, err);
				} else {
					this.genContainer.addException(ex);
				
					String err2 = StringUtil.getStackTraceAsString(ex);
					if (err2 != null)
						err = StringUtil.strcat(err, "\n", err2); //$NON-NLS-1$

					BuilderCall bc = getCurrentBuilderCall();
					if (bc != null)
						bc.addMessage(BuilderCall.SEVERITY_ERROR, err);
				}
			} catch (Throwable throwable) {
				System.out.println(Messages.getString("BaseGenContext.10")); //$NON-NLS-1$
				throwable.printStackTrace();
				String err = throwable.getMessage();
				
				if (err == null || err.length() == 0)
					err = throwable.getClass().getName();

				if (!bIsDesignTime) {
					LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, err);
					LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, throwable);
					throw new WrappedException(throwable, err);
				} else {
					this.genContainer.addException(throwable);

					BuilderCall bc = getCurrentBuilderCall();
					if (bc != null)
						bc.addMessage(BuilderCall.SEVERITY_ERROR, err);
				}
			}
		}

		// --- Tell the DomainHandler in case there is one
		if (domainHandler != null) {
			try {
				domainHandler.phaseComplete(phase, isLastPhase);
			} catch (Throwable ex) {
				if (!bIsDesignTime) {
					LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, ex);
					throw new WrappedException(ex);
				} else {
					this.genContainer.addException(ex);

					String err = StringUtil.getCompleteExceptionText(ex);
					
					BuilderCall bc = getCurrentBuilderCall();
					if (bc != null)
						bc.addMessage(BuilderCall.SEVERITY_ERROR, err);
				}
			}					
		}
			

		// A null phase is recorded as "Construction", so later deferrals to it are rejected.
		finishedPhases.add(this.realGenerationPhase);
		return this.genContainer;
	}

	/**
	 * Only forwarded in design time, and only if there is a source model.
	 */
	public void addDependency(String type, String id) {
		if (bIsDesignTime && sourceModel != null) {
			sourceModel.addDependency(type, id);
		}
	}

	public void addExternalModelProperty(String propertyName, String propertyValue) {
		if (bIsDesignTime && sourceModel != null) {
			sourceModel.addExternalModelProperty(propertyName, propertyValue);
		}
	}

	/**
	 * Each profile set the source model names is mapped explicitly to profile "Default"; with no
	 * names, null is passed as the map. The result is stored in the profileData field.
	 */
	private void buildDefaultProfileData() {
		if (isDesignTime())
			sourceModel.clearProfileSetNames();

		List l = sourceModel.getProfileSetNames();				
		List runtimeProfileSetNames = sourceModel.getRuntimeProfileSetNames();
		
		Map explicitProfiles = null;
		
		if (l.isEmpty() == false) {		
			explicitProfiles = new HashMap();
			Iterator iter = l.iterator();
			while(iter.hasNext())
				explicitProfiles.put(iter.next(), "Default"); //$NON-NLS-1$
		}
				
		ProfileDataManager profileDataManager = new ProfileDataManager(null, null);
		profileData = profileDataManager.buildProfileDataSet(l, runtimeProfileSetNames, explicitProfiles, sourceModel.getModelID(), isDesignTime());
	}
		
	/**
	 * Returns null when the stack is empty.
	 */
	public BuilderCall getCurrentBuilderCall() {
		BuilderCall result = null;
		if (builderCallStack.size() > 0) {
			result = (BuilderCall) builderCallStack.peek();
		}
		return result;
	}

	/**
	 * Each push must be paired with popBuilderCall; internalInvokeBuilder balances its own pushes.
	 */
	public void pushBuilderCall(BuilderCall builderCall) {
		builderCallStack.push(builderCall);
	}

	public void popBuilderCall() {
		builderCallStack.pop();
	}

}
