package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.locale.LocaleSelector;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class formats text data as a number or a date. It will display the data as
 * text, or as edit text (i.e. wrapped in an input tag) depending on how it is configured.
 */
public class FormattedTextMethods
{
	protected String name= null; //the name used if editable!
	protected String value= null;
	protected String editable= null;
	protected String type= null;
	protected String dateInputFormat= null;
	protected String dateOutputFormat= null;
	protected String numberOutputFormat= null;

	public void setName(String name)
	{
		this.name = name;
	}
	public String getName()
	{
		return name;
	}
	public void setValue(String value)
	{
		this.value = value;
	}
	public String getValue()
	{
		return value;
	}
	public void setEditable(String editable)
	{
		this.editable = editable;
	}
	public String getEditable()
	{
		return editable;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	public String getType()
	{
		return type;
	}
	public void setDateInputFormat(String dif)
	{
		this.dateInputFormat = dif;
	}
	public String getDateInputFormat()
	{
		return dateInputFormat;
	}
	public void setDateOutputFormat(String dof)
	{
		this.dateOutputFormat = dof;
	}
	public String getDateOutputFormat()
	{
		return dateOutputFormat;
	}
	public void setNumberOutputFormat(String nof)
	{
		this.numberOutputFormat = nof;
	}
	public String getNumberOutputFormat()
	{
		return numberOutputFormat;
	}
	

	/**
	 * This method formats the incoming number (with String types) into
	 * a new outgoing format based on the specified format.
	 *
	 * @param strformat the new number format. It can be one of the following:
	 * "Currency", "Percent", "Integer", or should follow the pattern definition
	 * of java.text.DecimalFormat.
	 * @param text the input String to be parsed as a number.
	 * @return String containing the formatted number.
	 */
    public String formatNumber(String strformat,String text)
    {
    	DecimalFormat formatter=null;
    	String formatted="";
        Number value=null;
        try {
        
		    /* get the desired locale */
		    Locale locale= LocaleSelector.getLocale(null);
		    // The three names are exact, case-sensitive keywords. Any other string is applied as a
		    // DecimalFormat pattern, and a bad pattern throws IllegalArgumentException, which the
		    // catch below reports.
		    if("Currency".equals(strformat))
		    {
		    	formatter=(DecimalFormat)NumberFormat.getCurrencyInstance(locale);
		    }
		    else if("Percent".equals(strformat))
		    {
		    	 formatter = (DecimalFormat)NumberFormat.getPercentInstance(locale);
		    }
		    else if("Integer".equals(strformat))
		    {
		    	formatter = (DecimalFormat)NumberFormat.getInstance(locale); 		  	
				// No fraction digits, so 1234.56 formats as "1,235" and -1234.56 as "-1,235".
				formatter.applyPattern("#,###;-#,###");
		    }
		    else
		    {
		       formatter = (DecimalFormat)NumberFormat.getInstance(locale);
			   formatter.applyPattern(strformat);
		    }
            try {
	       	   // The text is first read with the output format itself, so a value already
	       	   // formatted that way is accepted. parse reads only a leading number, so "12abc" is
	       	   // taken as 12.
	       	   value= formatter.parse(text); 
		    } catch (ParseException pe) {
	    	    // Fallback for plain numbers the format cannot read, e.g. "0.25" under Percent,
	    	    // which then prints as "25%". A NumberFormatException here is an
	    	    // IllegalArgumentException and goes to the catch below.
	    	    value= new Double(text);
            }
            formatted= formatter.format(value);
    		return formatted;
		} catch (IllegalArgumentException e) 
        {
	       String message= StringUtil.printf(Messages.getString("FormattedTextMethods.Invalid_number_format"),strformat,text,e.getMessage());
	       throw new WebAppRuntimeException(message);
		}
	}
	/**
	 * This method formats the incoming date (with String types) into
	 * a new outgoing format based on the specified format.
	 *
	 * @param strformat the new date format. For example: "MMMMM dd, yyyy" or "dd MMMMM yyyy"
	 * @param text the input String to be parsed as the parameter value by datetype.
	 * @param datetype the parse format for the date, or "long" for milliseconds. For example, "yyyy/MM/dd" or "MM/dd/yyyy"  
	 * @return String containing the formatted date.
	 */
    public String formatDate(String strformat,String text,String datetype)
    {	
    	String formatted = "";
    	try{
    		SimpleDateFormat sdate=null;
    		// Without a datetype, or without strformat, the result is the empty string.
    		if(datetype != null)
    		{
    			// "long" means text holds epoch milliseconds, so "0" is the epoch itself.
    			if(!datetype.equals("long"))
    				sdate=new SimpleDateFormat(datetype);
    		}
			if (strformat != null && datetype != null) {
                
				Date theDate=null;
				
				// SimpleDateFormat is lenient by default, so out-of-range fields such as a 13th
				// month roll over instead of failing.
				if(datetype.equals("long"))
				{
					long l = Long.parseLong(text);
					theDate = new Date(l);
				}
				else
					theDate=sdate.parse(text);

				// The output pattern uses the default locale and time zone.
				sdate = new SimpleDateFormat(strformat);
				formatted = sdate.format(theDate);
			}
		}catch(NumberFormatException nfe)
        {
		   String message= StringUtil.printf(Messages.getString("FormattedTextMethods.The_date_string_of___{0}___is_not_a_valid_long_value_5"),text);
           throw new WebAppRuntimeException(message);
        }
		catch(ParseException pe) {
            String message= StringUtil.printf(Messages.getString("FormattedTextMethods.The_date_string_of___{0}___does_not_conform_to_format___{1}__6"),text,strformat);
            throw new WebAppRuntimeException(message);
        }
		return formatted;
	}
	/**
	 * The method detects if the data is a number or date type and formats it
	 * appropriately.
	 * @return String containing formatted number or date in correct format. 
	 */
	public String getFormattedText()
	{
		// A type other than "Number" or "Date", including null, displays an empty string, not the
		// raw value.
		String result= null;
		String newvalue= "";
        if(type !=null && type.equals("Number")){
		   newvalue= formatNumber(numberOutputFormat,value);
        }
		else if(type != null && type.equals("Date")){
		   newvalue= formatDate(dateOutputFormat,value,dateInputFormat);	    
		}
		IXml xmlControl=null;
	    // Only the exact string "Yes" produces an input field; an unset Editable input (null)
	    // means plain text. A blank name leaves the name attribute off.
	    if("Yes".equals(editable))
		{
            xmlControl= XmlUtil.create("INPUT");
			if(name !=null && name.trim().length() > 0)
				xmlControl.setAttribute("name",name.trim());

			xmlControl.setAttribute("type","text");
			// The formatted text, not the raw value, becomes the field's value.
			xmlControl.setAttribute("value",newvalue);
			result= xmlControl.toString();
		}
		else
		{
            //The case for not editable. If we want to do things
			//like including the numberformat and datestyle, we will have to change here.
			result= newvalue; 
		}
		return result;
	}
}
