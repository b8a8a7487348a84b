/*
 * A builder call run from inside another call. It has its own inputs and its own def, resolved
 * from the ID at construction, but it reports the parent's call ID and sends all messages and
 * cache data to the parent. Cache keys get a child-specific prefix so they don't mix with the
 * parent's own entries. BuilderCallInternal operations meant for calls saved in a model return
 * null or false, do nothing, or throw RuntimeException.
 */
package com.valvatia.generation.implementation;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.ProfileData;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Pair of a builderdef and a set of inputs, attached to a parent BuilderCall.
 */

public class ChildBuilderCall extends AbstractBuilderCall implements BuilderCallInternal {

	BuilderCall parent;
	BuilderInputs builderInputs;
	BuilderDef builderDef;
	IXml cacheData;
	String builderDefID;
	
	public ChildBuilderCall(BuilderCall parent, String builderDefID, BuilderInputs builderInputs) {
		super();
		// A null parent is rejected, because messages, ID and cache are all delegated to it.
		if (parent == null)
			throw new RuntimeException(Messages.getString("ChildBuilderCall.0"));  //$NON-NLS-1$
		this.parent = parent;
		this.builderDefID = builderDefID;
		// Resolved once; an unknown ID leaves builderDef null, and internalInvokeBuilder then
		// reports builderDefID.
		this.builderDef = BuilderManager.getManager().getBuilderDef(builderDefID);
		this.builderInputs = builderInputs;
	}

	public BuilderInputs getBuilderInputs() {
		return builderInputs;
	}
	
	public BuilderDef getBuilderDef() {
		return builderDef;
	}
	
 public String getBuilderDefID() {
	return builderDefID; 	
 }
 
 public String getCategory() {
	return null;
 }
	
	public String getComment() {
		return null;
	}

	public String getBuilderCallID() {
		return parent.getBuilderCallID();
	}
	
	public void addMessage(int severity, String message) {
		parent.addMessage(severity, message);
	}

	public void clearMessage(int severity) {
		parent.clearMessage(severity);
	}

	public String getMessage(int severity) {
		return parent.getMessage(severity);
	}

	/**
	 * Wraps the parent's single message for this severity in a one-element list, or returns null
	 * when the parent has none.
	 */
	public List getMessages(int severity) {
		String msg = getMessage(severity);
		if (msg == null)
			return null;

		List l = new ArrayList();
		l.add(msg);
		return l;
	}

	public void setCacheData(String key, IXml cacheData) {
		key = morphKey(key);
		parent.setCacheData(key, cacheData);
	}
		
	public IXml getCacheData(String key) {
		key = morphKey(key);
		return parent.getCacheData(key);
	}
		
	public void clearCacheData(String keyStartsWith) {
		keyStartsWith = morphKey(keyStartsWith);
		parent.clearCacheData(keyStartsWith);
	}
		
	/**
	 * Example: readable name "Page" and key "data" give "$Child$Page$data". Children with the same
	 * readable name share this namespace under one parent, including for clearCacheData.
	 */
	private String morphKey(String key) {
		String name = getReadableName();		
		key = StringUtil.strcat("$Child$", name, "$", key); //$NON-NLS-1$
		return key;
	}
	
	// BuilderCallInternal
		public boolean isProfiled() {
			return false;
		}
		
		public boolean isEnabled() {
			throw new RuntimeException(Messages.getString("ChildBuilderCall.1")); //$NON-NLS-1$
		}
	
		/**
		 * Returns itself in both cases, so a child call is never dropped or replaced.
		 */
		public BuilderCallInternal constructGenerationVersion(ProfileData profileData) {
			return this;
		}
		
		public BuilderCallInternal updateBuilderInputs(ProfileData profileData) {
			return this;
		}
		
		public IXml getXml() {
	 return null;
		}
		
		public String getProfileEntry() {
			return null;
		}
		
		public void setProfileEntry(String profileEntry) {		
		}
		
		public void setBuilderCallID(String newID) {
	 throw new RuntimeException(Messages.getString("ChildBuilderCall.2")); //$NON-NLS-1$
		}
		
		public Object clone() {
	 throw new RuntimeException(Messages.getString("ChildBuilderCall.3")); //$NON-NLS-1$
		}
		
		public void prepareForSave() {
	 throw new RuntimeException(Messages.getString("ChildBuilderCall.4")); //$NON-NLS-1$
		}
}
