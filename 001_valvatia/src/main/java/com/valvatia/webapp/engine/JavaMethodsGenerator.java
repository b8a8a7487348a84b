package com.valvatia.webapp.engine;

import com.valvatia.BSConfig;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.util.NameValuePair;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.StringTokenizer;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Generates Java source for methods, compiles it with javac, the JDT batch
 * compiler or an external compiler, and instantiates the resulting class.
 */

public class JavaMethodsGenerator extends MethodsGeneratorBase implements FilenameFilter {

	private static final String CLASSPATH = "-classpath";
	private static final String JAR_FILTER = ".jar";
	
	public static final String JAVAC = "javac";
	public static final String JDT = "JDT";
	
	private static final String GEN_JAVA = "genjava";
	private static final String OUTPUT_FILE_EXTENSION = ".java";
	private static final String COMPILER_JAR_NAME = "compiler";
	private static final String COMPILER_CLASSNAME = "sun.tools.javac.Main";
	private static final String COMPILER_DIRECTORY_PROPERTY = "com.valvatia.designer.compiler_directory";
	/**
	 * The settings are static and shared by every instance. resetStaticProperties clears this flag
	 * so the next constructor reads them again.
	 */
	private static boolean propertiesSet;
	private static String classPath;
	private static String compiler;
	private static String jarsDir;
	private static String jarsPath = "";
	/**
	 * By default no debug information is generated. DEBUG_PROPERTY replaces this value.
	 */
	private static String debug = "-g:none";
	
	private static Compiler compilerAdapter = null;
	
  protected static final String COMPILER_PROPERTY = "valvatia.methods.compiler";
  protected static final String CLASS_PATH_PROPERTY = "valvatia.methods.classPath";
  protected static final String JARS_DIR_PROPERTY = "valvatia.methods.jarsDir";
  protected static final String DEBUG_PROPERTY = "valvatia.methods.debug";
  
	/**
	 * Creates a generator using the configured compiler.
	 */
	public JavaMethodsGenerator() {
		this (null);
	}
  public JavaMethodsGenerator(String setCompiler) {
    // read the static settings if they have not been read yet,
    // and let an explicitly given compiler override the configured one
    if (!propertiesSet) {
      setStaticProperties(setCompiler);
    }
    // An explicit compiler is applied even when the settings were already read. Because the field
    // is static, this changes the compiler for all instances.
    if ((setCompiler != null))  {
      compiler = setCompiler;
    }
   }

	/**
	 * Compile the class file.
	 */
	   public void compile(boolean forceCompile) {
	       // if force compile is set, then just compile.
	       // otherwise, if the class needs to be compiled,
	       // then compile it.
	       if (!(forceCompile || needsSourceCompiled())) {
	           return;
	       }

	       // An adapter, when present, takes precedence over the compiler name. Only javac runs
	       // in-process; any other name is run as an external command.
	       try {
	           if (compilerAdapter != null) {
	               this.genericCompile();
	           } else if (compiler.equals(JAVAC)) {
	               this.javacCompile();
	           } else {
	               this.externalCompile();
	           }
	       } catch (MethodGeneratorException ex) {
	           // delete the class file
	           File classFile = getClassFile();
	           // The class file is removed after a failed compile, so needsSourceCompiled reports
	           // true next time and the outdated class is not reused.
	           if (classFile.exists()) {
	               classFile.delete();
	           }
	           throw ex;
	       }
	   }

	/**
	 * Instantiate the generated class
	 */
    public Object instantiate() {
      Object instance = null;

      try {
        // remove a previously loaded class of the same name from the
        // ClassLoader so that the newly compiled version is picked up
        String className = this.getClassName();
        ServiceClassLoader.removeClass(className);
        
	      // create ClassLoader and get the SelectionCriteria for the class we want
	      ClassLoader cl = new ServiceClassLoader();
	      // A fresh ServiceClassLoader is made for each call. newInstance needs an accessible
	      // no-argument constructor, and any failure is wrapped in MethodGeneratorException.
	      Class selectionClass = cl.loadClass(this.getClassName());

		      // instantiate the class
		      instance = selectionClass.newInstance();

        } catch (Exception e) {
	      	throw new MethodGeneratorException(e);
		  }

		  return instance;
    }
        
