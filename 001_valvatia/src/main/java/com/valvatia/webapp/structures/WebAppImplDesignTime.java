/*
 * Extends the web app so that, while objects are added, each new object is also recorded as a
 * child of the current genElement under a type label from Names and tagged with the current
 * builder call. Callers must set the genElement and the builder call before adding. The
 * registration paths use genElement without a null check. Each add method calls the super
 * implementation first and then registers what it returns, so the web app already holds the object
 * when its domain object is built. Renames remove the child under the old name and register it
 * again under the new one.
 */
package com.valvatia.webapp.structures;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenElement;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.ConfigInfo;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.RegenSettings;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppObject;

import java.net.URL;
import java.util.List;

/**
 * This class is used at design time. It registers the objects added to the
 * web app as domain objects of the genElement and tags them with the current
 * builderCall.
 */
public class WebAppImplDesignTime extends WebAppImpl {

	/**
	 * Parent element that new objects are registered under; it must be set through setGenElement
	 * before any registering add call, since it is used without a null check.
	 */
	protected GenElement genElement = null;
	/**
	 * Builder call in effect while objects are added; it is copied onto created objects, and its
	 * ID is the builder ID for each registration. It may be null, in which case getBuilderID
	 * returns null.
	 */
	protected BuilderCall builderCall = null;

	public WebAppImplDesignTime(RegenSettings regenSettings) {
		super(regenSettings);
	}

	//////////////////////////////////////////////////////////////////////////////
	// GenElement operations
	//////////////////////////////////////////////////////////////////////////////

	public com.valvatia.generation.GenElement getGenElement() {
		return genElement;
	}

	public void setGenElement(com.valvatia.generation.GenElement genElement) {
		this.genElement = genElement;
	}

	//////////////////////////////////////////////////////////////////////////////
	// Builder Call operations
	//////////////////////////////////////////////////////////////////////////////

	public BuilderCall setBuilderCall(BuilderCall bCall) {
		// Returns the previous call, so a caller that swaps a call in for one step can restore the
		// old one afterwards.
		BuilderCall result = this.builderCall;
		this.builderCall = bCall;
		return result;
	}

	public String getBuilderID() {
		String result = null;
		if (builderCall != null) {
			result = builderCall.getBuilderCallID();
		}
		return result;
	}

	public void setBuilderID(String builderID) {
			// This method always throws; callers are expected
			// to use setBuilderCall instead.
		UnsupportedOperationException ex = new UnsupportedOperationException(StringUtil.printf(Messages.getString("WebAppImplDesignTime.0"), "setBuilderCall", "setBuilderID."));
		// The trace is printed before the throw, so it appears even when a caller catches the
		// exception.
		ex.printStackTrace();
		throw ex;
	}

	//////////////////////////////////////////////////////////////////////////////
	// Domain objects are methods, variables, action lists, pages
	//////////////////////////////////////////////////////////////////////////////

	public Method addMethod(String methodName) {
		Method method = super.addMethod(methodName);
		method.setBuilderCall(builderCall);

		// getDomainObjectType maps a Method to Names.METHOD, so this registers a
		// MethodDomainObject.
		addDomainObject(method);
		return method;
	}

	public ActionList addActionList(String actionListName) {
		ActionList actionList = super.addActionList(actionListName);
		// ActionList also maps to Names.METHOD, not Names.ACTIONLIST, so action lists and methods
		// share one child type.
		actionList.setBuilderCall(builderCall);

		addDomainObject(actionList);
		return actionList;
	}

	public ActionListAction addMethodCall(String methodCallName, String methodName) {
		ActionListAction ala = super.addMethodCall(methodCallName, methodName);
		// Looks up the action list named after the method call; when it exists it is registered
		// again under Names.METHOD and tagged with the current call.
		ActionList actionList = super.getActionList(methodCallName);
		if (actionList != null) {
			addDomainObject(actionList);
			actionList.setBuilderCall(builderCall);
		}
		return ala;
	}

	public Page addPage(String pageName) {
		Page page = super.addPage(pageName);
		// Registration reads the builder ID from this web app rather than from the page, so
		// registering before setBuilderCall gives the same result.
		addDomainObject(page);
		page.setBuilderCall(this.builderCall);
		return page;
	}

