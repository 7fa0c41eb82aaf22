/*
 * Checks /etc/hosts for a loopback line and returns the text "success" or "failed" from getInfo.
 * getEvent builds an event titled from the message resources.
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
 * This is dedicated to varify the etc hosts entry of the loop back on Linux.
 * 
 */
public class LinLoopBackEntry extends Component 
{
    private static Logger log = Logger
            .getLogger(LinLoopBackEntry.class);
    public static final String menuDesc 
         = ComponentFactory.messageResourceFactory.getMessage("loop.back.entry.check");
    public static final String menuName 
        = ComponentFactory.messageResourceFactory.getMessage("loop.back.entry");
    
    private String desc = null;

    public LinLoopBackEntry(String req, String criteria) 
    {
        super("LoopBackEntry", ComponentRank.getComponentRank("LoopBackEntry", req), criteria);
    }

    @Override
    protected Event getEvent() 
    {
        Event event = new Event(ComponentFactory.messageResourceFactory.getMessage("loop.back.entry"));
        event.setComponentName(this.getClass().getSimpleName());
        event.setDesc(desc);
        return event;
    }

    @Override
    public String getInfo() 
    {
    	String path = "/etc/";
    	String fileName = "hosts";
    	// Stays "failed" unless a matching line is found, which includes a missing or unreadable
    	// file.
    	String result = "failed";
        try 
        {			
			if (path != null) 
			{
				BufferedReader reader = null;
				String hostLine = null;
				final File file = new File(path + fileName);
				if (file.exists())
	            {
					try 
					{						
						reader = new BufferedReader(new FileReader(file));
						while ( (hostLine = reader.readLine()) != null) 
						{
							if (hostLine.trim().startsWith("127.0.0.1") && hostLine.contains("localhost.localdomain") && hostLine.trim().endsWith("localhost"))
							{
								result = "success";
								// The first matching line decides the result, so later lines are
								// not read.
								break;
							}
						}
					} 
					catch (final FileNotFoundException e) 
					{
						System.out.println(path + fileName + " file does not exist");
						log.error(path + fileName + e);						
					}
					finally 
					{
						// Closing in finally releases the reader whether the loop matched, ran out
						// of lines or threw.
						if(reader != null)
						reader.close(); 
					}	
	            } 
				else 
				{
					log.error(path + fileName + " file does not exist");
				}
			}			
		}
		catch(Exception e)
		{
			System.out.println(path + fileName + " file does not exist");
        }  
        return result;
    }
}