  /**
	 * <p>
	 * This method determines if the class file does not exist,
	 * or if the source file was modified after the class file was generated.
	 * </p>
	 * @return boolean
	 */
  public boolean needsSourceCompiled() {
    File sourceFile = getSourceFile();
    File classFile = getClassFile();

    // determine if class file doesn't exist
    if (!classFile.exists()) {
        return true;
    }

    // determine if source has been modified since class created
    if (sourceFile.lastModified() > classFile.lastModified()) {
        return true;
    }

    return false;
  }

  public File getClassFile() {
    String classFileName = getClassFileName();
    return new File(classFileName);
  }
	/**
	 * addMember
	 * @param name
	 * @param type
	 * @param modifier
	 */
    public void addMember(
        String name,
        String type,
        String modifier) {

		// Produces one indented field line, e.g. ("count", "int", "private") gives "    private
		// int count;\n".
		members.append("    ");    
		members.append(modifier);
		members.append(" ");      
		members.append(type);
		members.append(" ");      
		members.append(name);
		members.append(";\n");      
      
    }
	/**
	 * addMember
	 * @param member line of member stub code
	 */
    public void addMember(String member) {
	    // Appended verbatim, so the caller supplies indentation and the newline.
	    members.append(member);
    }
    
	// forces the static properties to be read again, so that a changed
	// compiler property is reevaluated before it is used
	public static void resetStaticProperties() {
		propertiesSet = false;
	}    
  /**
   * Create the class name using the packages and class name.
   * 
   * @return The class name.
   */
  protected String getClassName() {
    NameValuePair nameValuePair = getClassAndPackage(getFileName());
    String classPackage = (String) nameValuePair.getValue();
    String className;
    // An empty package gives the bare name. Otherwise, e.g. package "genjava.x" with name "Foo"
    // gives "genjava.x.Foo".
    if (!"".equals(classPackage)) {
      className =
        classPackage
          + "."
          + nameValuePair.getName();
    } else {
      className = nameValuePair.getName();
    }

    return className;
  }

  /** 
   * Set the class file name from the target directory, packages, and class name.
   * 
   * @return The class file name.
   */
  protected String getClassFileName() {
    StringBuffer classFileName = new StringBuffer();
    
    // E.g. "genjava.Foo" with target "/out" gives "/out/genjava/Foo.class" on Unix.
    String className = getClassName().replace('.', File.separatorChar);

    classFileName.append(targetDirectory);
    classFileName.append(File.separator);
    classFileName.append(className);
    classFileName.append(".class");
    
    return classFileName.toString();
  }


  /** 
   * Create the package declaration for the source file.
   * 
   * @return The source file declaration.
   */
  protected String getPackageName(String packageName) {

    // E.g. "a.b" gives "package a.b;\n".
    return
        new StringBuffer()
          .append("package ")
          .append(packageName)
          .append(";\n")
          .toString();		

    }
    
    /**
     * Builds the compiler classpath.  The classpaths can be separated by a ',', or a ';' and
     * the system path separator is used to seperate the classpath entries for the compiler
     * 
     */
 	protected String createClassPath(String classPath) {
		StringBuffer path = new StringBuffer();
		// Entries may be separated by ';' or ','. Empty entries are dropped, and no separator
		// trails the result, e.g. "a.jar;b.jar,c" gives "a.jar:b.jar:c" on Unix.
		StringTokenizer strTokenizer = new StringTokenizer(classPath, ";,");					
		while (strTokenizer.hasMoreTokens()) {	
			String pathName = strTokenizer.nextToken();
			path.append(pathName);
			if(strTokenizer.hasMoreTokens()) {
				path.append(File.pathSeparatorChar);
			}
		}
		return path.toString();
	}
	/**
	 * Finds all the jars in the given directories and returns
	 * their paths joined by the system path separator.
	 *
	 */
 	protected String createJarPath(String dirNames) {
		StringBuffer path = new StringBuffer();
		StringTokenizer strTokenizer = new StringTokenizer(dirNames, ";,");					
		while (strTokenizer.hasMoreTokens()) {	
			String dirName = strTokenizer.nextToken();
			File dir = new File(dirName);
			// listFiles returns null for a missing path or a non-directory, and that entry is
			// skipped. A separator follows every jar, so a non-empty result ends with one.
			File[] jars = dir.listFiles(this);
			if(jars != null) {
				for(int x = 0; x < jars.length; x++) {
					path.append(jars[x].getAbsolutePath());
					path.append(File.pathSeparatorChar);
				}
			}
		}
		return path.toString();
	}

