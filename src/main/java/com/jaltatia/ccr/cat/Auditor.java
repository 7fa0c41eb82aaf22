/*
 * Builds and runs one audit session. main reads the run mode from AuditorConstants and turns the
 * arguments into an Input source, a spec name or a map of command-line settings. It then registers
 * subscribers: the console, a result file, and an RPM dependency file on Linux. Next it validates
 * the spec into a node that initialises ComponentRank, ComponentFactory and the TopMenu, and loops
 * over menus until the chain ends. Each constructor call makes the new Auditor the shared
 * Controller instance, so events sent through Controller reach the listeners added here, and
 * publish and flush run before Input is closed.
 */
package com.jaltatia.ccr.cat;

import com.jaltatia.ccr.cat.component.ComponentFactory;
import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.menu.Menu;
import com.jaltatia.ccr.cat.menu.TopMenu;
import com.jaltatia.ccr.cat.subscriber.FileSubscriber;
import com.jaltatia.ccr.cat.subscriber.RPMDepSubscriber;
import com.jaltatia.ccr.cat.subscriber.TextSubscriber;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class is responsible for auditing all the installed components specified.
 *
 */
public class Auditor extends Controller {
    //Private class var's
    private static Logger log = Logger.getLogger(Auditor.class);
    
    /**
     * Schema location found by the constructor; validate checks the spec against it and main
     * passes it to ComponentRank.init.
     */
    private URL schemaURL;
    /**
     * Opened by the constructor and read by validate when it parses the spec.
     */
    private InputStream specStream;
    /**
     * Lazily built instance returned by instance(String); it is kept apart from
     * Controller.instance, which every constructor call overwrites.
     */
    private static Auditor inst = null;
    /**
     * In "cmd" mode main fills this with keys such as ComponentName, RequiredValue, Criteria and
     * the database settings, and each main call replaces it with a new map.
     */
    public static Map<String, String> commandLineArgs = null;
    /**
     * The spec name is a base name, so new Auditor("spec") looks for spec.xsd and spec.xml in the
     * working directory before falling back to the classpath.
     */
    public Auditor(String spec){
        Auditor.instance = this;
        schemaURL = getSchema(spec);
        specStream = getSpec(spec);
    }

    /**
     * Appends ".xml" and returns a stream on that file when it exists; otherwise, or when opening
     * it fails, it returns the classpath resource "spec.xml", and null if that is absent too.
     */
    public static InputStream getSpec(String specFile){
    	specFile+=".xml";
        if( new File(specFile).exists() ){
            try {
                return new FileInputStream(specFile);
            } catch (FileNotFoundException e) {
                log.error("error, open " + specFile);
            }
        }
        
        return Auditor.class.getClassLoader().getResourceAsStream("spec.xml");
    }

    /**
     * Same lookup as getSpec but with ".xsd", falling back to the classpath resource "spec.xsd".
     */
    public static final URL getSchema(String specFile){
    	specFile+=".xsd";
        File file = new File(specFile);
        if( file.exists() ){
            try {
                return file.toURL();
            } catch (MalformedURLException e) {
                log.error("error, creating URL, file://" + specFile);
            }
        }
        
        return Auditor.class.getClassLoader().getResource("spec.xsd");
    }

   //Exit status used when the audit cannot be started.
    static final int AUDIT_FAILED = 1;
    
