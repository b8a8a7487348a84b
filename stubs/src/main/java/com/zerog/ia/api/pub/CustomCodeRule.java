/*
 * Stand-in for the installer's API (com.zerog.ia.api.pub). The installer is a host program that
 * no registry serves and that is not rebuilt: this file holds only what 003_install calls, written
 * from those calls, so that its custom code runs.
 */
package com.zerog.ia.api.pub;

/**
 * A custom rule: the installer hands in its proxy, then asks evaluateRule whether the item the
 * rule guards (a panel, an action) takes its turn.
 */
public abstract class CustomCodeRule {

	protected static CustomCodeRuleProxy ruleProxy;

	public static void setCustomCodeRuleProxy(CustomCodeRuleProxy proxy) {
		ruleProxy = proxy;
	}

	public abstract boolean evaluateRule();
}
