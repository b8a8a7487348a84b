package com.valvatia.builders.webapp.foundation;

/**
 * A simple ClientAction implementation which models a script, for those
 * situations in which a template models the script action itself.
 */
public class ScriptClientAction extends ClientAction
{
	private String script;

	public ScriptClientAction(String script)
	{
		this.script = script;
	}

	public void setScript(String s)
	{
		this.script = s;
	}

	/**
	 * Returned as stored. The direct link creator prefixes it with "javascript:", so it holds only
	 * the script body.
	 */
	public String getScript()
	{
		return script;
	}
}