  /**
   * Arguments depend on the mode: unattended takes an input file and a spec name, interactive
   * takes a spec name or the locale string, and cmd takes a component name, required value,
   * criteria and optional extra data. Returns 0 when the file subscriber reports a pass and -1
   * otherwise, and exits with AUDIT_FAILED when a named component class cannot be resolved.
   */
  public static int main(List<String> arguments){

	  boolean specGiven=false;
	  Auditor cat = null;
	  try
	  {
	    	// Adds a jar from the directory named by an environment variable to the system class
	    	// loader; when the variable is unset the path becomes "null" plus the jar name, the
	    	// file check fails and the empty catch lets the run go on without the jar.
	    	String oracleClientJar =  System.getenv("ORACLE_CLIENT_LIB");
		    oracleClientJar = oracleClientJar + File.separator + "ojdbc14.jar";
	    	
		  File file = new File(oracleClientJar);
		  if(!file.exists())
		  throw new Exception();
				      
		   URL url = file.toURL();
		   
		   URLClassLoader urlClassLoader = (URLClassLoader)ClassLoader.getSystemClassLoader();
		   URL[] urls = urlClassLoader.getURLs();
		   boolean isURLAdded = false;
		   
		   // The case-insensitive URL comparison stops the same jar from being added again when
		   // main runs more than once in one JVM.
		   for( int i = 0; i < urls.length; i++) {
		   	if (urls[i].toString().equalsIgnoreCase( url.toString() )) {
		   		isURLAdded = true;
		   		break;
		   	}
		   }
		   
		   if( isURLAdded == false ) {
		   	 Class<URLClassLoader> clazz= URLClassLoader.class;
		   	 // addURL is protected on URLClassLoader, so it is reached by reflection and made
		   	 // accessible before invoking.
		   	 Method method = clazz.getDeclaredMethod("addURL", new Class[] { URL.class });
		   	 method.setAccessible(true);
		   	 method.invoke( urlClassLoader, new Object[] { url});
		   }

        } catch(Exception e)
        {
        
        }  
	  // The mode must be set in AuditorConstants before main runs, because it is dereferenced here
	  // without a null check.
	  String runMode=AuditorConstants.instance.getMODE();
	  String groupName=null;
	  
      if(runMode.equals("unattended"))
      {
    	  groupName=AuditorConstants.instance.getGROUP();    		  
    	  // The first argument becomes the Input source; Input is a singleton, so whichever call
    	  // creates it first fixes the source for the whole run.
    	  Input.instance(arguments.get(0));
    	  // The second argument is the spec base name; building the Auditor here sets specGiven so
    	  // the default "spec" Auditor is not built later.
    	  if(arguments.get(1)!=null)
    	  {
    		  cat = new Auditor(arguments.get(1));
    		  specGiven=true;
    	  }
      }
      commandLineArgs = new HashMap<String,String>();
      String componentName=null;
	  String required=null;
	  String criteria=null;
      
      // cmd layout: index 0 component name, 1 required value, 2 criteria; from four arguments on,
      // index 3 is also stored as ComponentData.
      if (runMode.equals("cmd") && (arguments != null)
    		  && (arguments.size() >= 3))
      {
    	  componentName=arguments.get(0);
    	  required= arguments.get(1);
    	  criteria= arguments.get(2);
    	  
    	  commandLineArgs.put("ComponentName", componentName);
    	  commandLineArgs.put("RequiredValue", required);
    	  commandLineArgs.put("Criteria", criteria);
      }
      if (runMode.equals("cmd") && (arguments != null) 
    		  && (arguments.size() >= 4)) {
    	  commandLineArgs.put("ComponentData", arguments.get(3));
    	  
      }
      // Database settings apply only to components whose names start with "DB"; index 3 is then
      // stored under both ComponentData and Database. For example, 12 arguments for "DBSize" fill
      // everything through DatabaseSystemPassword, and only exactly 13 adds TableSpaceName.
      if (runMode.equals("cmd") && (arguments != null) && 
    		  (arguments.size() >= 10) && (componentName.startsWith("DB"))) {
    	  commandLineArgs.put("Database", arguments.get(3));
    	  commandLineArgs.put("DatabaseUser", arguments.get(4));
    	  commandLineArgs.put("DatabasePassword", arguments.get(5));
    	  commandLineArgs.put("DatabaseType", arguments.get(6));       	  
    	  commandLineArgs.put("DatabaseHost", arguments.get(7));
    	  commandLineArgs.put("DatabasePort", arguments.get(8));    	  
    	  commandLineArgs.put("DatabaseServiceName", arguments.get(9));
    	  
      }
      if(runMode.equals("cmd") && (arguments != null)
		  && (arguments.size() >= 12) && (componentName.startsWith("DB"))) {
		  commandLineArgs.put("DatabaseSystemUser", arguments.get(10));
		  commandLineArgs.put("DatabaseSystemPassword", arguments.get(11));
      }
      if(runMode.equals("cmd") && (arguments != null)
	  		  && (arguments.size() == 13) && (componentName.startsWith("DB"))) {
	  		  commandLineArgs.put("TableSpaceName", arguments.get(12));
	  }
          
	  //initialise messages bundle
	  Locale locale = AuditorConstants.instance.getLOCALE();
	  // The message factory must exist before the interactive branch below, which compares the
	  // first argument with its locale string.
	  ComponentFactory.messageResourceFactory = MessageResourceFactory.getInstance(locale != null ? locale :Locale.getDefault());

      // Removes leftover ".ser" files from the working directory before this run starts.
      clear();
      if(runMode.equals("interactive"))
      {
    	  // In interactive mode a null first argument, or one equal to the locale string such as
    	  // "en_US", selects the default spec "spec"; any other value names the spec.
    	  if(arguments.get(0) == null || arguments.get(0).equals(ComponentFactory.messageResourceFactory.getLocale().toString())){
    		  cat = new Auditor("spec");
    	  }
    	  else{
    		  cat = new Auditor(arguments.get(0));
    	  }
    	 
      }
      else if(!specGiven)cat = new Auditor("spec");
      cat.addListener(new TextSubscriber());
      
      // Existing audit_result files in the working directory; only the append branch uses them.
      File []files=new File(".").listFiles(new FilenameFilter (){
          public boolean accept(File dir, String name) {
          return name.startsWith("audit_result");
          }});
      
      FileSubscriber fileSubscriber=null;
      String auditFile=null;
      int index=0;
      
      // Timestamped result names follow this pattern: two-digit month, day, four-digit year and
      // hour, then a dot and minutes, between "audit_result" and ".txt".
      DateFormat dateFormat = new SimpleDateFormat("MMddyyyyHH.mm");
      Date date = new Date();
      
	  // Result file priority: an explicitly provided RESULT_FILE, then appending to the newest
	  // audit_result file when APPEND is set, else a new timestamped file. Both branches for the
	  // provided file build the same subscriber, whether or not the file exists.
	  if(AuditorConstants.instance.RESULT_FILE_PROVIDED)
	  {		  
		  if(new File(AuditorConstants.instance.RESULT_FILE).exists())
		  {
			  fileSubscriber = new FileSubscriber(AuditorConstants.instance.RESULT_FILE);
			  cat.addListener(fileSubscriber);
		  }
		  else
		  {
			  auditFile=AuditorConstants.instance.RESULT_FILE;
			  fileSubscriber = new FileSubscriber(auditFile);
			  cat.addListener(fileSubscriber);
		  }
	  }
	  else if(AuditorConstants.instance.APPEND)
      {
    	  
    	  if( files.length > 0 ) 
    	  {
    	      // Keeps the index of the most recently modified file, and a tie keeps the earlier
    	      // one; for lastModified values 100, 300, 300 the index ends at 1.
    	      long max=files[0].lastModified();
    	      
    	      
    	      for(int i=1;i<files.length;i++)
    	          if(files[i].lastModified()>max) {
    	              max=files[i].lastModified();
    	              index=i;
    	          }
    	  }
    	  
    	  // With no earlier audit_result file, append mode falls back to a new timestamped name.
    	  auditFile=files.length>0?files[index].getName():"audit_result"+dateFormat.format(date)+".txt";
          fileSubscriber = new FileSubscriber(auditFile);
          cat.addListener(fileSubscriber);
      }
      else {
    	   auditFile="audit_result"+dateFormat.format(date)+".txt";
           fileSubscriber = new FileSubscriber(auditFile);
           cat.addListener(fileSubscriber);
      }
      
        // Only an os.name of exactly "Linux" adds the RPM dependency subscriber writing
        // rpmDependency.out.
        if(System.getProperty("os.name").equals("Linux"))
        {
            cat.addListener(new RPMDepSubscriber("rpmDependency.out"));
        }
        
        
        
        //Get the node from schema validating the spec.
        Node specNode = cat.validate();
        // The same OS string selects OS-specific components in ComponentFactory and the class-name
        // infix used below.
        String osStr = System.getProperty("os.name");
        
        //ComponentRank init.
        ComponentRank.init(cat.schemaURL);
        //ComponentFactory.
        ComponentFactory.instance(osStr, specNode);
        //TopMenu.
        Menu menu = TopMenu.instance(specNode);
        // A group name is only read in unattended mode. The TopMenu is then wrapped in StaticGroup
        // by reflection, labelled "Static", with interactive mode off; reflection failures are
        // printed and the unwrapped TopMenu is kept.
        if(groupName != null)
        {
        Class c ;
        try {
        	c = Class.forName(TopMenu.class.getPackage().getName()+".StaticGroup");
        
		Method inst = c.getDeclaredMethod("instance", new Class[] {Menu.class, String.class});
		menu = (Menu) inst.invoke(c, new Object[] {menu,"Static"});
		menu.setInteractiveMode(false);
        }
        catch (ClassNotFoundException e1) {
        	e1.printStackTrace();
        } catch (SecurityException e) {
        	e.printStackTrace();
        } catch (NoSuchMethodException e) {
        	e.printStackTrace();
        } catch (IllegalArgumentException e) {
        	e.printStackTrace();
        } catch (IllegalAccessException e) {
        	e.printStackTrace();
        } catch (InvocationTargetException e) {
        	e.printStackTrace();
        }
        
        }
     
        
        // Holds the resolved component class name, which is set only when a component was named in
        // cmd mode.
        String className=null;
        
        if(componentName != null)
        {
        	
        	try{
        		// The plain package name plus "." plus the component name is tried first; on
        		// failure the OS-specific infix from ComponentFactory.OS is tried, and if both
        		// fail the run exits with AUDIT_FAILED.
        		Class.forName(ComponentFactory.class.getPackage().getName()+"."+componentName);
        		className=ComponentFactory.class.getPackage().getName()+"."+componentName;
        	}
        	catch(Exception e)
        	{
        		
            	try{
            		Class.forName(ComponentFactory.class.getPackage().getName()+ComponentFactory.OS.getOs(osStr).getStr()+componentName);
            		className=ComponentFactory.class.getPackage().getName()+ComponentFactory.OS.getOs(osStr).getStr()+componentName;
            	}
            	catch(Exception ex)
            	{
            		log.error("Component :" + componentName + " is not supported");
            		System.out.println(ComponentFactory.messageResourceFactory.getMessage("auditor.error.msg"));
            		System.exit(AUDIT_FAILED);
            	}
        	}
        	
        	// Wraps the menu in IndividualGroup and hands it a ComponentDNA carrying the criteria,
        	// required value, resolved class name and component name from the command line; any
        	// failure here exits with AUDIT_FAILED.
        	try{
        		menu.setInteractiveMode(false);
        		Class c = Class.forName(TopMenu.class.getPackage().getName()+".IndividualGroup");
        		Method inst = c.getDeclaredMethod("instance", new Class[] {Menu.class, String.class});
        		menu = (Menu) inst.invoke(c, new Object[] {menu,"IndividualGroup"});
        		((com.jaltatia.ccr.cat.menu.IndividualGroup)menu).setInputLine(componentName);
        		
            	ComponentFactory.ComponentDNA componentDNA= new ComponentFactory.ComponentDNA();
        		componentDNA.setCriteria(criteria);
        		componentDNA.setReq(required);       		
        		componentDNA.setClassName(className);
        		componentDNA.setComponentName(componentName);
        		((com.jaltatia.ccr.cat.menu.IndividualGroup)menu).setComponentDNA(componentDNA);
        	}
        	catch(Exception e)
        	{
        		log.error("error, when instantiating class IndividualGroup");
        		System.exit(AUDIT_FAILED);
        		
        	}
        }
        
        // The title and version lines are printed only in interactive mode, compared
        // case-insensitively.
        if(runMode.equalsIgnoreCase("interactive"))
        {
	    	System.out.println(ComponentFactory.messageResourceFactory.getMessage("caf.title"));
	    	System.out.println(ComponentFactory.messageResourceFactory.getMessage("auditor.version.txt"));
        }
        // Each pass selects an action, executes the menu only on EXEC, then advances through
        // nextMenu.
        while(true){
            Menu.ACTION action = menu.select();
            if(action==Menu.ACTION.EXEC)
                menu.exec();
            //Get new menu obj based on the selection.
            menu = menu.nextMenu();
            //When nextMenu returns null that means
            // we have reached the end.
            
            if("Static".equalsIgnoreCase(groupName) ){
                // With the "Static" group the session ends after the first pass whatever nextMenu
                // returned; results are published and flushed before the input is closed and
                // ".ser" files are cleared.
                cat.publish();
                cat.flush();
                Input.instance().close();
                clear();
                // The pass or fail summary is printed only when some audit set auditPerformed, but
                // the return code always follows fileSubscriber.result().
                if(AuditorConstants.auditPerformed)
                	System.out.println( "\n\n\n"+ComponentFactory.messageResourceFactory.getMessage("caf.audit.txt")+
                		(fileSubscriber.result() ? ComponentFactory.messageResourceFactory.getMessage("result.passed.txt") : ComponentFactory.messageResourceFactory.getMessage("result.failed.txt")) +"\n" );
                if (fileSubscriber.result())
                	return 0;
                else
                	return -1;
            }
            
            // A null next menu ends the chain and runs the same shutdown sequence as the Static
            // group.
            if(menu == null){
                cat.publish();
                cat.flush();
                Input.instance().close();
                clear();
                if(AuditorConstants.auditPerformed)
                	System.out.println( "\n\n\n"+ComponentFactory.messageResourceFactory.getMessage("caf.audit.txt")+
                		(fileSubscriber.result() ? ComponentFactory.messageResourceFactory.getMessage("result.passed.txt") : ComponentFactory.messageResourceFactory.getMessage("result.failed.txt")) +"\n" );
                if (fileSubscriber.result())
                	return 0;
                else
                	return -1;  
                }
            // The pause after an executed menu happens only when the chain continues.
            if(action == Menu.ACTION.EXEC)
                menu.pause();
        }
    }
  /**
   * Builds one Auditor on the first call; later calls ignore the spec argument and return the same
   * object.
   */
  public static Auditor instance(String spec){
		if( inst == null ){
			inst   = new Auditor(spec);
		}
		return inst;
 }

