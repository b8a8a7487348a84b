/*
 * ModelProcessor that records a model's description under "Description" in the quadruple
 * generator, and also under "TemplateDescription" when the manager lists the model's ID among
 * derivable starting templates. It then lets the model add its own external properties. It keeps
 * no state, so clearAll and modelDeleted have nothing to do.
 */
package com.valvatia.factory.model.implementation;

import com.valvatia.factory.model.ModelProcessor;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;

import java.util.Collection;

public class StandardModelProcessor 
implements ModelProcessor
{
    
    public void evaluateModel(SourceModel model, QuadrupleGenerator generator, SourceModelManager manager) {
        // Store the description as an external property
        String desc = model.getDescription();
        if (desc == null) {
            // A null description is stored as "", so both entries are always added.
            desc = ""; //$NON-NLS-1$
        }
        generator.add("Description", desc); //$NON-NLS-1$
        
        // Store the description for derivable starting templates too
        Collection c = manager.getDerivableStartingTemplates();
        // Membership is checked by ID against the manager's live collection at evaluation time.
        if (c.contains(model.getModelID())) {
            generator.add("TemplateDescription", desc); //$NON-NLS-1$
        }

        model.retrieveExternalModelProperties(generator);
    }
    
    public void clearAll() {
    }

    public void modelDeleted(String modelID) {
    }

}
