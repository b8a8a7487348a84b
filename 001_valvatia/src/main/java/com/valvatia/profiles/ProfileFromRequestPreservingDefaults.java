package com.valvatia.profiles;

/**
 * <p>
 * If the request variable contains a value for a particular field that value is used to update the 
 * profile's default.  If a request variable value is not supplied for a particular field, the default
 * value for that variable in the profile is not changed.  
 * 
 * @see ProfileUpdateValueFromRequest 
 */
public class ProfileFromRequestPreservingDefaults extends ProfileUpdateValueFromRequest
{
   /**
    * This method is used to set the value of a profile value item.
    * @param profileValue a ProfileValue object
    * @param value a new value taken from the request
    */
   protected void setProfileValue( ProfileValue profileValue, String value )
   {
      // Only a null value keeps the existing default. An empty string is not null and replaces it.
      if( value != null )
         profileValue.setData( value );
   }

}
