package com.valvatia.util.anttasks;

import com.valvatia.BSConfig;
import com.valvatia.factory.model.ExternalModelProperties;
import com.valvatia.factory.model.Quadruple;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.factory.model.implementation.MultiPathExternalModelPropertiesStorage;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.apache.tools.ant.taskdefs.MatchingTask;
import org.apache.tools.ant.types.FileSet;

/**
 * Base class for custom Ant tasks that generate a portlet XML file. A template
 * file supplies the static parts of the document; the generated output is
 * written to a separate output file.
 */
public abstract class PortletXMLBase extends MatchingTask {

    protected boolean includeNonPortletModels = false;

    /**
     * The base directory where user models are stored (contains the models dir,
     * etc.)
     */
    protected String rootDirectory = null;

    /**
     * The target base directory where user models are stored (contains the
     * models dir, etc.)
     */
    protected String targetRootDirectory = null;

    /**
     * The factory context to be used (optional).
     */
    protected String factoryContext = null;

    /**
     * The template file. If omitted, "portlet_base.xml" in the project base
     * directory will be used.
     */
    protected File templateFile = null;

    /**
     * The name of the output file. If omitted, "portlet.xml" will be used. The output
     * file MUST NOT be the same as the template file.
     */
    protected File outputFile = null;

    /** This is the properties file extension */
    protected final static String PROPERTIES_EXTENSION = ".properties";

    /**
     * Optional suffix appended to generated ids to keep them unique.
     */
    protected String uniqueSuffix = null;

    /**
     * Set to true if non-portlet models are to be included. The default is false.
     * 
     * @param b
     *            boolean indicating whether or not non-portlet models are to be
     *            included.
     */
    public void setIncludeNonPortletModels(boolean b) {
        this.includeNonPortletModels = b;
    }

    /**
     * Set the root directory where user models are stored (this directory will
     * contain the models directory).
     * 
     * @param root
     *            the root directory of directory where models are stored
     */
    public void setRootDirectory(String root) {
        this.rootDirectory = root;
    }

    /**
     * Set the root directory where user models are stored in the production
     * environment (this directory will contain the models directory). This is
     * optional.
     * 
     * @param root
     *            the root directory of directory where models are stored
     */
    public void setTargetRootDirectory(String root) {
        this.targetRootDirectory = root;
    }

    /**
     * Set the factory context where user models are stored.
     */
    public void setFactoryContext(String context) {
        this.factoryContext = context;
    }

    /**
     * Set the template file. If not provided, "portlet_base.xml" in the project
     * base directory will be used.
     */
    public void setTemplateFile(File name) {
        this.templateFile = name;
    }

    /**
     * Set the name of the output file. If not provided, the default name of
     * "portlet.xml" will be used.
     */
    public void setOutputFile(File name) {
        this.outputFile = name;
    }

    /**
     * Set the unique suffix that will be applied to make this portlet unique.
     * This is ignored if empty.
     */
    public void setUniqueSuffix(String s) {
        if ((s != null) && (s.length() > 0)) {
            this.uniqueSuffix = s.replace(' ', '_');
        }
    }

    public abstract void execute();

    public void addFileset(FileSet set) {
        filesets.addElement(set);
    }

