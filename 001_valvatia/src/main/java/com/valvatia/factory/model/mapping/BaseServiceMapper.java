package com.valvatia.factory.model.mapping;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.mapping.MappingFileParser;
import com.valvatia.util.mapping.MappingRule;
import com.valvatia.util.mapping.RuleSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the actual id of a service given a set of mapping rules.
 */
public class BaseServiceMapper extends ServiceMapper
{
	public static final String STUB_MODEL_PROPERTY_NAME =
		"ServiceStubModel";
	public static final String SERVICE_MAPPINGS_DIRECTORY =
		"service_mappings";

	protected RuleSet rules;

	/**
	 * Apply the first matching rule to the service id, then substitute
	 * any parameter references in the result.
	 */
	public String getService( String modelID, Map parameterValues )
	{
		// With no matching rule the id comes back unchanged and no parameter substitution is done.
		MappingRule rule = getCurrentRules().getFirstMatch( modelID, parameterValues );
		if ( rule == null )
		{
			return modelID;
		}
		return replaceParameterReferences( rule.performMapping( modelID ), parameterValues );
	}

	protected RuleSet getCurrentRules()
	{
		// Load failures are rethrown as WrappedException because getService declares no checked
		// exceptions.
		if ( needToReloadMappings() )
		{
			try
			{
				loadMappings();
			}
			catch ( Exception e )
			{
				throw new WrappedException( e );
			}
		}
		return rules;
	}

	/**
	 * Constructor
	 */
	public BaseServiceMapper()
		throws Exception
	{
		loadMappings();
	}

	/**
	 * Parse the mappings file to get the map between service ids
	 */
	protected void loadMappings()
		throws Exception
	{
		MappingFileParser p = getParser();
		setUpTagHandlers( p );
		// If loadRuleSet throws, rules keeps its previous value.
		rules = p.loadRuleSet( SERVICE_MAPPINGS_DIRECTORY );
	}

	protected MappingFileParser getParser()
		throws Exception
	{
		return new MappingFileParser();
	}

	/**
	 * Register tag handlers that will create the proper classes of objects
	 * for each piece of the mappings file.
	 */
	protected void setUpTagHandlers( MappingFileParser p )
		throws Exception
	{
		// Each Class is looked up once and cached in a static field, and a missing class becomes
		// NoClassDefFoundError. UseStub names the nested class in the binary '$' form that
		// Class.forName requires.
		p.addTag( "ForAllServices", allModelsSelectorClass==null ? allModelsSelectorClass=classForName("com.valvatia.factory.model.mapping.AllModelsSelector") : allModelsSelectorClass );
		p.addTag( "ForService", singleModelSelectorClass==null ? singleModelSelectorClass=classForName("com.valvatia.factory.model.mapping.SingleModelSelector") : singleModelSelectorClass );
		p.addTag( "ForServiceMatching", patternBasedModelSelectorClass==null ? patternBasedModelSelectorClass=classForName("com.valvatia.factory.model.mapping.PatternBasedModelSelector") : patternBasedModelSelectorClass );
		p.addTag( "ForServiceWithProperty", propertyBasedModelSelectorClass==null ? propertyBasedModelSelectorClass=classForName("com.valvatia.factory.model.mapping.PropertyBasedModelSelector") : propertyBasedModelSelectorClass );
		p.addTag( "IfParameterEquals", parameterValueSelectorClass==null ? parameterValueSelectorClass=classForName("com.valvatia.factory.model.mapping.ParameterValueSelector") : parameterValueSelectorClass );
		p.addTag( "UseService", simpleModelMappingClass==null ? simpleModelMappingClass=classForName("com.valvatia.factory.model.mapping.SimpleModelMapping") : simpleModelMappingClass );
		p.addTag( "UseStub", useStubServiceMappingClass==null ? useStubServiceMappingClass=classForName("com.valvatia.factory.model.mapping.BaseServiceMapper$UseStubServiceMapping") : useStubServiceMappingClass );
		p.addTag( "ModifyName", modifyNameMappingClass==null ? modifyNameMappingClass=classForName("com.valvatia.factory.model.mapping.ModifyNameMapping") : modifyNameMappingClass );
	}

	/**
	 * If we are running at servlet runtime, assume that we only need to
	 * load the mappings once.  If we are not at servlet runtime, assume that
	 * we need to reload the mappings on every load, so that we get any changes
	 * while designing.
	 */
	protected boolean needToReloadMappings()
	{
		if( rules==null )
		{
			return true;
		}
		// Rules are cached only on the server; elsewhere every getService call re-parses the
		// mapping files so edits show up at once.
		return !BSConfig.isRunningOnServer();
	}

	/**
	 * If the given string has parameter references in it, substitute
	 * the values of those parameters.
	 */
	protected String replaceParameterReferences(String s, Map parameterValues)
	{
		// Null or empty input yields "", never null.
		if ( StringUtil.isEmpty(s) )
		{
			return "";
		}
		// check for simple case in  which there are no parameter references
		int startRef = s.indexOf("${");
		if ( startRef < 0 )
			return s;
		if ( parameterValues == null )
			parameterValues = new HashMap();
		// Example: "svc_${role}" with role=manager gives "svc_manager", and an unknown name is
		// replaced by "". A "${" with no later "}" ends the loop and returns the string as
		// substituted so far. Each pass resumes scanning after the inserted value, so inserted
		// values are not themselves expanded.
		do
		{
			// find end of reference and extract parameter name
			int endRef = s.indexOf( '}', startRef );
			if ( endRef < 0 )
				return s; // don't understand
			String parameterName = s.substring( startRef + 2, endRef );

			// find parameter value
			String parameterValue = (String) parameterValues.get( parameterName );
			if ( parameterValue == null )
				parameterValue = "";

			// replace parameter name with value
			s =
				StringUtil.strcat(
					s.substring( 0, startRef ),
					parameterValue,
					s.substring( endRef + 1 ) );
			startRef += parameterValue.length();
		} while ( (startRef = s.indexOf("${", startRef)) >= 0 );

		return s;
	}

	/**
	 * Maps an id to the value of its model's ServiceStubModel property; the definition node is not
	 * read.
	 */
	public static class UseStubServiceMapping extends PropertyBasedModelMapping
	{
		public UseStubServiceMapping( IXml definitionNode )
		{
			super( STUB_MODEL_PROPERTY_NAME );
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error so the lookup can sit inside an
	 * expression.
	 */
	static Class classForName(String name)
	{
		try
		{
			return Class.forName( name );
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
	static Class allModelsSelectorClass;
	static Class singleModelSelectorClass;
	static Class patternBasedModelSelectorClass;
	static Class propertyBasedModelSelectorClass;
	static Class parameterValueSelectorClass;
	static Class simpleModelMappingClass;
	static Class useStubServiceMappingClass;
	static Class modifyNameMappingClass;
}
