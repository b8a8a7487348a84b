package com.valvatia.builders.webapp.methods;

import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.util.IndirectRefsHelper;

import java.util.HashMap;
import java.util.Iterator;

/*
 * Generation-time companion of a builder helper. It adds the helper's
 * linked object to the WebApp and records indirect reference getters
 * and constant values, which are resolved at runtime through
 * callReferenceResolver.
 */
public class BuilderHelperUtil {

    protected WebApp webApp;
    // class name of the implemented helper
    protected String className;
    // name of the linked object and components of this helper
    protected String helperName;
    protected BuilderInputs builderInputs;
    protected boolean utilLJOCreated = false;

    // map of reference name -> reference getter. these would
    // be indirect-ref getters or methods overridden by builder
    protected HashMap referenceMethods = new HashMap();
    // map of reference name -> constant String value. IE, for
    // Yes/No/Cancel
    protected HashMap referenceConstants = new HashMap();

    // map of property name -> property value
    protected HashMap properties = new HashMap();

    public BuilderHelperUtil( WebApp webApp, String helperName, String className, BuilderInputs builderInputs ) {
        this.webApp = webApp;
        this.helperName = helperName;
        this.className = className;
        this.builderInputs = builderInputs;
        // set the helper name as a property
        setHelperProperty("Name", helperName );

        // Name is stored before createHelperLJO attaches the properties map to the helper
        // variable.
        createHelperLJO();
    }


    public void addIndirectReference( String name, String referenceValue, String runtimeType ) {
        // The _Util variable is added once, on the first indirect reference. It holds this object
        // so callReferenceResolver can be reached at runtime, and its name matches BuilderHelper's
        // utilLJOName.
        if ( !utilLJOCreated ) {
             utilLJOCreated = true;
         String ljoName = helperName + "_Util";
         Variable util = webApp.addVariable( ljoName, "Object" );
         util.setHidden( true );
         util.setPersistFlag( 2 );
         util.setValue( this );
        }


        if ( referenceValue != null )
        {
            // Values containing ${ become generated getter methods, and all other values are kept
            // as constants. A null value records nothing, so that name resolves to null.
            if ( referenceValue.indexOf( "${" ) >= 0 )
            {
                String refMethod = IndirectRefsHelper.makeGetReferenceMethod(
                    webApp, referenceValue, runtimeType );
                referenceMethods.put( name, refMethod );
            }
            else
                referenceConstants.put( name, referenceValue );
        }
    }


    // note: modifies webapp!
    public void addIndirectReference( String name, String runtimeType ) {
        // Reads the builder input with the same name. A missing input registers nothing.
        String reference = builderInputs.getString( name, null );
    addIndirectReference( name, reference, runtimeType );
    }

    // sets any input on the builder as a property
    public void setHelperProperty( String propertyName ) {
    Object input = builderInputs.getObject( propertyName, null );
    properties.put( propertyName, input );
    }

    // sets a property value by directly providing the value
    public void setHelperProperty( String propertyName, Object inputValue ) {
    properties.put( propertyName, inputValue );
    }

    public Object getHelperProperty( String propertyName ) {

    return properties.get( propertyName) ;

    }

    public Object callReferenceResolver( WebAppAccess webAppAccess, String name )
    {
        if ( name == null )
            return null;

        String refMethod = (String)referenceMethods.get( name );

        // Getters take precedence over constants. A name found in neither map resolves to null.
        if ( refMethod == null)
            return referenceConstants.get( name );

        return webAppAccess.callMethod( refMethod );
    }


    protected void createHelperLJO() {
        try {
            // Loading the class here stops generation with a clear message if the class cannot be
            // found.
            ClassLoader loader = new ServiceClassLoader();

            // Load the helper class.
            loader.loadClass( className );
        } catch ( ClassNotFoundException e ) {
            throw new WrappedException(e,
                StringUtil.printf( Messages.getString("BuilderHelperUtil.instantiation_error"), className 
                ) );
        }

        // Add the LJO as a variable
        Variable v =
            webApp.addLinkedObjectVariable( helperName, className );
            v.putProperty( BuilderHelper.PROPERTIES_PROPNAME, properties );


        String constructorMethodName = helperName + "_createHelper";

        // Add the method to create the object
        Method method =
            webApp.addMethod( constructorMethodName );

        // For helper X of class C, the generated body is { C helper = new C();
        // helper.setName("X"); return helper; }. The setName call links the instance to the X_Util
        // resolver.
        StringBuffer methodBody = new StringBuffer( StringUtil.strcat(
                "{\n    ", className, " helper = new ", className, "();" ) );
        methodBody.append("\n    helper.setName(\"" + helperName + "\");");
        methodBody.append( "\n    return helper;" );
        methodBody.append( "\n}" );
        method.setReturnType( "Object" );
        method.setBody( methodBody.toString() );
        method.addImport( className );

        method.setHidden( true );
        // The helper variable gets its instance from the generated method above.
        v.setInstantiateMethod( constructorMethodName );
    }

    public String toString() {
        StringBuffer buff = new StringBuffer( "BuilderHelperUtil" );
        buff.append( '\n' );
        buff.append( "Helper name: ");
        buff.append( helperName );
        buff.append( '\n' );
        buff.append( "Indirect reference resolver methods:" );
        Iterator i = referenceMethods.keySet().iterator();
        while ( i.hasNext() ) {
            String key = (String)i.next();
            buff.append( '\n' );
            buff.append( key );
            buff.append( ": " );
            buff.append( referenceMethods.get( key ) );
        }

        return buff.toString();
    }

}
