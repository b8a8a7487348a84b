package com.valvatia.factory.model;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.GenerationSource;
import com.valvatia.util.IXml;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A SourceModel is a GenerationSource made up of a list of builder calls,
 * identified by a model ID.
 */

public interface SourceModel extends GenerationSource
{
    /**
     * Model IDs are '/'-separated paths. SourceModelManager normalises them with cleanUpModelID
     * and resolves relative IDs against this value.
     */
    String getModelID();
    
    IXml getXml();
    
    List getProfileSetNames();
    void clearProfileSetNames();

    Iterator getBuilderCalls();
    /**
     * ModelGenerator removes disabled calls through this list's iterator, so it must support
     * removal there.
     */
    List getBuilderCallList();

    BuilderCall createBuilderCall(BuilderDef builderDef);

    String getUniqueBuilderCallID();

    /**
     * Returns a modifiable SourceModel.
     */
    Object clone();

    void addDependency(String type, String id);

    /**
     * Returns the dependencies added to this model.
     */
    Set getDependencies();
    
    void addExternalModelProperty(String processorName, String propertyName);

    /**
     * Entries added through the generator are stamped with the model ID and processor name it was
     * built with.
     */
    void retrieveExternalModelProperties(ModelProcessor.QuadrupleGenerator result);

    long getLastModified();
    
    /**
     * @return a human readable name for the Model, or "" if there is none.
     * 
     */
    String getReadableName();
    
    /**
     * @return name of the Model, or "" if there is none.
     * 
     */
    String getName();
    
    /**
     * @return a description of the Model, or "" if there is none.
     */
    String getDescription();
    void setDescription(String desc);
    
    /**
     * @return the version of the Model, or "" if there is none.
     */
    String getVersion();
    void setVersion(String version);
    
    /**
     * @return a String that describes the Factory version requirement
     */
    String getRequiredFactoryVersion();
    void setRequiredFactoryVersion(String version);
    
    /**
     * @return a list of Domain objects or an empty list if there are none.
     * 
     */
    List getDomains();
    
    /**
     * @return true if failover is enabled for the model.
     */
    boolean getEnableFailover();
    
    void setEnableFailover(boolean enable);
    
    /**
     * @return true if generation caching is enabled for the model.
     */
    boolean getEnableGenerationCaching();
    void setEnableGenerationCaching(boolean enable);
    
    /**
     * @return true if the model is contained.
     */
    boolean isContained();
    
    void setIsContained(boolean contained);
    
    List getRoles();  // access roles for a Model

    boolean getRuntimeRegenerateFlag();

    /**
     * Returns a profile remapper which allows profile changes across a source model.
     */
    ProfileRemapper getProfileRemapper();
}
