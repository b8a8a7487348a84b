/*
 * Package-private holder of per-tag boolean flags and char array fields, with no methods.
 */
package com.valvatia.util.xml;

class TagInfo
{
    boolean       isScriptTag;
    boolean       canHaveCloseTag;
    boolean       selfClose;
    char[]        startOpenTag;
    char[]        selfCloseTag;
    char[]        openTagNoAttrs;
    char[]        closeTag;

}
