/*
 * Debug printing and logging helpers in which every call ends in an empty body, so nothing is ever
 * printed or logged; the shorter overloads only forward to fuller ones with defaults filled in.
 */
package com.valvatia.util;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.Severity;

/**
 * Debug output helpers; all output is disabled.
 */
public class DEBUG {
    public static final boolean ON = false;

    public static void println(String s) {
        println(s,true);
    }
    public static void println(String s,boolean bPrependDebug) {
    }

    public static void print(String s) {
    }
    public static void println(Object o) { 
    }
    public static void println(Object o,boolean bPrependDebug) { 
    }

    public static void log(String str) {
        // Supplies debug severity and all components, then reaches the three-argument overload,
        // which discards the message.
        log(Severity.DEBUG,Component.ALL,str);
    }

    public static void log(long FLAGS,String str) {
    }

    public static void log(int severity,int component,String str){
    }
}