    /**
     * Retrieves the value for a quadruple.
     * 
     * @param quads
     *            Collection of quadruples
     * @param propertyName
     *            Property to retrieve.
     * @return Retrieved value or, the default if not found or, the passed in
     *         default value if none found.
     */
    protected String getProperty(Collection<Quadruple> quads, String propertyName, String defValue) {
        String result = defValue;

        if (quads != null) {
            for (Iterator<Quadruple> it = quads.iterator(); it.hasNext();) {
                Quadruple q = it.next();
                if (q.getPropertyName().equals(propertyName)) {
                    String value = q.getPropertyValue();
                    if (value != null && value.length() > 0) {
                        result = value;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Cleans up the model name and strips the model file extension.
     * 
     * @param modelName
     *            Model name to process.
     * @return The cleaned up, modified name.
     */
    protected String cleanUpModelName(String modelName) {
        String modelFileName = SourceModelManager.cleanUpModelID(modelName);
        if (modelFileName.endsWith(modelExt)) {
            modelFileName = modelFileName.substring(0, modelFileName.length() - modelExt.length());
        }
        return modelFileName;
    }

    /**
     * Ensures that the root directory system property is set and then returns
     * a model manager.
     * 
     * @return model manager.
     */
    protected SourceModelManager getModelManager() {
        if (rootDirectory != null) {
            if (System.getProperty(ROOT_DIR) == null)
                System.setProperty(ROOT_DIR, rootDirectory);
            BSConfig.getHomedir();

            return SourceModelManager.getManager();
        } else {
            throw new RuntimeException(StringUtil.printf(Messages.getString("PortletXMLBase.Missing_property"), //$NON-NLS-1$
                ROOT_DIR));
        }
    }

    /**
     * @see com.valvatia.factory.model.ExternalModelProperties
     */
    protected ExternalModelProperties getExternalModelProperties() {
        getModelManager();
        Object emp = SourceModelManager.getExternalModelProperties();
        if (emp instanceof MultiPathExternalModelPropertiesStorage) {
            MultiPathExternalModelPropertiesStorage mpempss = (MultiPathExternalModelPropertiesStorage) emp;
            emp = mpempss.getManagerForPath(rootDirectory + "/models");
        }

        return (ExternalModelProperties) emp;
    }

    /**
     * Gets the template file that this task will process. If none was set,
     * "portlet_base.xml" in the project base directory is used.
     * 
     * @returns the template file
     */
    protected File getTemplateFile() {
        if (this.templateFile == null) {
            String base = getOwningTarget().getProject().getBaseDir().getAbsolutePath();
            String filename = base + File.separator + DEFAULT_TEMPLATE_FILE;
            this.templateFile = new File(filename);
        }

        if (!this.templateFile.exists()) {
            throw new RuntimeException(StringUtil.printf(Messages.getString("PortletXMLBase._Does_not_exist"), //$NON-NLS-1$
                this.templateFile.getAbsolutePath()));
        }

        return this.templateFile;
    }

    /**
     * Gets the ouput file that this task will write to. This file is identified by
     * the property outputFile or is the default "portlet.xml" in the project base
     * directory. The output file name MUST not be the same as the template file
     * name.
     * 
     * @returns the output file
     */
    protected File getOutputFile() {
        if (this.outputFile == null) {
            String base = getOwningTarget().getProject().getBaseDir().getAbsolutePath();
            String filename = base + File.separator + DEFAULT_OUTPUT_FILE;
            this.outputFile = new File(filename);
        }

        // check to ensure that template is not the same as output -- would taint
        // template
        String templateName = getTemplateFile().getAbsolutePath();

        if (templateName.equals(this.outputFile.getAbsolutePath())) {
            throw new RuntimeException(StringUtil.printf(Messages.getString("PortletXMLBase.Error_The_output_file_cannot_be_the_same_as_the_template_file"), //$NON-NLS-1$
                this.outputFile.getAbsolutePath()));
        }

        return this.outputFile;
    }

    /**
     * Create an appropriate portlet name.
     * 
     * @param id
     *            model id
     */
    protected String createPortletName(String id) {
        // use the part of the id after the last '/'
        String portletName = id;
        int index = id.lastIndexOf("/");
        if (index != -1) {
            portletName = id.substring(index + 1);
        }

        return portletName;
    }

    /**
     * Get the template document.
     * 
     * @returns IXml representation of the template doc
     */
    protected abstract IXml getTemplateDocument() throws IOException;

    /**
     * Write the output document to the output file.
     * 
     * @param doc
     *            the document to write
     */
    protected void writeOutputDocument(IXml doc) throws IOException {
        File out = getOutputFile();

        // check existence of directory and create if necessary
        File parentDir = out.getParentFile();
        if (parentDir.exists() == false) {
            parentDir.mkdirs();
        }

        // write the document
        XmlUtil.write(doc, out, true, "AUTOMATICALLY GENERATED DEPLOYMENT DESCRIPTOR - DO NOT EDIT");
    }

    /**
     * Write the C2A WSDL doc to wsdl/&lt;modelId&gt;.wsdl next to the root
     * directory.
     */
    protected void writeC2AWSDLDoc(String wsdlData, String modelId) throws IOException {
        
        File rd = new File(rootDirectory).getParentFile();
        File out = new File(rd, "wsdl" +File.separator + modelId + ".wsdl");

        // check existence of directory and create if necessary
        File parentDir = out.getParentFile();
        if (parentDir != null && parentDir.exists() == false) {
            parentDir.mkdirs();
        }

        // open the file
        FileOutputStream outputStream = null;
        OutputStreamWriter writer = null;
        try {
            outputStream = new FileOutputStream(out);
            

            // create the writer
            writer = new OutputStreamWriter(outputStream, "UTF-8");
            
            // write the body
            writer.write(wsdlData);

        } finally {
            if (writer != null) {
                writer.flush();
                writer.close();
            }
        }
    }
    
    /**
     * Adds the key/value pairs of the WSDL resource property to the given
     * properties.
     * @param quads
     * @param props
     */
    protected void addWsdlProperties(Collection<Quadruple> quads, Properties props)
    {
    	String required = this.getProperty(quads, "WSDLResourceProperty", null);
    	if (required != null) {
            try {
                IXml required2 = XmlUtil.parseXml(required);
                required2 = required2.getFirstChildElement();
                while (required2 != null) {
                    String key = required2.getText("Key");
                    String value = required2.getText("Value");
                    props.put(key, value);
                    
                    required2 = required2.getNextSiblingElement();
                }
            } catch (IOException ex) {
                throw new WrappedException(ex);
            }

        }
    }

	protected String getPropertyFileName(String model, boolean includeSuffix)
	{
		String result = model.replace(' ', '_');
		result = result.replace('.', '_');
		result = result.replace('\\', '/');
		result = StringUtil.strcat("nls", "/", result).toLowerCase();
		if(includeSuffix)
		{
			result = StringUtil.strcat(result, ".properties");
		}
		return result;
	}
	
	protected String getPropertyFileName(String model)
	{
		return getPropertyFileName(model, true);
	}

	protected String getBundleName(String propertyFile)
	{
		String bundleName = propertyFile.replace('/', '.');
		if(bundleName.endsWith(".properties"))
		{
			bundleName = bundleName.substring(0, bundleName.length() - ".properties".length());
		}
		return bundleName;
	}
	
	/**
	 * Writes the properties to the given file below the classes directory of
	 * the root directory.
	 * @param props
	 * @param filename
	 */
	protected void writeResourceProperties(Properties props, String filename)
	{
		String classesDir = StringUtil.strcat(this.rootDirectory, File.separator, "classes");
		File f = new File(classesDir, filename);
		write(f, props);
	}

	protected static void write(File f, Properties p) {
		BufferedOutputStream bos = null;

		try {
			File parentDir = f.getParentFile();
			if (parentDir.exists() == false) {
				parentDir.mkdirs();
			}

			bos = new BufferedOutputStream(new FileOutputStream(f));
			p.store(bos, Messages.getString("PortletXMLBase.0")); //$NON-NLS-1$
		} catch (Throwable t) {
			throw new WrappedException(t);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}
	}

    protected String createUID(String id) {
        // the id came in as a full path model id
        String new_uid = id.replace('/', '_').replace('\\', '_').replace(' ', '_');
        if (uniqueSuffix != null) {
            new_uid = new_uid + "_" + uniqueSuffix;
        }
        return new_uid;

    }

    protected static final String modelExt = ".model";

    protected Vector<FileSet> filesets = new Vector<FileSet>();

    protected final static String ROOT_DIR = "valvatia.rootDirectory";
    protected final static String CONTEXT = "valvatia.context";
    protected String DEFAULT_TEMPLATE_FILE = "portlet_base.xml";
    public String DEFAULT_OUTPUT_FILE = "portlet.xml";

}
