package com.valvatia.util;

/**
 * Interface for object that implements a way of obscuring strings so they can
 * be stored in a more secure manner than plaintext.
 *
 * To obscure a string just call the obscure method. To get the informational
 * string back out, call the unobscure method. Each
 * implementation can create the level of obscurity it deems necessary.
 */
public interface IObscure {

    /**
     * Obscure the requested string and return it obscured.
     *
     * @param plain The string to obscure
     * @return The obscured string
     */
    public String obscure(String plain);


    /**
     * Unobscure the string that was put through the obscure method, and return
     * the original.
     * @param obscured The string to unobscure
     * @return The plain string returned from the string created by the obscure
     * method.
     */
    public String unobscure(String obscured);
}
