package com.valvatia.webapp;

import java.util.Iterator;

/**
 * <b>Member.java</b>
 *
 * This represents a member variable of a class. Additional fields are required
 * to specify the declaration type.
 */
public interface Member extends ClassItem {

    /**
     * Returns the member type.
     */
    public String getType();

    /**
     * Sets the member type.
     */
    public void setType(String type);

    /**
     * A modifier is something that appears before the member name on the declaration.
     * We can have multiple modifiers, e.g., "synchronized static".
     */
    public String getModifier();

    /**
     * The modifier must be added before the member name in the declaration.
     */
    public void setModifier(String modifier);

    /**
     * Adds additional declaration statements. For example private, protected.
     */
    public void addDeclarator(String name, String value);

    /**
     * Returns the set of declarations.
     */
    public Iterator getDeclarators();

    /**
     * Returns the name of the member variable.
     */
    public String getName();

}
