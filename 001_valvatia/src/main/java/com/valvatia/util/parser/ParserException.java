package com.valvatia.util.parser;

/**
 * A runtime exception identifying condition in which parsing cannot
 * continue. This exception usually indicates programmer error while
 * coding the parser, but may also be thrown in the event of
 * an easily identified class of bad input (Example: undeclared namespace).
 */
public class ParserException extends RuntimeException {
	/**
	 * Construct new exception with the given message.
	 * @param msg String description of the parsing failure.
	 */
    public ParserException(String msg) {
        // Unchecked, so processChar can throw it without callers declaring it.
        super(msg);
    }
}
