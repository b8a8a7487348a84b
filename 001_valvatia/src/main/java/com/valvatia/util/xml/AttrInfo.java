/*
 * Package-private data holder with one char array field and no methods.
 */
package com.valvatia.util.xml;

class AttrInfo
{
    char[]     spacePlusNameEquals;

}
