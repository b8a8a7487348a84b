package com.valvatia.util;

/**
 * Interface to allow a class to have new instances of its self created. This
 * is often used in factories to create new instances of itself or related
 * classes from exemplar objects.
 * 
 */
public interface IExemplar {
    /**
     * Each call should return a new object rather than this one.
     */
    Object newInstance();
}
