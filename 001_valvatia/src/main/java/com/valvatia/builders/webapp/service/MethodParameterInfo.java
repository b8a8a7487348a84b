package com.valvatia.builders.webapp.service;

import java.util.List;

/**
 * The return type and the arguments of a method, action list or linked object method, as found by
 * ServiceBuilderUtil.getMethodParameters. Each argument is a NameValuePair of argument name and
 * type name.
 */
public class MethodParameterInfo
{
    private String returnType;
    private List arguments;

    public MethodParameterInfo(String returnType, List arguments)
    {
        this.returnType = returnType;
        this.arguments = arguments;
    }

    public String getReturnType()
    {
        return returnType;
    }

    public List getArguments()
    {
        return arguments;
    }
}
