package com.valvatia.editor;

import com.valvatia.generation.BuilderCall;

import java.util.List;

/**
 * The ordered builder calls of an EditableModel. Changes go straight to the source model's list,
 * which the model writes back to its XML when it is saved.
 */
public class BuilderCallList
{
	private List builderCalls;

	BuilderCallList(List builderCalls)
	{
		this.builderCalls = builderCalls;
	}

	/**
	 * Puts the call at the index; the length of getBuilderArray appends it.
	 */
	public void insert(BuilderCall builderCall, int index)
	{
		builderCalls.add(index, builderCall);
	}

	public BuilderCall[] getBuilderArray()
	{
		return (BuilderCall[]) builderCalls.toArray(new BuilderCall[builderCalls.size()]);
	}
}
