/*
 * At design time only, marks generated elements hidden, on both the GenElement and any web app
 * object behind it. A call made in the Construction phase is deferred to Validation, where hideAll
 * scans the top-level elements and hides those built under this call's ID unless their name, name
 * prefix or type is excluded. Each exclusion list comes from makeSet, which merges the builder
 * input with the builder data entry of the same name.
 */
package com.valvatia.builders.core;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.GenHandler;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.structures.WebAppDomainObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ArtifactHider implements GenHandler
{

	protected GenContext genContext;
	protected GenContainer genContainer;
	protected BuilderCall builderCall;
	protected BuilderInputs builderInputs;
	protected String builderCallID;
	protected Collection doNotHideList;
	protected Collection doNotHideStartsWithList;
	protected Collection doNotHideTypeList;

	public void initialize(GenContext genContext, GenContainer genContainer, BuilderCall builderCall)
	{
		this.genContext = genContext;
		this.genContainer = genContainer;
		this.builderCall = builderCall;
		builderInputs = builderCall.getBuilderInputs();
		builderCallID = builderCall.getBuilderCallID();
	}	
	
	public void doBuilderCall(BuilderCall builderCall) 
	{
		// Outside design time nothing is deferred or hidden.
		if (!genContext.isDesignTime()) return;
		// One handler serves every call of a generation and is initialized with the first call
		// only, so the fields are taken from the call being run.
		this.builderCall = builderCall;
		builderInputs = builderCall.getBuilderInputs();
		builderCallID = builderCall.getBuilderCallID();
		
		// When the deferred call runs again in Validation, the phase is no longer Construction, so
		// it reaches hideAll.
		if (genContext.getGenerationPhase().equals("Construction"))
		{
			// postpone until validation
			genContext.deferBuilderCall("Validation", builderCall);
		} else {
			hideAll();
		}
	}
	
	protected void hideAll()
	{
		// The container comes from genContext, not from the field set in initialize.
		GenContainer cont = genContext.getGenContainer();
		GenElement root = cont.getRoot();
		// get the children of root
		Collection children = root.getChildElements("*");
		// With exactly one child the scan moves down one level; with zero or several children the
		// root's own children are scanned.
		if (children.size() == 1)
		{
			// skip the top application element
			root = (GenElement) children.iterator().next();
			children = root.getChildElements("*");
		}		
				
		Collection doNotHideSet = makeSet("DoNotHideList");
		Collection startsWithList = makeSet("DoNotHideStartsWithList");
		Collection typesSet = makeSet("DoNotHideTypeList");
						
		Iterator iter = children.iterator();
		while(iter.hasNext())
		{
			GenElement child = (GenElement) iter.next();
			// Only elements whose builder ID equals this call's ID are candidates for hiding.
			if (!builderCallID.equals(child.getBuilderId())) continue;
			String name = child.getName();			
			if (doNotHideSet.contains(name)) continue;
			String type = child.getType();
			if (typesSet.contains(type)) continue;
			
			// Prefix test: with the prefix "tmp", "tmpPage" stays visible but "myTmp" does not.
			boolean skip = false;
			Iterator iter2 = startsWithList.iterator();
			while (iter2.hasNext())
			{
				String element = (String) iter2.next();
				if (name.startsWith(element))
				{
					skip = true;
					break;
				}
			}
			if (skip) continue;
			
			child.setIsHidden(true);
			
			// Elements whose domain object is not a WebAppDomainObject get only the GenElement
			// flag.
			Object domainObject = child.getDomainObject();
			if (domainObject instanceof WebAppDomainObject)
			{
				WebAppDomainObject wado = (WebAppDomainObject) domainObject;
				WebAppObject webAppObject = wado.getWebAppObject();
				if (webAppObject != null)
				{
					webAppObject.setHidden(true);
				}
			}
		}
	}
	
	/**
	 * Null gives an empty set, a Collection is used as is, XML gives the text of each child
	 * element, and any other value is tokenized on commas, spaces, tabs and newlines.
	 */
	protected Collection makeSet(String name)
	{
		Collection result = null;
		Object bi = builderInputs.getObject(name, null);
		if (bi == null)
		{
			result = new HashSet();
		} else if (bi instanceof Collection)
		{
			result = (Collection) bi;
		} else if (bi instanceof IXml)
		{
			result = new HashSet();
			IXml node = ((IXml)bi).getFirstChildElement();
			while (node != null)
			{
				String s = node.getText();
				result.add(s);				
				node = node.getNextSiblingElement();
			}
		} else {
			String s = bi.toString();			
			result = StringUtil.tokenizeToSet(s, ", \t\n", false);
		}
		// Builder data tokens are added on top of the input; a Collection input receives them
		// itself, not a copy.
		String builderData = builderCall.getBuilderDef().getBuilderDataString(name);
		if ((builderData != null) && (builderData.length() != 0))
		{
			Set tSet = StringUtil.tokenizeToSet(builderData, ", \t\n", false);
			result.addAll(tSet);
		}
		return result;			
	}
	
	public void phaseComplete(String phaseName, boolean isLastPhase) {}
	
    /**
     * Exposes the input-name constants of the matching builder API under this handler.
     */
    public interface Fields extends com.valvatia.builders.core.api.ArtifactHider.BuilderStaticValues {
    }
    
}
