package com.valvatia.util;

import java.text.MessageFormat;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * Helper methods for formatting Strings, Objects, and ResourceBundles using
 * static format methods of the MessageFormat class.
 * The message key is used to reference a message format string in
 * the resource bundle which defines placeholders in the form of {0}, {1}, etc..
 * This String is used to format the various objects passed in to the format methods
 * into substrings to be populated at the placeholder locations.
 */
public class Message {

    /**
     * Format a String using MessageFormat.format.
     * @param  res         resource bundle
     * @param  msgKey      message key
     * @param  arg1        object
     * @return message String with all placeholders populated
     */
    public static String format( ResourceBundle res, String msgKey, Object arg1 ) {
        // ResourceBundle.getString throws MissingResourceException when msgKey is absent. The text
        // found is then used as a MessageFormat pattern, so quotes and braces in it follow
        // MessageFormat rules. The other bundle overloads follow the same two steps.
        String message = res.getString( msgKey );
        return format( message, arg1 );
    } //format

    /**
     * Format a String using MessageFormat.format.
     * @param  res         resource bundle
     * @param  msgKey      message key
     * @param  arg1        object
     * @param  arg2        object
     * @return message String with all placeholders populated
     */
    public static String format( ResourceBundle res, String msgKey, Object arg1,
                                 Object arg2 ) {
        String message = res.getString( msgKey );
        return format( message, arg1, arg2 );
    } //format

    /**
     * Format a String using MessageFormat.format.
     * @param  res         resource bundle
     * @param  msgKey      message key
     * @param  arg1        object
     * @param  arg2        object
     * @param  arg3        object
     * @return message String with all placeholders populated
     */
    public static String format( ResourceBundle res, String msgKey, Object arg1,
                                 Object arg2, Object arg3 ) {
        String message = res.getString( msgKey );
        return format( message, arg1, arg2, arg3 );
    } //format

    /**
     * Format a String using MessageFormat.format.
     * @param  res         resource bundle
     * @param  msgKey      message key
     * @param  arg1        object
     * @param  arg2        object
     * @param  arg3        object
     * @param  arg4        object
     * @return message String with all placeholders populated
     */
    public static String format( ResourceBundle res, String msgKey, Object arg1,
                                 Object arg2, Object arg3, Object arg4 ) {
        String message = res.getString( msgKey );
        return format( message, arg1, arg2, arg3, arg4 );
    } //format

    /**
     * Format a String using MessageFormat.format.
     * @param  res         resource bundle
     * @param  msgKey      message key
     * @param  arg1        object
     * @param  arg2        object
     * @param  arg3        object
     * @param  arg4        object
     * @param  arg5        object
     * @return message String with all placeholders populated
     */
    public static String format( ResourceBundle res, String msgKey, Object arg1,
                                 Object arg2, Object arg3, Object arg4, Object arg5 ) {
        String message = res.getString( msgKey );
        return format( message, arg1, arg2, arg3, arg4, arg5 );
    } //format

    /**
     * Format a String using MessageFormat.format.
     * @param  message         message string
     * @param  arg1        object
     * @return message String with all placeholders populated
     */
    public static String format( String message, Object arg1 ) {
        // MessageFormat.format takes the arguments as an array, and element i fills placeholder
        // {i}.
        Object[] args = new Object[1];
        args[0] = arg1;
        return MessageFormat.format( message, args );
    } //format

    /**
     * Format a String using MessageFormat.format.
     * @param  message         message string
     * @param  arg1        object
     * @param  arg2        object
     * @return message String with all placeholders populated
     */
    public static String format( String message, Object arg1, Object arg2 ) {
        // Placeholders without a matching argument, such as {2} here, are left in the output as
        // written. Arguments without a placeholder are ignored.
        Object[] args = { arg1, arg2 };
        return MessageFormat.format( message, args );
    } //format

    /**
     * Format a String using MessageFormat.format.
     * @param  message         message string
     * @param  arg1        object
     * @param  arg2        object
     * @param  arg3        object
     * @return message String with all placeholders populated
     */
    public static String format( String message, Object arg1, Object arg2, Object arg3 ) {
        Object[] args = { arg1, arg2, arg3 };
        return MessageFormat.format( message, args );
    } //format

    /**
     * Format a String using MessageFormat.format.
     * @param  message         message string
     * @param  arg1        object
     * @param  arg2        object
     * @param  arg3        object
     * @param  arg4        object
     * @return message String with all placeholders populated
     */
    public static String format( String message, Object arg1, Object arg2, Object arg3,
                                 Object arg4 ) {
        Object[] args = { arg1, arg2, arg3, arg4 };
        return MessageFormat.format( message, args );
    } //format

    /**
     * Format a String using MessageFormat.format.
     * @param  message         message string
     * @param  arg1        object
     * @param  arg2        object
     * @param  arg3        object
     * @param  arg4        object
     * @param  arg5        object
     * @return message String with all placeholders populated
     */
    public static String format( String message, Object arg1, Object arg2, Object arg3,
                                 Object arg4, Object arg5 ) {
        Object[] args = { arg1, arg2, arg3, arg4, arg5 };
        return MessageFormat.format( message, args );
    } //format

    /**
     * Debugging driver
     */
    public static void main( String[] args ) {
        // Has placeholders {0} to {4}, so the calls below show how unfilled ones are printed. With
        // one argument the result is "Arg0: Zero, Arg1: {1}, Arg2: {2}, Arg3: {3}, Arg4: {4}".
        String msg = "Arg0: {0}, Arg1: {1}, Arg2: {2}, Arg3: {3}, Arg4: {4}";
        // Quoted braces are literal in MessageFormat, so this prints "Argument {0} value is Zero".
        String curlyMsg = "Argument '{'0'}' value is {0}";
        String fmtMsg = null;
        String arg0 = "Zero";
        String arg1 = "One";
        String arg2 = "Two";
        String arg3 = "Three";
        String arg4 = "Four";

        fmtMsg = Message.format( msg, arg0 );
        System.out.println( "Msg (1 arg ): " + fmtMsg );

        fmtMsg = Message.format( msg, arg0, arg1 );
        System.out.println( "Msg (2 args): " + fmtMsg );

        fmtMsg = Message.format( msg, arg0, arg1, arg2 );
        System.out.println( "Msg (3 args): " + fmtMsg );

        fmtMsg = Message.format( msg, arg0, arg1, arg2, arg3 );
        System.out.println( "Msg (4 args): " + fmtMsg );

        fmtMsg = Message.format( msg, arg0, arg1, arg2, arg3, arg4 );
        System.out.println( "Msg (5 args): " + fmtMsg );

        // A null argument is printed as the word null.
        fmtMsg = Message.format( msg, null, null, null, null, null );
        System.out.println( "Msg (5 null): " + fmtMsg );

        // The same argument fills both placeholders, once as a date and once as a time.
        String dateMsg = "Date: {0,date}, Time: {0,time}";
        Date date = new Date();
        fmtMsg = Message.format( dateMsg, date );
        System.out.println( "Date Msg: " + fmtMsg );

        String numMsg = "Number: {0,number}";
        // With the {0,number} style the default number format keeps at most three fraction digits,
        // so this prints 867.531 in an English locale.
        Double num = new Double( 867.5309 );
        fmtMsg = Message.format( numMsg, num );
        System.out.println( "Number Msg: " + fmtMsg );

        //Try escaping curly braces in msg keys
        fmtMsg = Message.format( curlyMsg, arg0 );
        System.out.println( "Curly Braces Msg: " + fmtMsg );
    } //main

} //Message
