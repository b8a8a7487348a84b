package com.valvatia.editor;

import com.valvatia.factory.model.SourceModel;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;

/**
 * A source model opened for editing: new builder calls are made with IDs unique in the model and
 * placed through its builder call list. Saving goes through SourceModelManager.
 */
public class EditableModel
{
	private SourceModel sourceModel;
	private BuilderCallList builderCallList;

	public EditableModel(SourceModel sourceModel)
	{
		this.sourceModel = sourceModel;
		// the model's list is read first, so that new calls get IDs after the ones it holds
		builderCallList = new BuilderCallList(sourceModel.getBuilderCallList());
	}

	public SourceModel getSourceModel()
	{
		return sourceModel;
	}

	/**
	 * @return a new call of the builder, with its initial input values, not yet in the model
	 */
	public BuilderCall createBuilderCall(BuilderDef builderDef)
	{
		return sourceModel.createBuilderCall(builderDef);
	}

	public BuilderCallList getBuilderCallList()
	{
		return builderCallList;
	}
}