	public Variable addVariable(String name, String type) {
		Variable variable = super.addVariable(name, type);
		addDomainObject(variable);
		variable.setBuilderCall(this.builderCall);
		return variable;
	}

	public Variable addLinkedObjectVariable(String name, String className) {
		Variable variable = super.addLinkedObjectVariable(name, className);
		// The literal equals Names.LJO, so addDomainObject builds a VariableDomainObject under
		// that type without calling getDomainObjectType.
		addDomainObject(variable, "Linked Java Object");
		variable.setBuilderCall(this.builderCall);
		return variable;
	}

	public LinkedModel addLinkedModel(String linkedModelName, String modelName) {
		LinkedModel linkedModel = super.addLinkedModel(linkedModelName, modelName);
		addDomainObject(linkedModel);
		linkedModel.setBuilderCall(this.builderCall);
		return linkedModel;
	}

	public void addEventListener(String eventName, String listenerName) {
		super.addEventListener(eventName, listenerName);
		// Reuses the Event child for this event if one exists; otherwise it creates one whose own
		// domain object is tied to the first listener. Each listener is then added beneath that
		// event child with a null type, so later listeners for the same event share the existing
		// Event node.
		GenElement ge = genElement.getChildElement("Event", eventName);
		if (ge == null) {
			ge =
				genElement.addChildDomainObject(
					"Event",
					eventName,
					getBuilderID(),
					new EventHandlerDomainObject(this, eventName, listenerName));
		}
		ge.addChildDomainObject(
			null,
			listenerName,
			getBuilderID(),
			new EventHandlerDomainObject(this, eventName, listenerName));
	}

	public Schema addSchema(String name, URL url) {
		Schema schema = super.addSchema(name, url);
		// Schemas pass through addDomainObject, which maps them to Names.SCHEMA and wraps them in
		// a SchemaDomainObject.
		addDomainObject(schema);
		schema.setBuilderCall(this.builderCall);

		return schema;
	}

	public Schema addSchema(String name, String source, String importsLoc) {
		Schema schema = super.addSchema(name, source, importsLoc);
		addDomainObject(schema);
		schema.setBuilderCall(this.builderCall);

		return schema;
	}

	public Schema addSchema(String name, String source, String importsLoc, List otherSchemas) {
		Schema schema = super.addSchema(name, source, importsLoc, otherSchemas);
		addDomainObject(schema);
		schema.setBuilderCall(this.builderCall);

		return schema;
	}

	public void addSchema(Schema schema) {
		super.addSchema(schema);
		// Unlike the other overloads, this one builds the SchemaDomainObject directly and does not
		// tag the schema with the builder call.
		genElement.addChildDomainObject(
			Names.SCHEMA,
			schema.getName(),
			getBuilderID(),
			new SchemaDomainObject(this, schema));
	}

	//////////////////////////////////////////////////////////////////////////////
	// Java Classes
	//////////////////////////////////////////////////////////////////////////////

	public ClassInfo addClass(String name) {
		ClassInfo classInfo = super.addClass(name);
		// The ClassInfo itself is the domain object, with no wrapper.
		genElement.addChildDomainObject(Names.JAVA_CLASSES, name, getBuilderID(), classInfo);
		classInfo.setBuilderCall(this.builderCall);

		return classInfo;
	}

	//////////////////////////////////////////////////////////////////////////////
	// Configuration Information
	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Adds configuration info and registers it as a domain object.
	 */
	public ConfigInfo addConfigInfo(String name, Object configObject) {
		ConfigInfo configInfo = super.addConfigInfo(name, configObject);
		// The ConfigInfo itself is registered as the domain object, as with classes.
		genElement.addChildDomainObject(Names.CONFIG_INFO, name, getBuilderID(), configInfo);
		configInfo.setBuilderCall(this.builderCall);

		return configInfo;
	}

	//////////////////////////////////////////////////////////////////////////////
	// Data service
	//////////////////////////////////////////////////////////////////////////////

	public DataService addDataService(String name) {
		DataService dataService = super.addDataService(name);

		Object domainObject = dataService;

		// The data service is registered without a wrapper and, unlike the other add methods, is
		// not tagged with the builder call.
		genElement.addChildDomainObject(Names.DATA_SERVICE, name, getBuilderID(), domainObject);

		return dataService;
	}

	//////////////////////////////////////////////////////////////////////////////
	// Helper methods
	//////////////////////////////////////////////////////////////////////////////

