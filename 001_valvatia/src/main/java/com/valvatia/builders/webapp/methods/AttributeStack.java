package com.valvatia.builders.webapp.methods;

import com.valvatia.util.StringUtil;

import java.util.Stack;

import javax.servlet.http.HttpServletRequest;

/**
 * AttributeStack provides method-scoped attributes. Although it pushes
 * and pops them, it stores the values in the request's attribute table, which
 * makes it easily accessible in the view code.
 * 
 * When you push an attribute, it places the current value in a stack and sets
 * the attribute's value to the new value. You can subsequently pop the attribute and it
 * will restore the previous value. Pop returns the old value.
 * 
 * You might want to keep your own stack of the previous values or push or pop empty strings. The
 * decision is up to the caller.
 * 
 * All the methods are static, and things are maintained in the HttpRequest.
 */
public class AttributeStack
{
    // No constructor. Static methods only.
    
    /**
     * STACK_KEY is the key used to store attribute stacks in the request.
     * The actual key is this plus '_' and the attribute name.
     */
    private static final String STACK_KEY = "valvatia.builders.webapp.methods.AttributeStack.STACK_KEY";

    /**
     * push pushes an attribute and its current setting.
     * @param request is the HttpServletRequest in which to do the pushing.
     * @param name is the attribute name.
     * @param value is the new attribute value.
     * @return the attribute's current value.
     */
    public static Object push(HttpServletRequest request, String name, Object value)
    {
        // push.
        Object currentValue = request.getAttribute(name);
        
        // Save the current value on the stack, which will be created if it doesn't exist.
        if (currentValue != null)
        {
            // A null current value is not saved. For example: push "a" onto an unset attribute,
            // push "b", then pop gives "a", and a second pop gives null once the stack is empty.
            getStack(request, name, true).push(currentValue);
        }
        
        // Set the new value.
        request.setAttribute(name, value);
        
        return currentValue;
    }
    
    /**
     * pop return the previous value of an attribute.
     * @param request is the HttpServletRequest in which to do the pushing.
     * @param name is the attribute name.
     * @return the value that was popped assigned to the attribute.
     */
    public static Object pop(HttpServletRequest request, String name)
    {
        Object currentValue = null;

        // pop always overwrites the attribute. With no stack or an empty stack it is set to null,
        // which the servlet API treats as removal.
        Stack stack = getStack(request, name, false);
        if (stack != null)
        {
            // Get the previous value.
            if (stack.empty())
            {
                currentValue = null;
            }
            else
            {
                currentValue = stack.pop();
            }
        }
        // Set the new value.
        request.setAttribute(name, currentValue);
        
        return currentValue;
    }

    /**
     * getStack gets a stack.
     * @param request is the HttpServletRequest in which to do the pushing.
     * @param name is the attribute name.
     * @param create controls whether or not the stack is created if it doesn't exist.
     * @return the stack.
     */
    private static Stack getStack(HttpServletRequest request, String name, boolean create)
    {
        // Get the stack.
        String stackKey = getStackKey(name);
        Stack stack = (Stack)request.getAttribute(stackKey);
        if (stack == null && create)
        {
            stack = new Stack();
            request.setAttribute(stackKey, stack);
        }

        return stack;
    }

    /**
     * getStackKey gets the key used to store the attribute stacks in the request.
     * @param name is the attribute name.
     * @return the key.
     */
    private static String getStackKey(String name)
    {
        // Each attribute name has its own stack under a separate request attribute. For example,
        // "title" uses STACK_KEY + "_title".
        return StringUtil.strcat(STACK_KEY, "_", name);
    }

}
