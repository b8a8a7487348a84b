package com.valvatia.builders.core;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.GenHandler;
import com.valvatia.util.IXml;

import java.util.Collection;
import java.util.Iterator;

/**
 * At design time, records file dependencies, an external model property, a builder-data error
 * message, and the comment as a design-tree domain object.
 */
public class CommentGenHandler implements GenHandler {
	public static final String COMMENT = "Comment"; // static portion of comment domain object id
	public static final String ERROR_BUILDERDATAENTRYNAME = "ErrorMessage"; 	// name of error message dialog string entry in builder data

	GenContext genContext = null;
	GenContainer genContainer = null;
	public void initialize(GenContext genContext, GenContainer genContainer, BuilderCall builderCall) {
		this.genContext = genContext;
		this.genContainer = genContainer;
	}
	public void doBuilderCall(BuilderCall builderCall) {
		// Calls made during Construction are deferred to PostConstruction, and all the work is
		// done then.
		if (genContext.getGenerationPhase().equals("Construction"))
		{
			// postpone until postconstruction
			genContext.deferBuilderCall("PostConstruction", builderCall);
		} else {
			BuilderInputs builderInputs = builderCall.getBuilderInputs();
			// Does nothing outside design time or when there are no inputs.
			if (genContext.isDesignTime() && (builderInputs != null)) {

			    // Add any file dependencies
                IXml dep = builderInputs.getXml("FileDependencies", null);
                if (dep != null)
                {
                    dep = dep.getFirstChildElement();
                    while (dep != null)
                    {
                        String filename = dep.getText("File");
                        // Entries whose File text is missing or empty are skipped.
                        if ((filename != null) && (filename.length() != 0))
                            genContext.addDependency("File", filename);
                        dep = dep.getNextSiblingElement();
                    }
                }

			    // set the external property
				String propName = builderInputs.getString("PropertyName", null);
				if (propName != null) {
					// A missing value is recorded as an empty string, and the property name is
					// also stored as DefaultName.
					String propValue = builderInputs.getString("PropertyValue","");
					genContext.addExternalModelProperty(propName, propValue);
					builderInputs.setString("DefaultName",propName);
				}
			
				// send a message to the designer if a message has been specified in the builder data
				String msg = builderCall.getBuilderDef().getBuilderDataString(ERROR_BUILDERDATAENTRYNAME);
				if (msg != null && msg.length() != 0)
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);

				// register the comment as a domain object so it will show up in design tree
				String comment = builderCall.getBuilderInputs().getString("Comment", null);
				String name = builderCall.getBuilderInputs().getString("Name", null);
				// BuilderCallComment is set even when no element is found below to carry the
				// comment.
				if (comment != null) {
					builderCall.getBuilderInputs().setString("BuilderCallComment",comment);
					// adding the comment to the first element in the model gives us the
					// best place to show up in the design tree
					GenElement rootElement = genContainer.getRoot();
					Collection c = rootElement.getChildElements("*");
					// The comment goes on the root's first child. If the root has no children, no
					// domain object is added.
					if (c != null) {
						Iterator i = c.iterator();
						if (i.hasNext()) {
							GenElement topElement = (GenElement) i.next();
							topElement.addChildDomainObject(COMMENT, name, builderCall.getBuilderCallID(), comment);
						}
					}
				}
			}
		}
	}	
	public void phaseComplete(String phaseName, boolean isLastPhase) {}
}
