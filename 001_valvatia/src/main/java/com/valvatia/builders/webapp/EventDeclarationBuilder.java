package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

	/**
	 * An EventDeclarationBuilder specification.  Declares an event to be fired.
	 *
	 */
public class EventDeclarationBuilder implements WebAppBuilder, IExemplar {
	//	categories: if NO colon then local page, else colon.  Left part is category
	public static final String CATEGORY_SYSTEM = "System";
	public static final String CATEGORY_PAGE = "Page";
	public static final String CATEGORY_FORM = "Form";

	/**
	 * This hidden XMLData variable holds one Declaration element per declared event. All event
	 * declarations in the WebApp share it.
	 */
	public static final String VAR_NAME = "_EventDeclarations";

	public static final String ARGUMENTS_INPUT = "Arguments";
	public static final String EVENT_NAME_INPUT = "EventName";
	public static final String CREATE_FIRE_METHODS_INPUT = "CreateFireMethods";

	/**
	 * Subclasses may clear this to skip generating the fireTargeted method and its _eventTarget
	 * parameter.
	 */
	protected boolean createTargetedMethod = true;
	/**
	 * Default constructor
	 */
	public EventDeclarationBuilder() {
	}

	/**
	 * 
	 * @param genContext com.valvatia.generation.GenContext
	 * @param webApp com.valvatia.webapp.WebApp
	 * @param builderCall com.valvatia.generation.BuilderCall
	 * @param builderInputs com.valvatia.generation.BuilderInputs
	 */

	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall,
			BuilderInputs builderInputs) {
		if (genContext.isDesignTime()) {
			//	at design time the builder is named after its event
			builderInputs.setString("Name",
					builderInputs.getString(EVENT_NAME_INPUT, null));
		}
		try {
			boolean createFireMethods = builderInputs.getBoolean(CREATE_FIRE_METHODS_INPUT, true);

			String eventName = builderInputs.getString(EVENT_NAME_INPUT, "");
			// Name defaults to the event name, and an empty event name falls back to Name. The
			// error is raised only when both are empty.
			String builderName = builderInputs.getString("Name", eventName);
			if (eventName == null || eventName.length() == 0)
				eventName = builderName;
			if (eventName == null || eventName.length() == 0) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages
						.getString("EventDeclarationBuilder.must_provide_the_name_of_the_event_being_declared_11")); //$NON-NLS-1$
				return;
			}
			else {
				String fullName = eventName;
				if (eventName.length() == 0) {
					throw new IllegalArgumentException("missing input: event name");
				}
				String eventCategory = "";
				// Everything before the last colon is the category. For example, "A:B:Saved" gives
				// category "A:B" and event "Saved". With no colon, the event is local and the
				// category is empty.
				int ixColon = eventName.lastIndexOf(':');
				if (ixColon >= 0) {
					eventCategory = eventName.substring(0, ixColon);
					eventName = eventName.substring(ixColon + 1, eventName.length());
				}

				// System and Page categories are rejected; Form and any other category are
				// allowed.
				if (eventCategory.length() > 0) {
					//	a non-local event
					if (eventCategory.equals(CATEGORY_SYSTEM) || eventCategory.equals(CATEGORY_PAGE)) {
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages
								.getString("EventDeclarationBuilder.cannot_declare_a_system_or_page_event_14")); //$NON-NLS-1$
						return;
					}
				}

				//	create Declaration
				IXml decl = addEventDeclaration(webApp, builderName, fullName, eventName, eventCategory);
				IXml declArgs = decl.addChildElement(ARGUMENTS_INPUT);

				if (createFireMethods) {
					// For example, Name "Saved" yields fireSaved(args...) and
					// fireTargetedSaved(Object _eventTarget, args...).
					String methodName = "fire" + builderName;
					String targetedMethodName = "fireTargeted" + builderName;

					//	Fire Method
					Method fire = webApp.addMethod(methodName);
					fire.setReturnType("Object");
					Method fireTargeted = null;
					if (createTargetedMethod) {
						fireTargeted = webApp.addMethod(targetedMethodName);
						fireTargeted.setReturnType("Object");
						fireTargeted.addArgument("_eventTarget", "Object");
					}

					//	args are assumed to be objects here
					String body = "\tObject args[] = {\n\t";
					body += addEventArguments(builderInputs, declArgs, fire, fireTargeted);
					setBodyOnMethods(fire, fireTargeted, body, eventName);
				}
				else {
					//	just add arguments: do not create fire methods
					addEventArguments(builderInputs, declArgs, null, null);
				}
			}
		}
		catch (Exception e) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.toString());
			debug("EventDeclaration", e.getMessage());
		}
	}

	/**
	 * Both methods share one body that reads _eventTarget. The plain method declares it as a null
	 * local, and the targeted method receives it as its first parameter. For arguments a and b,
	 * the body is "Object args[] = { a, b };" followed by "return
	 * webAppAccess.fireEvent(_eventTarget, "Saved", args);".
	 */
	protected void setBodyOnMethods(Method fire, Method fireTargeted, String body, String eventName) {
		body += "\t};\n";
		body += "\treturn webAppAccess.fireEvent(_eventTarget, \"" + eventName + "\", args);\n";

		fire.setBody("{\n" + "Object _eventTarget = null;\n" + body + "}");
		if (fireTargeted != null)
			fireTargeted.setBody("{\n" + body + "}");
	}

	/**
	 * Adds a Declaration entry to the event declarations variable, creating the variable if needed.
	 */
	protected IXml addEventDeclaration(WebApp webApp, String builderName, String fullName, String eventName,
			String eventCategory) {

		Variable declarations;
		IXml declValues;

		//	get Declarations Variables
		if ((declarations = webApp.getVariable(VAR_NAME)) == null) {
			declarations = webApp.addVariable(VAR_NAME, "XMLData");
			declarations.setHidden(true);
			declValues = XmlUtil.create("Declarations");
			declarations.setValue(declValues);
		}
		else {
			declValues = (IXml) declarations.getValue();
		}

		IXml decl = declValues.addChildElement("Declaration");
		decl.setText("Name", builderName);
		decl.setText("FullName", fullName);
		decl.setText("Event", eventName);
		decl.setText("Category", eventCategory);

		return decl;
	}

	/**
	 * Copies the declared arguments into the declaration, adds them to the fire methods
	 * and returns the argument list for the method body.
	 */
	protected String addEventArguments(BuilderInputs builderInputs, IXml declArgs, Method fire, Method fireTargeted) {
		StringBuffer args = new StringBuffer();

		IXml argumentTypes = builderInputs.getXml(ARGUMENTS_INPUT, null);
		if (argumentTypes != null) {
			//	iterate over arguments
			for (IXml child = argumentTypes.getFirstChildElement(); child != null; child = child
					.getNextSiblingElement()) {
				// Every child is copied into the declaration, but only children with both Name and
				// Type become method parameters and array entries.
				IXml declArg = declArgs.addChildElement("Argument");
				declArg.copyContent(child);

				String name = child.getText("Name");
				String type = child.getText("Type");
				if (type != null && name != null) {
					args.append(name);
					// The separator depends on the next sibling element, so the args array keeps
					// the same order as the method parameters.
					if (child.getNextSiblingElement() != null) {
						args.append(", ");
					}
					else {
						args.append("\n");
					}

					if (fire != null) {
						fire.addArgument(name, type);
					}
					if (fireTargeted != null) {
						fireTargeted.addArgument(name, type);
					}

				}
			}
		}
		return args.toString();
	}

	private void debug(String prefix, String msg) {
		// debug output is disabled
	}

	/**
	 * 	Creates a new instance of this builder.
	 * @return a new EventDeclarationBuilder
	 */
	public Object newInstance() {
		return new EventDeclarationBuilder();
	}
}
