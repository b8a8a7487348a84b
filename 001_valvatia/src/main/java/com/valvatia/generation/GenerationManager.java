package com.valvatia.generation;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.generation.implementation.BaseGenContainer;
import com.valvatia.generation.implementation.BaseGenContext;
import com.valvatia.generation.implementation.ProfileDataManager;
import com.valvatia.util.WrappedException;

public class GenerationManager {

  public static final String HTTP_REQUEST = "BS_HTTPRequest";
  public static final String MODEL_INSTANCE_CREATOR = "BS_ModelInstanceCreator";

  /**
   * Per-thread count of nested generate calls. Being inheritable, a thread started during
   * generation begins with its parent's count.
   */
  private static CallDepthTracker callDepthTracker = new CallDepthTracker();
  private static final String[] defaultPhases = {
    "Construction",
    "PostConstruction",
    "Modification",
    "Validation",
    "Process",
    "Externalize"};

  private GenerationManager() {
  }

  /**
   * Creates a GenContainer and generates it with the default generation phases.
   * @param sourceModel The model to generate
   * @param profileData Profile data made available in the GenContext to builders
   * @param isDesignTime Whether generation is done at design time
   * @return The GenContainer holding the generated model
   */
  public static GenContainer generate(GenerationSource sourceModel, ProfileData profileData, boolean isDesignTime) {
    GenContainer genContainer = new BaseGenContainer(sourceModel);
    BaseGenContext genContext = new BaseGenContext(genContainer, isDesignTime, profileData, sourceModel);
    generate(genContext, defaultPhases);
    return genContainer;
  }

  /**
   * Generates a model based on a specified list of phases.
   * @param phaseArray Names for the individual phases to perform the generation.  If null or empty, then the default list is used.
   * If the first element is not "Construction", then "Construction" is performed first.
   * The phases are performed in the order specified.
   */
  public static GenContainer generate(GenerationSource sourceModel, ProfileData profileData,
      boolean isDesignTime, GenContainer genContainer, String[] phaseArray) {
    if (genContainer == null)
      genContainer = new BaseGenContainer(sourceModel);
    if (phaseArray == null || phaseArray.length == 0)
      phaseArray = defaultPhases;
    else {
      // A null first phase is overwritten in the caller's array. Any other non-Construction first
      // phase gets Construction put in front in a new array, so {"Validation"} becomes
      // {"Construction", "Validation"}.
      if (phaseArray[0] == null)
        phaseArray[0] = "Construction";
      else if (!phaseArray[0].equals("Construction")) {
        String[] array = new String[phaseArray.length + 1];
        array[0] = "Construction"; int i;
        for (i = 0; i < phaseArray.length; i++)
          array[i + 1] = phaseArray[i];
        phaseArray = array;
      }
    }

    BaseGenContext genContext = new BaseGenContext(genContainer, isDesignTime, profileData, sourceModel);
    generate(genContext, phaseArray);
    return genContainer;
  }

  /**
   * Generates with the default phases, passing the HTTP request and the model instance
   * creator from the ProfileDataManager to the GenContext as attributes.
   */
  public static GenContainer generate(GenerationSource sourceModel,
      ProfileData profileData, boolean isDesignTime, GenContainer genContainer,
      ProfileDataManager profileDataManager) {

    if (genContainer == null)
      genContainer = new BaseGenContainer(sourceModel);
    BaseGenContext genContext =
      new BaseGenContext(genContainer, isDesignTime, profileData, sourceModel);
    genContext.setAttribute(HTTP_REQUEST, profileDataManager.getHttpServletRequest());
    genContext.setAttribute(
      MODEL_INSTANCE_CREATOR,
      profileDataManager.getModelInstanceCreator());
    generate(genContext, defaultPhases);
    return genContainer;
  }

  private static void generate(BaseGenContext genContext, String[] phaseArray) {
    // Generations of the same source model run one at a time across threads. Monitors are
    // reentrant, so a nested generate on the same source in the same thread does not block.
    synchronized (genContext.getSourceModel()) {
    try {
      callDepthTracker.increment();
      int len = phaseArray.length; String phase;
      for (int i = 0; i < len; i++) {
        phase = phaseArray[i];
        // The flag is true only for the final phase in the array.
        genContext.performGenerationPhase(phase, i == (len - 1));
      }
    } catch (WrappedException wEx) {
      throw wEx;
    } catch (Exception ex) {
      String err = ex.getMessage();
      // An empty or missing message falls back to the exception class name.
      if (err == null || err.length() == 0)
        err = ex.getClass().getName();
      if (genContext.isDesignTime()) {
        System.out.println(err); ex.printStackTrace();
      }
      LogEvent.writeLogEntry(
        Severity.ERROR,
        Component.MODEL,
        err);
      LogEvent.writeLogEntry(
        Severity.ERROR,
        Component.MODEL,
        ex);
      // The container goes with the exception so callers can inspect what was generated before the
      // failure.
      WrappedException wrappedException = new WrappedException(ex, err);
      wrappedException.putProperty(
        "valvatia.GenContainer",
        genContext.getGenContainer());
      throw wrappedException;
    } catch (Throwable throwable) {
      System.out.println(Messages.getString("GenerationManager.0"));  //$NON-NLS-1$
      throwable.printStackTrace();
      String err = throwable.getMessage();
      if (err == null || err.length() == 0)
        err = throwable.getClass().getName();
      LogEvent.writeLogEntry(
        Severity.ERROR,
        Component.MODEL,
        err);
      LogEvent.writeLogEntry(
        Severity.ERROR,
        Component.MODEL,
        throwable);
      throw new WrappedException(throwable, err);
    }
    finally {
      // Runs on every exit path, so isGenerationActive turns false again once the outermost call
      // ends, even after a failure.
      callDepthTracker.decrement();
    }
    }
  }

  /**
   * Create an empty GenContainer with the specified generation source.
   */
  public static GenContainer createEmptyGenContainer(GenerationSource sourceModel) {
    return new BaseGenContainer(sourceModel);
  }

  /**
   * Indicates if a model is currently in the process of being generated in this thread.
   */
  public static boolean isGenerationActive() {
    return callDepthTracker.getCurrent() > 0;
  }

  /**
   * Each thread's count starts at 0 from initialValue. Values are boxed Integers, so getCurrent
   * casts.
   */
  private static class CallDepthTracker extends InheritableThreadLocal {
    private int getCurrent() {
      return ((Integer) get()); }
    private void increment() {
      set(new Integer(getCurrent() + 1)); }
    private void decrement() {
      set(new Integer(getCurrent() - 1)); }
    protected Object initialValue() {
      return new Integer(0); }
  }
}
