package com.valvatia.dir;

/**
 * Represents an error occurring in establishing a connection to a
 * directory.
 */

public class DirectoryConnectionException extends Exception
{
    // constructs a new exception with null as its detail message
    public DirectoryConnectionException() {}

    // constructs a new exception with the specified detail message
    public DirectoryConnectionException(String message) {
        // A null message is stored as is, so getMessage returns null.
        super(message);
    }
}
