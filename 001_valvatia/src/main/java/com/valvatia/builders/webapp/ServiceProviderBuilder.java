/*
 * Exposes a web app method as a service by recording an XML declaration for it in a hidden
 * variable. In the Construction phase the call is only deferred to Validation. In Validation it
 * either generates a proxy method that forwards to a chosen method through webAppAccess, or takes
 * a signature from the inputs. That signature drives addDecl, which builds a service element with
 * description, reply and argument children, checks schema paths, and inserts or replaces it under
 * the services root. Every helper reads the fields set at the start of doBuilderCall, so that
 * method must set them first.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.model.ModelRegenException;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.xml.schema.ElementPathData;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class ServiceProviderBuilder implements WebAppBuilder, IExemplar
{
	public static final String XMP_SERVICE_ENABLED = "ServiceEnabled";
	public static final String SERVICE_ENABLED = "ServiceEnabled";
	/**
	 * Name of the hidden XMLData variable whose root element collects one service child per
	 * declared signature.
	 */
	public static final String VARIABLE_SERVICES_ENABLED = "ServicesEnabled";
	WebApp webApp = null;
	private BuilderInputs builderInputs;
	private BuilderCall builderCall;
	/**
	 * Any value other than CreateNew is handled as UseExisting; nearly every helper branches on
	 * it, reading Auto* inputs for CreateNew and Arg-prefixed or Response inputs otherwise.
	 */
	private String methodChoice;

	public void doBuilderCall( GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs )
	{
		this.webApp = webApp;
		this.builderInputs = builderInputs;
		this.builderCall = builderCall;
		methodChoice = builderInputs.getString( Constants.METHOD_CHOICE, Constants.METHOD_CHOICE_USE_EXISTING );

		String phase = genContext.getGenerationPhase();

		// Nothing is built in this phase; the same builder call runs again in the Validation
		// phase.
		if( "Construction".equals( phase ) )
		{
			genContext.deferBuilderCall( "Validation", builderCall );
			return;
		}

		if( "Validation".equals( phase ) )
		{
			try
			{
				String methodSignature;
				// With UseExisting the signature input may be empty, in which case the declaration
				// gets an empty methodSignature and no arguments.
				if( methodChoice.equals( Constants.METHOD_CHOICE_CREATE_NEW ) )
					methodSignature = addProxyMethod();
				else
					methodSignature = builderInputs.getString( Constants.METHOD_SIGNATURE, "" );

				addDecl( methodSignature );
			}
			catch( ClassNotFoundException e )
			{
				throw new ModelRegenException( e.toString() );
			}
			// Reached only if addDecl finished without throwing.
			genContext.addExternalModelProperty( "ServiceEnabled", "true" );
		}
	}

	/**
	 * Generates a method named by AutoExposedMethodName that stores its optional argument in a
	 * variable, calls the chosen method, and returns nothing, that method's result, or a
	 * variable's value; it returns a signature such as "IXml getData(IXml)" for addDecl.
	 */
	private String addProxyMethod()
	{
		String methodName = builderInputs.getString( Constants.AUTO_EXPOSED_METHOD_NAME, "notspecified" );
		// Only the exact value OneArg gives one argument; any other value, including the default
		// NoArgs, gives none.
		int argcount = (builderInputs.getString( Constants.AUTO_ARG_CHOICE, "NoArgs" ).equals( "OneArg" ) ? 1 : 0);
		String argtype = "";
		String argvarname = "";
		String argname = "";
		if( argcount == 1 )
		{
			argvarname = builderInputs.getString( Constants.AUTO_ARG_VARIABLE_NAME, "" );
			if( "".equals( argvarname ) )
			{
				builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString( "ServiceProviderBuilder.32" ) ); //$NON-NLS-1$
				throw new ModelRegenException( Messages.getString( "ServiceProviderBuilder.33" ) ); //$NON-NLS-1$
			}
			argtype = ServiceConsumerBuilder.getJavatypeForVarType( webApp.getVariable( argvarname ).getType() );
			argname = builderInputs.getString( Constants.AUTO_ARG_NAME, "arg1" );
		}
		StringBuffer sb = new StringBuffer();
		String msg = Messages.getString( "ServiceProviderBuilder.35" ); //$NON-NLS-1$

		sb.append( StringUtil.printf( msg, methodName ) );
		if( argcount == 1 )
		{
			String msg2 = Messages.getString( "ServiceProviderBuilder.36" ); //$NON-NLS-1$
			sb.append( StringUtil.printf( msg2, argvarname ) );
			// For argvarname "Input" and argname "arg1" this emits:
			// webAppAccess.getVariables().setObject("Input", arg1);
			sb.append( StringUtil.strcat( "\twebAppAccess.getVariables().setObject(\"", argvarname, "\", ", argname + ");\n" ) );
		}
		else
		{
			sb.append( " (noargs)\n" );
		}
		String methodToCallSig = builderInputs.getString( Constants.AUTO_METHOD_NAME, "notspecified" );
		// The called method's name lies between the first space and the first parenthesis, e.g.
		// "IXml getData()" gives startIndex 5, endIndex 12 and "getData"; with no space,
		// startIndex is 0.
		int startIndex = methodToCallSig.indexOf( " " ) + 1;
		int endIndex = methodToCallSig.indexOf( "(" );
		String methodToCall = methodToCallSig.substring( startIndex, endIndex );
		String replychoice = builderInputs.getString( Constants.AUTO_REPLY_CHOICE, "NoReply" );
		String returntype = "";
		// NoReply and ReturnValue are matched exactly; any other value, such as UseVariable,
		// returns a variable's value after the call.
		if( replychoice.equals( "NoReply" ) )
		{
			returntype = "void";
			sb.append( StringUtil.strcat( "\twebAppAccess.callMethod(\"", methodToCall, "\");\n" ) );
			sb.append( "\treturn;\n" );
		}
		else if( replychoice.equals( "ReturnValue" ) )
		{
			int pos = methodToCallSig.indexOf( " " );
			// The return type is the text before the first space, e.g. "IXml" from "IXml
			// getData()".
			returntype = methodToCallSig.substring( 0, pos );
			sb.append( StringUtil.strcat( "\treturn (", returntype, ")webAppAccess.callMethod(\"", methodToCall, "\");\n" ) );
		}
		else
		{
			Variable retVariable = null;
			String retvarname = builderInputs.getString( Constants.AUTO_REPLY_VARIABLE_NAME, null );
			if( retvarname != null )
				retVariable = webApp.getVariable( retvarname );
			// A reply variable must be both named and present in the web app, otherwise generation
			// stops with an error.
			if( retvarname == null || retVariable == null )
			{
				builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString( "ServiceProviderBuilder.61" ) ); //$NON-NLS-1$
				throw new ModelRegenException( Messages.getString( "ServiceProviderBuilder.62" ) ); //$NON-NLS-1$
			}
			returntype = ServiceConsumerBuilder.getJavatypeForVarType( retVariable.getType() );
			sb.append( StringUtil.strcat( "\twebAppAccess.callMethod(\"", methodToCall, "\");\n" ) );
			sb.append( StringUtil.strcat( "\treturn (" + returntype + ")webAppAccess.getVariables().getObject(\"", retvarname, "\");\n" ) );
		}
		sb.append( "}\n" );

		Method m = webApp.addMethod( methodName );
		if( argcount == 1 )
			m.addArgument( argname, argtype );
		m.setReturnType( returntype );
		m.setBody( sb.toString() );
		// Signatures list only argument types, e.g. "void notify()" or "IXml getData(IXml)", which
		// is the form getMethodArgs parses.
		String sig = returntype + " " + methodName;
		if( argcount == 1 )
			sig += "(" + argtype + ")";
		else
			sig += "()";

		return sig;
	}

	/**
	 * Example: "IXml getData(String, int)" gives [IXml, String, int]; null, empty or single-token
	 * input gives an empty list.
	 */
	public static List getMethodArgs( String signature )
	{
		List v = new Vector();
		if( signature == null || "".equals( signature ) )
			return v;
		// result holds the return type followed by the argument types; the method name is skipped
		StringTokenizer st = new StringTokenizer( signature, " (,)" );
		if( st.countTokens() < 2 )
			return v;
		v.add( st.nextElement() );
		st.nextElement();
		while( st.hasMoreElements() )
		{
			String elem = (String) st.nextElement();
			if( elem.equals( ")" ) )
				continue;
			v.add( elem );
		}
		return v;
	}

	/**
	 * Each call replaces any earlier declaration with the same signature, so one signature keeps a
	 * single service entry.
	 */
	private void addDecl( String methodSignature ) throws ClassNotFoundException
	{
		IXml service = XmlUtil.create( "service" );
		service.setAttribute( "methodSignature", methodSignature );

		service.addChildWithText( "description", getMethodDescription() );

		// Reply data is added only when the signature does not begin with "void ".
		if( !methodSignature.startsWith( "void " ) )
		{
			String s = getResponseDescription();
			String sp = getResponseSchemaPath();
			// For UseExisting the schema path defaults to "" rather than null, so a reply element
			// is always added there.
			if( s != null || sp != null )
			{
				IXml reply = service.addChildElement( "reply" );
				if( s != null )
					reply.addChildWithText( "description", s );
				if( sp != null )
					reply.addChildWithText( "schemaPath", sp );
			}

			// An existing method returning XML must name a response schema path; the error is
			// recorded but the declaration is still built.
			if( !methodChoice.equals( Constants.METHOD_CHOICE_CREATE_NEW ) && returnsXml( methodSignature ) && ( sp == null || (sp.length() == 0) ) )
				builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString( "ServiceProviderBuilder.71" ) ); //$NON-NLS-1$

			validateSchemaPath( sp, Messages.getString( "ServiceProviderBuilder.72" ) ); //$NON-NLS-1$
		}

		List args = getMethodArgs( methodSignature );
		// Index 0 is the return type, so argument i pairs with inputs prefixed Arg1, Arg2 and so
		// on.
		for( int i = 1; i < args.size(); i++ )
		{
			String prefix = "Arg" + i;
			// The schema path is checked before the name, so it is validated even for an argument
			// that then ends the loop.
			validateSchemaPath( getArgSchemaPath( prefix ), prefix + " SchemaPath" ); //$NON-NLS-1$
			String s = getArgName( prefix );
			// Declaration stops at the first argument without a name; later arguments are left
			// out.
			if( s == null )
				break;
			IXml arg = service.addChildElement( "arg" + i );
			arg.addChildWithText( "name", s );
			arg.addChildWithText( "description", getArgDescription( prefix ) );
			arg.addChildWithText( "schemaPath", getArgSchemaPath( prefix ) );
		}

		Variable declsVar = webApp.getVariable( VARIABLE_SERVICES_ENABLED );
		if( declsVar == null )
		{
			// Created on first use, hidden, with an empty services root.
			declsVar = webApp.addVariable( VARIABLE_SERVICES_ENABLED, "XMLData" );
		    declsVar.setHidden( true );
		    declsVar.putProperty( "Information", Messages.getString( "ServiceProviderBuilder.75" ) );
			declsVar.setValue( XmlUtil.create( "services" ) );
		}
		IXml decls = (IXml) declsVar.getValue();

		// Matching is by the methodSignature attribute, with the signature inserted into the path
		// expression as is.
		IXml existingService = decls.findElement( "service[@methodSignature=" + methodSignature + "]" );
		if( existingService != null )
			decls.replaceChild( service, existingService );
		else
			decls.addChildElement( service );
		declsVar.setValue( decls );
	}

	/**
	 * Matches by prefix only, so the return type must come first in the signature.
	 */
	public static boolean returnsXml( String methodSignature )
	{
		return (methodSignature.startsWith( "IXml" )
		 || methodSignature.startsWith( "Element" )
		 || methodSignature.startsWith( "com.valvatia.util.IXml" )
		 || methodSignature.startsWith( "org.w3c.dom.Element" ));
	}

	private String getArgName( String prefix )
	{
		if( methodChoice.equals( Constants.METHOD_CHOICE_CREATE_NEW ) )
		{
			// at most one arg per method
			if( !prefix.endsWith( "1" ) )
				return null;

			String argchoice = builderInputs.getString( Constants.AUTO_ARG_CHOICE, "OneArg" );
			if( argchoice.equals( "OneArg" ) )
				return builderInputs.getString( Constants.AUTO_ARG_NAME, "notspecified" );
			else
				return null;
		}
		return builderInputs.getString( prefix + "Name", null );
	}

	private String getMethodDescription()
	{
		return builderInputs.getString( Constants.METHOD_DESCRIPTION, "" );
	}

	private String getResponseDescription()
	{
		if( methodChoice.equals( Constants.METHOD_CHOICE_CREATE_NEW ) )
			return builderInputs.getString( Constants.AUTO_REPLY_DESCRIPTION, null );
		else
			return builderInputs.getString( Constants.RESPONSE_DESCRIPTION, null );
	}

	/**
	 * For CreateNew only a UseVariable reply yields a schema path, taken from the reply variable;
	 * other reply choices give null, so no path is checked.
	 */
	private String getResponseSchemaPath()
	{
		if( methodChoice.equals( Constants.METHOD_CHOICE_CREATE_NEW ) )
		{
			String replychoice = builderInputs.getString( Constants.AUTO_REPLY_CHOICE, "UseVariable" );
			if( replychoice.equals( "UseVariable" ) )
			{
				String retvarname = builderInputs.getString( Constants.AUTO_REPLY_VARIABLE_NAME, "notspecified" );
				return webApp.getVariable( retvarname ).getSchemaPath();
			}
			else
				return null;
		}
		else
			return builderInputs.getString( Constants.RESPONSE_SCHEMA_PATH, "" );
	}

	private String getArgSchemaPath( String prefix )
	{
		if( methodChoice.equals( Constants.METHOD_CHOICE_CREATE_NEW ) )
		{
			String argchoice = builderInputs.getString( Constants.AUTO_ARG_CHOICE, "OneArg" );
			if( argchoice.equals( "OneArg" ) )
			{
				String argvarname = builderInputs.getString( Constants.AUTO_ARG_VARIABLE_NAME, "notspecified" );
				return webApp.getVariable( argvarname ).getSchemaPath();
			}
			else
				return null;
		}
		else
			return builderInputs.getString( prefix + "SchemaPath", "" );
	}

	private String getArgDescription( String prefix )
	{
		if( methodChoice.equals( Constants.METHOD_CHOICE_CREATE_NEW ) )
		{
			String argchoice = builderInputs.getString( Constants.AUTO_ARG_CHOICE, "OneArg" );
			if( argchoice.equals( "OneArg" ) )
				return builderInputs.getString( Constants.AUTO_ARG_DESCRIPTION, "" );
			else
				return "";
		}
		return builderInputs.getString( prefix + "Description", "" );
	}

	/**
	 * Records an error, without throwing, when a non-empty path has no schema or names no element
	 * in it; null or empty paths are skipped.
	 */
	private void validateSchemaPath( String path, String inputName )
	{
		if( StringUtil.isEmpty(path) )
			return;
		Schema testSchema = webApp.getSchema( path );
		if( testSchema == null )
		{
			String msg = Messages.getString( "ServiceProviderBuilder.31" ); //$NON-NLS-1$
			builderCall.addMessage( BuilderCall.SEVERITY_ERROR, StringUtil.printf( msg, inputName ) );
		}
		else
		{
			com.valvatia.xml.schema.Schema xmlSchema = testSchema.getSchema();
			// The element path follows the schema name and one separator, e.g. "Orders/Order" with
			// schema name "Orders" gives "Order"; a path no longer than the name gives null and so
			// an error.
			String testXPath = path.length() > testSchema.getName().length() ? path.substring( testSchema.getName().length() + 1 ) : null;
			ElementPathData epd = testXPath == null ? null : xmlSchema.getElementPathData( testXPath );
			if( epd == null )
			{
				String msg = Messages.getString( "ServiceProviderBuilder.30" ); //$NON-NLS-1$
				builderCall.addMessage( BuilderCall.SEVERITY_ERROR, StringUtil.printf( msg, inputName ) );
			}
		}
	}

	/**
	 * Each builder call gets its own instance because per-call state lives in fields.
	 */
	public Object newInstance()
	{
		return new ServiceProviderBuilder();
	}

	/**
	 * Keys under which values are read from builderInputs, plus the two MethodChoice values.
	 */
	public interface Constants
	{
		String NAME = "Name";
		String METHOD_SIGNATURE = "MethodSignature";
		String METHOD_CHOICE = "MethodChoice";
		String METHOD_CHOICE_USE_EXISTING = "UseExisting";
		String METHOD_CHOICE_CREATE_NEW = "CreateNew";
		String METHOD_DESCRIPTION = "MethodDescription";
		String RESPONSE_DESCRIPTION = "ResponseDescription";
		String RESPONSE_SCHEMA_PATH = "ResponseSchemaPath";
		String AUTO_ARG_VARIABLE_NAME = "AutoArgVariableName";
		String AUTO_REPLY_VARIABLE_NAME = "AutoReplyVariableName";
		String AUTO_METHOD_NAME = "AutoMethodName";
		String AUTO_EXPOSED_METHOD_NAME = "AutoExposedMethodName";
		String AUTO_REPLY_CHOICE = "AutoReplyChoice";
		String AUTO_ARG_CHOICE = "AutoArgChoice";
		String AUTO_ARG_NAME = "AutoArgName";
		String AUTO_ARG_TYPE = "AutoArgType";
		String AUTO_ARG_DESCRIPTION = "AutoArgDescription";
		String AUTO_REPLY_TYPE = "AutoReplyType";
		String AUTO_REPLY_DESCRIPTION = "AutoReplyDescription";
		String GROUP_ID_EXISTING_METHOD = "ExistingMethod";
	}
}
