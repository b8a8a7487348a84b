/*
 * Runs as an Ant task. execute loads the external model properties, parses the template
 * portlet.xml, then turns the path of every file of each nested fileset into a model id and adds a
 * portlet element for each portlet model, or for each model when includeNonPortletModels is set.
 * The finished document is written after all filesets. addPortlet builds the descriptor entries
 * and, along the way, writes the portlet's resource bundle and, when the model names one, its C2A
 * WSDL. An IOException anywhere ends the build as a BuildException.
 */
package example;

import com.valvatia.factory.model.ExternalModelProperties;
import com.valvatia.factory.model.Quadruple;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.anttasks.PortletXMLBase;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.types.FileSet;

/**
 * An example of the host's part: writes a JSR 168 portlet.xml with one portlet per portlet model
 * (a model whose PortletAdapter call left PortletModel=true in its external properties) of the
 * nested filesets, and beside it the C2A WSDL and the portlet's resource bundle.
 */
public class PortletXMLTask extends PortletXMLBase {

    /** The portal's portlet class that runs a model (named by the valvatia.model.name parameter). */
    protected String portletClass = null;

    /**
     * Ant calls this for a portletClass attribute; the value becomes every portlet's portlet-class
     * text.
     */
    public void setPortletClass(String s) {
        this.portletClass = s;
    }

    public void execute() {
        try {
            // first, as it sets valvatia.rootDirectory, which the XML parser's settings need
            ExternalModelProperties emp = getExternalModelProperties();
            // The template is parsed afresh on each run, and the portlets are appended to the
            // parsed document.
            IXml doc = getTemplateDocument();
            for (Iterator<FileSet> it = filesets.iterator(); it.hasNext();) {
                DirectoryScanner ds = it.next().getDirectoryScanner(getProject());
                String[] files = ds.getIncludedFiles();
                for (int i = 0; i < files.length; i++) {
                    // The included path is reduced to a model id, for example
                    // \samples\Weather.model gives samples/Weather.
                    String id = cleanUpModelName(files[i]);
                    Collection<Quadruple> quads = emp.findByModelID(id);
                    // PortletModel defaults to false, so a model without that property is skipped
                    // unless non-portlet models are included.
                    if ("true".equals(getProperty(quads, "PortletModel", "false")) || includeNonPortletModels) {
                        addPortlet(doc, id, quads);
                        log("portlet " + id);
                    }
                }
            }
            // Written only after every fileset is done; bundles and WSDL files that addPortlet
            // wrote during the loop stay even if a later step fails.
            writeOutputDocument(doc);
        } catch (IOException e) {
            throw new BuildException(e);
        }
    }

    protected void addPortlet(IXml doc, String id, Collection<Quadruple> quads) throws IOException {
        // The portlet name comes from PortletName, else from the model id (samples/Weather gives
        // Weather), and the title falls back to that name.
        String name = createPortletName(getProperty(quads, "PortletName", id));
        String title = getProperty(quads, "PortletTitle", name);
        IXml portlet = doc.addChildElement("portlet");
        // The id is derived from the model id, so samples/Weather becomes samples_Weather, plus an
        // underscore and the unique suffix when one is set.
        portlet.setAttribute("id", createUID(id));
        portlet.addChildWithText("portlet-name", name);
        portlet.addChildWithText("display-name", title);
        portlet.addChildWithText("portlet-class", portletClass);
        // The portal's portlet class finds the model to run through this init parameter; the
        // factory context parameter is added only when a context was set.
        addParam(portlet, "valvatia.model.name", id);
        if (factoryContext != null)
            addParam(portlet, CONTEXT, factoryContext);
        // An expiration-cache of 0 tells a JSR 168 portal not to cache the portlet's output.
        portlet.addChildWithText("expiration-cache", "0");
        IXml supports = portlet.addChildElement("supports");
        supports.addChildWithText("mime-type", "text/html");
        supports.addChildWithText("portlet-mode", "view");
        // View is always supported; edit is added when PortletModeEdit or PortletModeConfig is
        // true, and help when PortletModeHelp is; any value other than the exact text true counts
        // as false.
        if ("true".equals(getProperty(quads, "PortletModeEdit", null)) || "true".equals(getProperty(quads, "PortletModeConfig", null)))
            supports.addChildWithText("portlet-mode", "edit");
        if ("true".equals(getProperty(quads, "PortletModeHelp", null)))
            supports.addChildWithText("portlet-mode", "help");
        // Only one locale is declared: en, unless the model names another.
        portlet.addChildWithText("supported-locale", getProperty(quads, "PortletDefaultLocale", "en"));

        // the titles go to the portlet's resource bundle, with the C2A captions
        Properties props = new Properties();
        props.setProperty("javax.portlet.title", title);
        props.setProperty("javax.portlet.short-title", getProperty(quads, "PortletShortTitle", title));
        props.setProperty("javax.portlet.keywords", getProperty(quads, "PortletKeywords", ""));
        props.setProperty("javax.portlet.description", getProperty(quads, "PortletDescription", ""));
        // The C2A captions go into the same Properties, so they are written together with the
        // titles.
        addWsdlProperties(quads, props);
        String propertyFile = getPropertyFileName(id);
        // The bundle path comes from the model id, so samples\My Model.v2 gives
        // nls/samples/my_model_v2.properties, and the dotted name nls.samples.my_model_v2 goes
        // into the descriptor.
        writeResourceProperties(props, propertyFile);
        portlet.addChildWithText("resource-bundle", getBundleName(propertyFile));

        // The WSDL document is written only when the model has a C2AWSDLDocProperty.
        String wsdl = getProperty(quads, "C2AWSDLDocProperty", null);
        if (wsdl != null)
            writeC2AWSDLDoc(wsdl, id);
    }

    /**
     * Appends one init-param element holding name and value children to the portlet.
     */
    private void addParam(IXml portlet, String name, String value) {
        IXml param = portlet.addChildElement("init-param");
        param.addChildWithText("name", name);
        param.addChildWithText("value", value);
    }

    /**
     * Reads the template as UTF-8; getTemplateFile fails when the template is missing, and the
     * reader is closed even when parsing fails.
     */
    protected IXml getTemplateDocument() throws IOException {
        Reader in = new InputStreamReader(new FileInputStream(getTemplateFile()), "UTF-8");
        try {
            return XmlUtil.parseXml(in);
        } finally {
            in.close();
        }
    }
}
