/*
 * Immutable pair of a type and an ID that compares equal to any Dependency with the same two
 * values. A null in either argument is stored as "", so hashCode and equals never meet a null
 * field.
 */
package com.valvatia.factory.model.implementation;

import com.valvatia.factory.model.Dependency;

public class SimpleDependency implements Dependency {

    private String type;

    private String id;

    public SimpleDependency(String type, String id) {
        if (type == null) {
            type = ""; //$NON-NLS-1$
        }
        if (id == null) {
            id = ""; //$NON-NLS-1$
        }
        this.type = type;
        this.id = id;
    }
    
    public String getType() {
        return type;
    }

    public String getID() {
        return id;
    }

    public int hashCode() {
        // Equal pairs give equal sums. Swapping type and ID gives the same hash, which equals
        // still tells apart.
        return type.hashCode() + id.hashCode();
    }

    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Dependency) {
            Dependency dep = (Dependency)o;
            // Works against other Dependency implementations, but a null from their getters makes
            // this false.
            result = type.equals(dep.getType()) && id.equals(dep.getID());
        }
        return result;
    }

}
