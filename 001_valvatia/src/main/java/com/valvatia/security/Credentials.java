/*
 * Declares an empty interface, so any class may implement it as a marker type.
 */
package com.valvatia.security;

public interface Credentials {
}
