package com.valvatia.webapp;

import java.util.Collection;

/**
 * <b>Schema.java</b>
 */
public interface Schema extends WebAppObject {

    /**
     * Origin codes for getType. Value 2 is not defined here. Code switching on these must cover 1,
     * 3 and 4.
     */
    public static final int SCHEMA_ORIGIN_URL = 1;

    public static final int SCHEMA_ORIGIN_SOURCE = 3;

    public static final int SCHEMA_CONSTRUCTED = 4;

    /**
     * The parsed schema model. Its type shares the simple name of this interface, so it is written
     * fully qualified.
     */
    public com.valvatia.xml.schema.Schema getSchema();

    /**
     * One of the SCHEMA_ constants. For SCHEMA_ORIGIN_URL, getOriginObject is documented as null.
     */
    public int getType();

    /**
     * Specified when a schema exists in memory. For the SCHEMA_ORIGIN_URL version of the schema this
     * should be null, but for the SCHEMA_ORIGIN_SOURCE and SCHEMA_CONSTRUCTED versions this object
     * holds the schema source data.
     */
    public Object getOriginObject();

    /**
     * Returns the top level set of data definition objects
     */
    public Collection getDataDefinitions();

    /**
     * Consumes a flattened data definition path and returns the corresponding
     * DataDefinition object. Data Definition paths are of the form:
     * Element1/Element2/Element3.
     */
    public DataDefinitionElement findDataDefinition(String elementName);

    /**
     * Adds a top level DataDefinitionContainer to the list of definition object.
     */
    public DataDefinitionContainer addDataDefinitionContainer(String name);

    /**
     * Adds a top level DataDefinitionLeaf to the list of definition object.
     */
    public DataDefinitionLeaf addDataDefinitionLeaf(String name);

    /**
     * Adds an existing data definition to the list of cached data definitions
     */
    public void addDataDefinition(DataDefinitionElement dde);

}