	protected boolean renameWebAppObject(WebAppObject object, String newName) {
		// Returns false for null or when super refuses the rename.
		if (object == null)
			return false;

		// The old name is read first because super changes it, and the child to remove is keyed by
		// that old name.
		String oldName = object.getName();
		if (!super.renameWebAppObject(object, newName)) {
			return false;
		}

		// Only types that getDomainObjectType recognises are re-registered; for others the rename
		// still returns true without touching genElement.
		String objectType = getDomainObjectType(object);
		if (objectType != null) {
			genElement.removeChildElement(objectType, oldName);
			addDomainObject(object, objectType);
		}
		return true;
	}

	public void putProperty(String key, Object value) {
		super.putProperty(key, value);
		// Each put registers a Property child under its key; putting the same key again calls
		// addChildDomainObject again with that name.
		genElement.addChildDomainObject(
			"Property",
			key,
			this.getBuilderID(),
			new PropertyDomainObject(this, key, value));
	}

	protected void addDomainObject(WebAppObject object, String objectType) {
		WebAppDomainObject domainObject = null;

		// An explicit type wins over the derived one. If neither yields a type, nothing is
		// registered.
		if (objectType == null) {
			objectType = getDomainObjectType(object);
		}
		if (objectType == null)
			return;

		// A type outside this chain leaves domainObject null, so nothing is registered. Example: a
		// Variable whose object class name is non-null derives to Linked Java Object and becomes a
		// VariableDomainObject.
		if (Names.METHOD.equals(objectType) || Names.ACTIONLIST.equals(objectType)) {
			domainObject = new MethodDomainObject(this, object);
		} else if (Names.PAGE.equals(objectType)) {
			domainObject = new PageDomainObject(this, (Page) object);
		} else if (
			Names.VARIABLE.equals(objectType) || Names.LJO.equals(objectType)) {
			domainObject = new VariableDomainObject(this, (Variable) object);
		} else if (Names.SCHEMA.equals(objectType)) {
			domainObject = new SchemaDomainObject(this, (Schema) object);
		} else if (Names.LINKEDMODEL.equals(objectType)) {
			domainObject = new LinkedModelDomainObject(this, (LinkedModel) object);
		}  

		if (domainObject != null && objectType != null) {
			// Registered under the object's current name, which is why a rename calls this again
			// after the name has changed.
			genElement.addChildDomainObject(
				objectType,
				object.getName(),
				this.getBuilderID(),
				domainObject);
		}
	}

	protected void addDomainObject(WebAppObject object) {
		addDomainObject(object, null);
	}

	protected String getDomainObjectType(WebAppObject object) {
		String objectType = null;

		// Method and ActionList both give Names.METHOD. A Variable gives Names.LJO when it has an
		// object class name, else Names.VARIABLE. Any other class gives null, which callers take
		// as not to register.
		if (object instanceof Method || object instanceof ActionList) {
			objectType = Names.METHOD;
		} else if (object instanceof Page) {
			objectType = Names.PAGE;
		} else if (object instanceof Variable) {
			Variable variable = (Variable) object;
			if (variable.getObjectClassName() != null) {
				objectType = Names.LJO;
			} else {
				objectType = Names.VARIABLE;
			}
		} else if (object instanceof Schema) {
			objectType = Names.SCHEMA;
		} else if (object instanceof LinkedModel) {
			objectType = Names.LINKEDMODEL;
		} 

		return objectType;
	}

	/**
	 * Type labels used as child-element types on the genElement; removals and lookups must use the
	 * same string that registration used.
	 */
	public interface Names {
		public static final String METHOD = "Method";
		public static final String ACTIONLIST = "Action List";
		public static final String ACTION = "Action";
		public static final String LISTENER = "Event Listener";

		public static final String VARIABLE = "Variable";
		public static final String LJO = "Linked Java Object";
		public static final String PAGE = "Page";
		public static final String LINKEDMODEL = "Linked Model";
		public static final String EVENT = "Event";
		public static final String PROPERTY = "Property";

		public static final String CONTROL = "Control";
		public static final String SCHEMA = "Schema";
		public static final String JAVA_CLASSES = "Java Classes";
		public static final String CONFIG_INFO = "Configuration Information";
		public static final String DATA_SERVICE = "Data Service";
	}

	public String toString() {
		return "";
	}

}
