/*
 * Validates the local machine's host name and confirms that /etc/hosts maps it. getInfo resolves
 * the local host and first runs isValidHostname on the canonical name, returning "failed" at once
 * if any naming rule breaks. It then scans /etc/hosts for a line that starts with the host's
 * address, contains its full name and ends with its short name. Any exception along the way also
 * yields "failed". getEvent wraps the localized "host.entry" title, the class's simple name and
 * the desc field into an Event.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.MessageResourceFactory;
import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.subscriber.Event;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * This is dedicated to varify the etc hosts entry configuration  on Linux.
 * 
 */
public class LinHostEntry extends Component 
{
    private static Logger log = Logger.getLogger(LinHostEntry.class);
    /**
     * Read once when the class initializes, so ComponentFactory.messageResourceFactory must
     * already be set before this class is first used; menuDesc and menuName below depend on it as
     * well.
     */
    private static MessageResourceFactory msgresfactory 
                       = ComponentFactory.messageResourceFactory;
    public static final String menuDesc = msgresfactory.getMessage("host.entry.check");
    public static final String menuName = msgresfactory.getMessage("host.entry");
    
    private String desc = null;
        
    public LinHostEntry (String req, String criteria) {
            // The rank is looked up by the fixed key "HostEntry" together with req, and criteria
            // is passed to Component unchanged.
            super("HostEntry", ComponentRank.getComponentRank("HostEntry", req),
            		criteria);
    }

    @Override
    protected Event getEvent() {
    	
            Event event = new Event(ComponentFactory.messageResourceFactory.getMessage("host.entry"));
            event.setComponentName(this.getClass().getSimpleName());
            event.setDesc(desc);
            return event;
    }
    
    /**
     * Every rule is checked rather than stopping at the first failure, so each violation is
     * printed and logged; the result is true only when no rule fails.
     */
    private boolean isValidHostname(final InetAddress host) throws IOException,
	UnknownHostException {

    	boolean success = true;
    	int counter = 0;
    	
    	/*Getting the full hostname of the server*/
		final String fullHostName = host.getCanonicalHostName();
		
		/* regex pattern matching characters not allowed in a hostname */
		final String pattern = "[^a-z0-9A-Z.\\-]";
		// The brackets make the dot literal, and the same pattern is used both for counting dots
		// and for splitting the name into labels.
		final String dot_pattern = "[.]";

		final Pattern p = Pattern.compile(pattern);
		final Pattern dp = Pattern.compile(dot_pattern);

		final Matcher m = p.matcher(fullHostName);
		final Matcher dpm = dp.matcher(fullHostName);
		
		// String.split drops trailing empty strings, and an empty label such as the one in "a..b"
		// passes the 63-character check below.
		final String[] splitarray = fullHostName.split(dot_pattern);

		while (dpm.find()) {
			counter++;
		}

		for (final String str : splitarray) {
			if (str.length() > 63) {
				System.out.println(msgresfactory.getMessage("hostname.label.exceed"));
	        	log.error(msgresfactory.getMessage("hostname.label.exceed"));
	        	success = false;
			}

		}

		// Exactly three dots are required, which means four labels: "db1.example.com" has 2 dots
		// and fails, while "db1.site.example.com" passes.
		if ((counter > 3 || counter < 3)) {
			System.out.println(msgresfactory.getMessage("hostname.dots.exceed"));
        	log.error(msgresfactory.getMessage("hostname.dots.exceed"));
        	success = false;
		}

		if (fullHostName.startsWith(".") || fullHostName.endsWith(".")) {

			System.out.println(msgresfactory.getMessage("hostname.dot.check"));
        	log.error(msgresfactory.getMessage("hostname.dot.check"));
        	success = false;
		}

		if (fullHostName.length() > 255) {
			System.out.println(msgresfactory.getMessage("hostname.length.check"));
			log.error(msgresfactory.getMessage("hostname.length.check"));
			success = false;
		}

		// Each disallowed character is reported separately; "my_host.a.b.c" reports "_" once.
		// Upper-case letters are accepted.
		while (m.find()) {
			System.out.println(msgresfactory.getMessage("found.forbidden.label")+ m.group());
			log.error(msgresfactory.getMessage("found.forbidden.label") + m.group());
			success=false;
		}
		return success;
	}

    @Override
    public String getInfo() {
    	String confFilePath = "/etc/";
    	String result="failed";
    	String confFileName="hosts";
    	
    	/*Getting the instance of the InetAddress*/
    	InetAddress host;
		
		try {
			
			// getLocalHost can throw UnknownHostException, which the first catch below turns into
			// "failed".
			host = InetAddress.getLocalHost();
			
			/*validate the host name first then go for the next step*/
			if (!isValidHostname(host)) {
				return "failed";
			}
			 	
				if (confFilePath != null) {
					BufferedReader reader = null;
					String hostLine = null;
					final File file = new File(confFilePath + confFileName);
					if (file.exists()) {
						try {
							
							String fullHostName = null;
							String hostName = null;
							String hostAddress = null;
							 
							/*Getting the ip address */
							hostAddress = host.getHostAddress();
							 
							/*Getting the full host name */
							fullHostName = host.getHostName();
							 	
							 	/*Getting the short host name
								 * i.e. by removing the domain part
								 */
							 	if(fullHostName != null){
							 		// The short name is the text before the first dot:
							 		// "db1.example.com" gives "db1", and a name with no dot is
							 		// used as it is.
							 		if ( fullHostName.indexOf(".") > -1  )
							 		hostName = fullHostName.substring(0, fullHostName.indexOf("."));
							 		else
							 		hostName = fullHostName; // already the short name
							 	}
							 	
							reader = new BufferedReader(new FileReader(file));
							while ( (hostLine = reader.readLine()) != null) {
							  
								if (  hostAddress!= null && hostLine.trim().startsWith(hostAddress )
										&& fullHostName != null && hostLine.contains(fullHostName) 
										&& hostName!= null && hostLine.trim().endsWith(hostName)) 
									
									result = "success";

							}
							
						} catch (final FileNotFoundException  e) {
							System.out.println(confFilePath + confFileName + " file does not exist");
							log.error(confFilePath + confFileName + e );
							
						} finally {
							if(reader != null){	
							// An IOException thrown by close propagates to the outer catch and
							// sets the result to "failed", even if a line had already matched.
							reader.close(); }
						}
					} else {
						// When the file is missing, only an error is logged and the result keeps
						// its initial value "failed".
						log.error(confFilePath + confFileName + " file does not exist");
					}
				}
			}catch(UnknownHostException unknownhostexception){
        	log.error(msgresfactory.getMessage("UnknownHostName.exception.message"),unknownhostexception);
			result="failed";
		}catch(IOException ioe){
		 log.error(msgresfactory.getMessage("IOException.exception.message"),ioe);
		 result="failed";
		}catch(Exception e){
			log.error(msgresfactory.getMessage("Exception.exception.message"),e);
			result="failed";
		}
	         return result;
    }
}
