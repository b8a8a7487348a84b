/*
 * An unchecked exception, so callers need not declare it; it can carry a message.
 */
package com.valvatia.generation;

public class ModelGenerateException extends RuntimeException{
    public ModelGenerateException(){
        super();
    }
    public ModelGenerateException(String msg){
        super(msg);
    }
    
}