	/**
	 * Accepts only .jar files.
	 *
	 */
	public boolean accept(File dir, String name) {
		// The match is case-sensitive, so names ending in ".JAR" are not accepted.
		return name.endsWith(JAR_FILTER);
	}

    /**
     * Reads the generator settings from the configuration and selects the compiler.
     */
	  protected synchronized void setStaticProperties(String setCompiler) {
	    synchronized (JavaMethodsGenerator.class) {
	    // Repeats the constructor's check, this time under the class lock.
	    if (propertiesSet) {
	      return;
	    }
        super.setStaticProperties(setCompiler);

	    jarsDir = BSConfig.getProperty(JARS_DIR_PROPERTY);
	    if (jarsDir != null && jarsDir.length() > 0) {
	      jarsPath = createJarPath(jarsDir);
	    }
	    String path = BSConfig.getProperty(CLASS_PATH_PROPERTY);
	    if (path != null && path.length() > 0) {
	      path = createClassPath(path);
	    }
	    
	    // When no class path is configured, or it is empty, the JVM class path and the web app's
	    // classes folder (<root directory>/classes) are used.
	    if (path == null || path.length() == 0) {
	    	// default
	      path = System.getProperty("java.class.path") + File.pathSeparator + BSConfig.getHomedir() + File.separator + "classes";
	    }
	    
	    // Order of the class path: configured path or the JVM class path and the classes folder,
	    // then the jars found, then the target directory.
	    if (jarsPath != null && jarsPath.length() > 0) {
	      path = path + File.pathSeparator + jarsPath;
	    }
	    
	    if ((targetDirectory != null) && (targetDirectory.length() > 0)) {
	      path = path + File.pathSeparator + targetDirectory;
      }
	    classPath = path;
	    	    
	    packagePrefix = BSConfig.getProperty("valvatia.methods.packagePrefix", GEN_JAVA);

      
      if ((setCompiler != null) )  {
        compiler = setCompiler;
      } else {
        compiler = BSConfig.getProperty(COMPILER_PROPERTY, JAVAC);
      }
      
	    outputFileExtension = OUTPUT_FILE_EXTENSION;

	    debug = BSConfig.getProperty(DEBUG_PROPERTY, debug);

	    // Any other compiler name is run as an external command and needs no in-process compiler.
	    if (!JAVAC.equals(compiler) && !JDT.equals(compiler)) {
	    	return;
	    }
	    // look for the JDK's compiler
	    try {
	    	// Checks whether javax.tools has a system compiler (a JDK has one, a JRE none). If it
	    	// has and javac is chosen, compilerAdapter stays null and compile() uses javacCompile.
	    	// Any Throwable falls through to the adapter lookup.
	    	Object systemCompiler = JAVAC.equals(compiler) ? ToolProvider.getSystemJavaCompiler() : null;
	    	if (systemCompiler != null) {
	    		// we've successfully built a javac compiler
	    		return;
	    	} 
	    } catch (Throwable toolsNotOnClasspath) {
      }
  		try {
  			String compilerDirectory = System.getProperty(COMPILER_DIRECTORY_PROPERTY);
  			boolean foundCompiler = false;
  			// JDT never tries the compiler jar. javac tries it only when the compiler directory
  			// system property is set, and falls back to the JDT adapter when no jar is found
  			// there.
  			if (!JDT.equals(compiler) && compilerDirectory != null) {
  				foundCompiler = buildJavacCompilerAdapter(compilerDirectory);
  			}
  			if (!foundCompiler) {
  				buildJDTCompilerAdapter();
  			}
  		} catch (Throwable t) {
  			throw new MethodGeneratorException(t, Messages.getString("JavaMethodsGenerator.0")); //$NON-NLS-1$
  		}
  		propertiesSet = true;
  		}
  }
      
