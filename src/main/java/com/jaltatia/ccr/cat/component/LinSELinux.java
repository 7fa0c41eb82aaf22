/*
 * Checks whether SELinux is disabled by loading /etc/selinux/config as Java Properties and reading
 * its SELINUX key. getInfo returns "success" only when that value is exactly "disabled"; otherwise
 * it returns the desc field unchanged. getEvent reports desc, so it carries "success" after a
 * passing check.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.subscriber.Event;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This is dedicated to verify the selinux configuration on Linux.
 * 
 */
public class LinSELinux extends Component 
{
	private static Logger log = Logger.getLogger(LinSELinux.class);
	private String desc = null;
	public static final String menuDesc = ComponentFactory.messageResourceFactory.getMessage("linselinux.menu.desc");
	public static final String menuName = ComponentFactory.messageResourceFactory.getMessage("linselinux.menu.name");

	public LinSELinux(String req, String criteria) 
	{
		super("SELinux", ComponentRank.getComponentRank("SELinux", req), criteria);
	}

	/**
	 * Lets a subclass supply its own component name, which is used both as the Component name and
	 * as the rank lookup key.
	 */
	protected LinSELinux(String database, String req, String criteria) 
	{
		super(database, ComponentRank.getComponentRank(database, req), criteria);
	}

	@Override
	protected Event getEvent() 
	{
		Event event = new Event(ComponentFactory.messageResourceFactory.getMessage("linselinux.menu.name"));
		event.setComponentName(this.getClass().getSimpleName());
		event.setDesc(desc);
		return event;
	}

	@Override
	protected String getInfo() 
	{
		String val="";
		Properties properties= new Properties();
		// try-with-resources closes the stream whether or not loading fails.
		try (FileInputStream in = new FileInputStream("/etc/selinux/config"))
		{
			properties.load(in);
			val=properties.getProperty("SELINUX");
			// The comparison is case-sensitive and exact, so "SELINUX=disabled" passes while
			// "Disabled" or "permissive" do not.
			if(val!=null && "disabled".equals(val)){
			     desc = "success";
			}
			System.out.println(val);
		} catch (FileNotFoundException e) 
		{	
			log.error(e);
			
		} catch (IOException e) {
			log.error(e);
		}
		// Read or parse errors are only logged, and the method then returns desc.
		return desc;
	}

}
