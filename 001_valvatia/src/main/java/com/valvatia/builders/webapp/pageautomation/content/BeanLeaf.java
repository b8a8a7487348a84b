/*
 * Represents a content tree leaf bound to one bean property. The constructor looks for a public
 * method named "set" + ucAttr on the bean class. If one exists, its name and first parameter type
 * drive addAssignmentCode, which emits dataRootName.setter(value) and converts the value when the
 * parameter is not a String. If none exists, the leaf becomes read-only display. Every leaf
 * installs its own BeanDataSourceManager and sets NoAssignIfValidationError to true;
 * webappJSPMethod is set separately and is read by BeanDataSourceManager when it builds read
 * expressions.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

import java.lang.reflect.Method;

public class BeanLeaf extends Leaf
{
	private String  setterName = null;
	private Class   setterArgClass = null;
  private Class   clazz = null;
  private String  ucAttr = null;
  private String    webappJSPMethod=null;

  public String getWebappJSPMethod() {
    return webappJSPMethod;
  }


	public BeanLeaf( WebApp webApp,
                   BuilderCall builderCall,
                   Container parent,
                   String nodeName,
                   String hostDisplayString,
                   Class clazz,
                   String ucAttr )
	{
		super( webApp, builderCall, parent, nodeName, hostDisplayString );
    this.clazz = clazz;
    this.ucAttr = ucAttr;
    putLocalProperty( "DataSourceManager", new BeanDataSourceManager() );

    // bean leaves never assign a value that failed validation
    putLocalProperty( "NoAssignIfValidationError", new Boolean(true));


    // Example: ucAttr "Total" searches for "setTotal"; the first public method with that name is
    // taken, and overloads are not told apart.
    Method setter = findSetter( clazz, StringUtil.strcat( "set", ucAttr ) );
    if (setter != null)
    {
      setterName   = setter.getName();
      // Only the first parameter type is kept; it decides the conversion in addAssignmentCode.
      setterArgClass = setter.getParameterTypes()[0];
    }
    else
    {
      // no setter... set to read-only.
      setIsReadOnly( true );
      setInputOutputType( IOT_DISPLAY );
    }
  }


	/**
	 * String parameters receive valueStr directly. For java.util.Date, null or empty input gives
	 * null and anything else gives new java.util.Date(str). Other types go through
	 * DataConverter.to<Type>, so java.lang.Integer gives toInteger(str) and int gives toint(str).
	 * Without a setter nothing is appended.
	 */
	protected void addAssignmentCode( StringBuffer buffer,
                                    String dataRootName,
                                    String valueStr )
	{
		String value     = valueStr;
		String classname = null;
    Class argClass = getSetterArgClass();
    if (argClass == null)
    {      // no setter -- can't assign anything
      return;
    }
    classname = argClass.getName();
 	  // The String class is loaded once through classForName and cached in the static field.
 	  if (!classname.equals( (stringClass==null?(stringClass = classForName("java.lang.String")):stringClass).getName() ))
		{
      StringBuffer sb = new StringBuffer();
      if (classname.equals( "java.util.Date" ))
      {
        // null or empty input gives a null date
        sb.append( valueStr );
        sb.append( " == null || " );
        sb.append( valueStr );
        sb.append( ".length() == 0 ? null : new java.util.Date(");
        sb.append( valueStr );
        sb.append( ")" );
      }
      else
      {
        sb.append( "com.valvatia.webapp.DataConverter.to" );
        String typeName = getSetterArgClass().getName();
        if (typeName.startsWith( "java.lang." ))
        {
          // Strips the 10-character "java.lang." prefix.
          typeName = typeName.substring( 10 );
        }
        sb.append( typeName );
        sb.append( "(" );
			  sb.append( valueStr );
        sb.append( ")" );
      }
      value = sb.toString();
		}
		buffer.append( "    " );
		buffer.append( dataRootName );
		buffer.append( "." );
		buffer.append( getSetterName() );
    buffer.append( "(" );
    buffer.append( value );
		buffer.append( ");\n" );

	}

  private Method findSetter( Class clazz, String mName )
  {
    Method[] methods;

    // Names that are null or do not start with "set" give null; the constructor always passes
    // "set" + ucAttr.
    if (mName == null || !mName.startsWith( "set" )) return null;

    methods = clazz.getMethods();
    for (int i = 0; i< methods.length; i++)
    {
      if (methods[i].getName().equals( mName ))
      {
        return methods[i];
      }
    }
    return null;
  }


	public Class getSetterArgClass()
	{
		return setterArgClass;
	}
  public void setWebAppMethodForJSP( String methodname ) {
      this.webappJSPMethod=methodname;
  }

	public String getSetterName()
	{
		return setterName;
	}

	public boolean generateJSP( GenContext genContext, String nameMorphSuffix )
	{
		return super.generateJSP( genContext, nameMorphSuffix );
	}


	/**
	 * The clone is rebuilt through the constructor with a null parent, so the setter lookup and
	 * the local properties run again; the JSP method is then copied and copyTo copies the
	 * remaining state.
	 */
	public Object clone()
	{
		BeanLeaf result = new BeanLeaf( webApp, builderCall, null, name, type, this.clazz, this.ucAttr );
    
    result.setWebAppMethodForJSP(this.getWebappJSPMethod());
		copyTo( result );
		return result;
	}

	static Class stringClass;
  /**
   * A missing class is rethrown as NoClassDefFoundError carrying the original message.
   */
  static Class classForName( String className ) {
    try {
      return Class.forName( className );
    } catch ( ClassNotFoundException x ) {
      throw new NoClassDefFoundError( x.getMessage() );
    }
  }


}
