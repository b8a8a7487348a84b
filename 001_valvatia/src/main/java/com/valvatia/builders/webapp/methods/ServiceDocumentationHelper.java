/*
 * Selects the models and data services that a documentation builder reports on, driven by builder
 * properties. getWebApps reads ModelSelection. SpecificModel yields one named model, and ThisModel
 * yields the current WebApp directly. Any other value lists the model IDs whose Service2Enabled
 * property is "true" under the standard model processor, optionally filtered by the
 * ServiceModelPattern regular expression. Model names are wrapped in LazyWebAppIterator, so each
 * WebApp is loaded only when iteration reaches it. getServices reads the WebApp stored in the
 * variable named after the builder's Name plus "WebApp" and returns one named service, all used
 * services, or the single public service.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.builders.webapp.service.ServiceBuilderRuntimeUtil;
import com.valvatia.factory.model.Quadruple;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class ServiceDocumentationHelper extends BuilderHelper
{
    private static final String SERVICE_ENABLED_PROPERTY = "Service2Enabled";
    private static final String STANDARD_MODEL_PROCESSOR = "com.valvatia.factory.model.implementation.StandardModelProcessor";

    public Iterator getWebApps(WebAppAccess webAppAccess)
    {
        Collection models = new LinkedList();
        String selectionType = (String)getProperty(webAppAccess, "ModelSelection");
        RE pattern = null;
        // The pattern is compiled only for this selection type; an empty pattern leaves it null,
        // which means no filtering, and a syntax error is rethrown inside a WrappedException.
        if ("ServiceModelsMatchingPattern".equals(selectionType))
        {
            String patternString = (String)getProperty(webAppAccess, "ServiceModelPattern");
            try
            {
                if (!StringUtil.isEmpty(patternString))
                {
                    pattern = new RE(patternString);
                }
            }
            catch (RESyntaxException e)
            {
                throw new WrappedException(e);
            }
        }

        // ServiceModelsMatchingPattern, an unknown value and a null selection all fall through to
        // the final branch; with a null selection the pattern is also null, so every
        // service-enabled model is listed.
        if ("SpecificModel".equals(selectionType))
        {
            String modelName = (String)getProperty(webAppAccess, "ServiceModelName");
            models.add(modelName);
        }
        else if ("ThisModel".equals(selectionType))
        {
            // Returns the WebApp object itself rather than a name, so it bypasses
            // LazyWebAppIterator, which casts each element to String.
            models.add(webAppAccess.getWebApp());
            return models.iterator();
        }
        else
        {
            models = getModelList(STANDARD_MODEL_PROCESSOR, SERVICE_ENABLED_PROPERTY, "true", pattern);
        }
        return new LazyWebAppIterator(models.iterator());
    }

    public Iterator getServices(WebAppAccess webAppAccess)
    {
        // The variable name is built from the Name property, so for a Name of "docs" the WebApp is
        // read from variable "docsWebApp".
        WebApp webApp = (WebApp)webAppAccess.getVariables().getObject(getProperty(webAppAccess, "Name") + "WebApp");
        String singleServiceName = (String)getProperty(webAppAccess, "SingleServiceName");
        // A non-empty SingleServiceName takes precedence over ReportType.
        if (!StringUtil.isEmpty(singleServiceName))
        {
            DataService ds = webApp.getDataService(singleServiceName);
            List l = new ArrayList();
            l.add(ds);
            return l.iterator();
        }
        // else
        String reportType = (String)getProperty(webAppAccess, "ReportType");
        // "Used" returns the WebApp's own iterator over its data services; any other report type
        // yields only the public service.
        if ("Used".equals(reportType))
        {
            return webApp.getDataServices();
        }
        // else
        DataService ds = ServiceBuilderRuntimeUtil.findPublicDataService(webApp);
        List l = new ArrayList();
        l.add(ds);
        return l.iterator();
    }

    /**
     * param pattern may be null, and if non-null,
     * restricts the returned models to those whose ModelID matches the pattern
     */
    private List getModelList(String modelProcessor, String externalPropertyName, String externalPropertyValue, RE pattern)
    {
        ArrayList list = new ArrayList();
        // With no processor, every model ID is returned, and the property and pattern arguments
        // are ignored.
        if (modelProcessor == null)
        {
            list.addAll( SourceModelManager.getManager().getAllModelIDs() );
        }
        else
        {
            Collection quads = null;
            if (externalPropertyName != null)
            {
                quads = SourceModelManager.getExternalModelProperties().findByProcessorAndProperty(modelProcessor, externalPropertyName);
            }
            else
            {
                quads = SourceModelManager.getExternalModelProperties().findByProcessor(modelProcessor);
            }
            // No quadruples found yields an empty list.
            if (quads == null)
            {
                // do nothing.
            }
            else
            {
                Iterator iter = quads.iterator();
                while (iter.hasNext())
                {
                    Quadruple item = (Quadruple) iter.next();
                    //deal with pattern
                    String modelID = item.getModelID();
                    // The pattern is applied first and the property value second; a null pattern
                    // or a null value accepts every model.
                    if (pattern == null || pattern.match(modelID))
                    {
                        //deal with match value, if not null
                        if (externalPropertyValue != null)
                        {
                            // The comparison is exact and case-sensitive, so a property value of
                            // "True" does not match "true".
                            if ( externalPropertyValue.equals(item.getPropertyValue()) )
                            {
                                list.add(modelID);
                            }
                        }
                        else
                            list.add(modelID);
                    }

                }
            }
        }
        // Sorted in natural String order, so the models are documented alphabetically by ID.
        Collections.sort(list);
        return list;
    }

    /**
     * Turns an iterator of model names into an iterator of WebApps by loading each one only when
     * next() is called; removal is not supported.
     */
    private static class LazyWebAppIterator implements Iterator
    {
        private Iterator namesIterator;
        LazyWebAppIterator(Iterator namesIterator)
        {
            this.namesIterator = namesIterator;
        }

        public boolean hasNext() { return namesIterator.hasNext(); }

        public Object next()
        {
            String modelName = (String)namesIterator.next();
            // Each call loads the WebApp again through WebAppUtils, and nothing is cached between
            // calls.
            return WebAppUtils.getWebApp(modelName, null);
        }

        public void remove() { throw new UnsupportedOperationException("remove"); }
    }

}