  private boolean buildJavacCompilerAdapter(String compilerDirectory) throws Exception {
		// add the java minor version to the jar name, eg compiler4.jar for 1.4.1
		String javaVersion = System.getProperty("java.version");
		String compilerJarName = COMPILER_JAR_NAME;
		int firstDot;
		// The digit after the first dot picks the jar, e.g. "1.4.1" gives "compiler4.jar". A
		// version with no dot, or one starting with a dot, gives "compiler3.jar". A version ending
		// in its first dot, e.g. "1.", throws StringIndexOutOfBoundsException, which the caller's
		// Throwable handler wraps.
		if (javaVersion != null && (firstDot = javaVersion.indexOf('.')) > 0) {
			compilerJarName += javaVersion.charAt(firstDot + 1);
		} else {
			// default to version 3
			compilerJarName += "3";
		}
		compilerJarName += ".jar";
		
		compilerJarName = compilerDirectory + File.separator + compilerJarName;
		File compilerFile = new File(compilerJarName);
		if (!compilerFile.exists()) {
			return false;
		}	
		
		// A separate loader makes the compiler class come from the jar, even if another copy is on
		// the class path.
		URLClassLoader loader = new URLClassLoader(new URL[] {compilerFile.toURL()});
		Class compilerClass = loader.loadClass(COMPILER_CLASSNAME);
		compilerAdapter = new JavacCompiler(compilerClass);
		return true;
  }
  
  private void buildJDTCompilerAdapter() throws Exception
  {
		compilerAdapter = new JDTCompiler();
  }
  
  interface Compiler {
    /**
     * Compile source code.
     * 
     * @param out
     * @param classPath
     * @param debugOptions
     * @param targetDirectory
     * @param sourcePathName
     * @return <code>true</code> if the compile was successful
     */
    boolean compile(OutputStream out,
			String classPath,
			String debugOptions,
			String targetDirectory,
			String sourcePathName) throws Exception;
  }
  
  public class JavacCompiler implements Compiler {
    Constructor compilerConstructor;
    Method compileMethod;
    
    
    public JavacCompiler(Class compilerClass) throws Exception {
      // sun.tools.javac.Main(OutputStream out, String program)
	  compilerConstructor = compilerClass.getConstructor(
		  outputStreamClass == null ? (outputStreamClass = classForName("java.io.OutputStream")) : outputStreamClass, 
          stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
			// The first public method named "compile" is taken whatever its parameters. It is
			// invoked with a single String[] argument.
			Method[] methods = compilerClass.getMethods();
			compileMethod = null;
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals("compile")) {
					compileMethod = methods[i];
					break;
				}
			}
    }
    
