package com.valvatia;

/**
 * This abstract class allows specifying various types of VersionType, each
 * identified by an integer value.
 */
abstract class VersionType {
    /**
     * Returns the integer value identifying this version type.
     * 
     * @return An int.
     */
    abstract int getVersionTypeValue();
}
