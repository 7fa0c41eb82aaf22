/*
 * Confirms that /etc/security/limits.conf holds a hard open-file limit for root. getInfo reads the
 * file line by line and returns "success" at the first line that, after trimming, starts with
 * "root" and also contains "hard" and "nofile". A missing file, no matching line or any exception
 * leaves "failed". getEvent reports the localized title, the class's simple name and the desc
 * field.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.subscriber.Event;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

import org.apache.log4j.Logger;

/**
 * This is dedicated to varify the limits.conf entry configuration for hard limit on Linux.
 * 
 */
public class LinLimitConfigHardEntry extends Component 
{
    
    private static Logger log = Logger.getLogger(LinLimitConfigHardEntry.class);
    public static final String menuDesc = ComponentFactory.messageResourceFactory.getMessage("varify.limits.config.hard.entry");
    public static final String menuName = ComponentFactory.messageResourceFactory.getMessage("limits.config.hard.entry");
    private String desc = null;

    public LinLimitConfigHardEntry(String req, String criteria) 
    {
        // The rank is looked up by the key "LimitConfigHardEntry" together with req.
        super("LimitConfigHardEntry", ComponentRank.getComponentRank("LimitConfigHardEntry", req), criteria);
    }

    @Override
    protected Event getEvent() 
    {
        Event event = new Event(ComponentFactory.messageResourceFactory.getMessage("limits.config.hard.entry"));
        event.setComponentName(this.getClass().getSimpleName());
        event.setDesc(desc);
        return event;
    }

    @Override
    public String getInfo() 
    {
    	String confFilePath = "/etc/security/";
    	String result = "failed";
    	String confFileName = "limits.conf";
        try 
        {			
			if (confFilePath != null) 
			{
				BufferedReader reader = null;
				String confLine = null;				
	            final File file = new File(confFilePath + confFileName);
				if (file.exists())
	            {
					try 
					{
						reader = new BufferedReader(new FileReader(file));
						while ( (confLine = reader.readLine()) != null) 
						{
							// contains matches a substring anywhere in the line, so "root hard
							// nofile 65536" matches. A commented "#root hard nofile" does not,
							// because the trimmed line must start with "root".
							if (confLine.trim().startsWith("root") && confLine.contains("hard") && confLine.contains("nofile"))
							{
								result = "success";
								break;
							}
						}
					} 
					catch (final FileNotFoundException  e) 
					{						 
						log.error(confFilePath + confFileName + e);						
					}
					finally 
					{
						// The outer catch below is empty, so an error from close is swallowed and
						// getInfo still returns whatever result was already set.
						if(reader != null)
						reader.close(); 
					}
	            }
				else
				{
					// A missing file is only logged, and the result remains "failed".
					log.error(confFilePath + confFileName + " file does not exist");
				}
			}
		}
		catch(Exception e)
		{		 
		}          

        return result;               
    }   
}