    public boolean compile(OutputStream out,
	    		String classPath,
	    		String debugOptions,
	    		String targetDirectory,
	    		String sourcePathName) throws Exception {
		
 		String[] args = {
							CLASSPATH, 
							classPath, 
							JavaMethodsGenerator.debug,
							"-d", 
							targetDirectory, 
							sourcePathName};
      // A new compiler object is created for each call and writes its messages to out.
      Object compilerObject = compilerConstructor.newInstance(out, JAVAC);
      Object rv = compileMethod.invoke(compilerObject, new Object[]{args});
      boolean compiled;
      // A null or non-Boolean result counts as a failed compile.
      if (rv == null) {
      	compiled = false;
      } else if (rv instanceof Boolean) {
        compiled = ((Boolean) rv).booleanValue();
      } else {
      	compiled = false;
      }
      
      return compiled;
    }
  }

  public static class JDTCompiler implements Compiler {
    
    private static String compilerClass = "org.eclipse.jdt.internal.compiler.batch.Main";
  	private Constructor batchCompilerConstructor;
  	private Method compileMethod;

	public JDTCompiler() throws Exception {
     	Class c = Class.forName(compilerClass);
    	
    	batchCompilerConstructor = c.getConstructor(
    			// public Main(PrintWriter outWriter, PrintWriter errWriter, boolean systemExitWhenFinished)
						printWriterClass == null ? (printWriterClass = classForName("java.io.PrintWriter")) : printWriterClass,
						printWriterClass == null ? (printWriterClass = classForName("java.io.PrintWriter")) : printWriterClass,
						Boolean.TYPE);
    	
    	compileMethod = c.getMethod("compile", 
    			// public boolean compile(String[] argv)
    			stringArrayClass == null ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass);
    }

	public boolean compile(OutputStream out, String classPath,String debugOptions, String targetDirectory,String sourcePath) throws Exception {
		Class.forName(compilerClass);
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(out));
		
		Object[] ctorArgs = new Object[] {pw, pw, new Boolean(false)};
		
		Object batchCompilerInstance = batchCompilerConstructor.newInstance(ctorArgs);
		// The lib directory under the home directory is appended to the class path. -nowarn keeps
		// warnings out of the output, which becomes the error message on failure.
		String[] argv = new String[] { 
			CLASSPATH, 
			classPath + System.getProperty("path.separator") + BSConfig.getHomedirCanonical() + "/lib",
			JavaMethodsGenerator.debug, 
			"-nowarn",
			"-d",
			targetDirectory,
			sourcePath
		};

		Object result = compileMethod.invoke(batchCompilerInstance, new Object[] {argv});
		return ((Boolean)result).booleanValue();
	} 
  }
  
	protected void genericCompile() {
		
		boolean compiled = true;
		OutputStream output = new ByteArrayOutputStream();
		try {
	    File file = getSourceFile();
			compiled = compilerAdapter.compile(output, classPath, debug, targetDirectory, file.getAbsolutePath());
		} catch (Exception ex) {
			throw new MethodGeneratorException(ex);
		}
		if (compiled == false) {
			// A failure reported by the compiler is flagged as a compiler error, unlike an
			// exception thrown while invoking it.
			throw new MethodGeneratorException(output.toString(), true);
		}
	}
  
	protected void javacCompile() {
		boolean compiled = true;
		OutputStream output = new ByteArrayOutputStream();
		try {
	    File file = getSourceFile();
	
	      // compile
	    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
 		String[] args = {
							CLASSPATH, 
							classPath, 
							JavaMethodsGenerator.debug,
							"-d", 
							targetDirectory, 
							file.getAbsolutePath()};
			compiled = javac.run(null, output, output, args) == 0;
		} catch (Exception ex) {
			throw new MethodGeneratorException(ex);
		}
		if (compiled == false) {
			throw new MethodGeneratorException(output.toString(), true);
		}
	}

	/**
	 * The compiler runs in the source file's directory with only the file name as argument. A null
	 * environment inherits this process's environment. A non-zero exit code counts as a compile
	 * error carrying the collected output.
	 */
	protected void externalCompile() {
	  int exitVal = 0;
	  StringBuffer output = new StringBuffer();
	  try {
	    File file = getSourceFile();
	
	      // compile
	    Process proc = Runtime.getRuntime().exec(
	        new String[] {
	          compiler,
	          CLASSPATH,
	          classPath + System.getProperty("path.separator") + BSConfig.getHomedirCanonical() + "/lib",
	          debug,
	          "-d",
	          targetDirectory,
	          file.getName()
	        },
	        null,   
	        file.getParentFile()
	    );

	    // Both streams are drained on their own threads so the process cannot block on a full
	    // pipe. Lines from both are interleaved in one StringBuffer.
	    OutputStreamReader osrError = new OutputStreamReader(proc.getErrorStream(), output);
	    OutputStreamReader osrInput = new OutputStreamReader(proc.getInputStream(), output);
	    osrError.start();
      osrInput.start();
	    exitVal = proc.waitFor();
	    osrError.join();
	    osrInput.join();
	  } catch (Exception ex) {
	  	throw new MethodGeneratorException(ex);
	  }
	
	  if (exitVal != 0) {
		  throw new MethodGeneratorException(output.toString(), true);
	  }
	}
  
	/**
	 * Turns the checked ClassNotFoundException into an Error, so the cached Class fields below can
	 * be filled inline.
	 */
	static Class classForName(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
	}

  static Class outputStreamClass;
  static Class stringClass;
  static Class printWriterClass;
  static Class stringArrayClass;
  
  /**
   * Class for reading compiler output.
   */
  static class OutputStreamReader extends Thread {
    InputStream inputStream;
    StringBuffer output;
    
    /**
     * @param inputStream
     * @param output
     */
    OutputStreamReader(InputStream inputStream, StringBuffer output) {
    	this.inputStream = inputStream;
    	this.output = output;
    }
    
    public void run() { 
      try {
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader br = new BufferedReader(inputStreamReader);
        String line = null;
        // Line terminators are normalized to "\n".
        while ((line=br.readLine()) != null) {
            output.append(line);
            output.append("\n");
        }
      } catch (IOException ex) {
        // This is thrown on the reader thread, not in the thread waiting for the compiler.
        throw new RuntimeException(ex.getMessage());
      }
    }
  }
}
