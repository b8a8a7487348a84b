/*
 * Adds no members to BaseTree; it is just a separately named subclass.
 */
package com.valvatia.methods.clienttree;

public class BaseCustomTree extends BaseTree
{
}