    /**
     * This member gets the spec xml, validates it and returns a node(CATSpec).
     *
     * @return Node
     */
  public Node validate(){
	  
	  
	  // Parses the spec namespace-aware, validates it against the schema and returns the first
	  // CATSpec element, or null when there is none; any failure is printed and rethrown as a
	  // RuntimeException.
	  SchemaFactory factory = 
	    SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
	try {
		Schema schema = factory.newSchema(schemaURL);
		Validator validator = schema.newValidator();
		DocumentBuilderFactory documentBuilderFactory =DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setNamespaceAware(true);
		// A spec that contains any DOCTYPE declaration fails to parse.
		documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder parser =documentBuilderFactory.newDocumentBuilder();
		Document document = parser.parse(specStream);
		validator.validate(new DOMSource(document));
		log.info("Parse success, spec has been validated.");
		return document.getElementsByTagName("CATSpec").item(0);
	} catch (Exception e) {
		System.out.println("Parse error: " + e);
		throw new RuntimeException(e);
	}
   }
   
  /**
   * Reads the "component_audit_tool.spec" resource line by line, using the version and release
   * prefixes from the message bundle. For example, a version line with value 2.1 followed by a
   * release line with value 3 gives "version 2.1-3"; scanning stops at the first release line.
   */
  private static String getVersion (){
	  ClassLoader cl = Auditor.class.getClassLoader();
	  InputStream is = cl.getResourceAsStream("component_audit_tool.spec");
	  Scanner scanner = new Scanner(is);
	  String VERSION = ComponentFactory.messageResourceFactory.getMessage("auditor.version.txt");
	  String RELEASE = ComponentFactory.messageResourceFactory.getMessage("auditor.release.txt");
	  String version = "version ";
	  while( scanner.hasNextLine() ){
		  String line = scanner.nextLine();
		  if( line.startsWith(VERSION) ){
			  version += line.substring(VERSION.length()).trim();
			  continue;
		  }
		  if( line.startsWith(RELEASE) ){
			  version += "-" + line.substring(RELEASE.length()).trim();
			  break;
		  }
          
	  }
	  return version;
  }
   /**
    * Deletes every file in the working directory whose name contains ".ser", ignoring whether each
    * delete succeeds.
    */
   public static void clear(){
              File []files=new File(".").listFiles(new FilenameFilter (){
                  public boolean accept(File dir, String name) {
                  return name.contains(".ser");
                  }});
          for(File f:files)
              f.delete();
   }
   
}
