/*
 * Checks that net-snmp, net-snmp-utils and net-snmp-libs all appear in the installed RPM list.
 * getInfo pipes "rpm -qa" through grep inside bash, counts the output lines that fall into each of
 * the three groups, and stores the counts in desc. It returns "success" only when every count is
 * above zero. getEvent reports that desc text.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.subscriber.Event;

import java.util.Scanner;

import org.apache.log4j.Logger;

/**
 * This Class Used to verify SNMP Rpm packages in linux machine:
 * net-snmp, net-snmp-utils and net-snmp-libs must all be installed.
 * 
 */
public class LinSNMPRPM extends Component 
{
	private static Logger log = Logger.getLogger(LinSNMPRPM.class);
	public static final String menuDesc = ComponentFactory.messageResourceFactory.getMessage("snmp.service.status.desc");
	public static final String menuName = ComponentFactory.messageResourceFactory.getMessage("snmp.service.status");
	private String desc = null;
	
	/**
     * Constructor
     * 
	 * @param req
	 *            requirement
	 * @param criteria
	 *            data criteria
    */
	
	public LinSNMPRPM(String req, String criteria) 
	{
		super("SNMPRPM", ComponentRank.getComponentRank("SNMPRPM", req), criteria);
	}

	@Override
	protected Event getEvent() 
	{
		Event event = new Event(ComponentFactory.messageResourceFactory.getMessage("snmp.service.status"));
		event.setComponentName(this.getClass().getSimpleName());
		event.setDesc(desc);
		return event;
	}

	@Override
	public String getInfo() 
	{
		// Running the command through bash -c is what lets the pipe to grep take effect;
		// Runtime.exec does not interpret pipes itself.
		final String[] commandToExecute={"/bin/bash","-c","rpm -qa|grep snmp"};
		Process p=null;
		Scanner scanner = null;
		try 
		{
			
		  p = Runtime.getRuntime().exec(commandToExecute);
		  scanner = new Scanner(p.getInputStream());
		  String line=null;
		  int netSnmp=0;
		  int netSnmpUtils=0;
		  int netSnmpLibs=0;
		  
		  while(scanner.hasNextLine())
		  {  
             line = scanner.nextLine();
             if(line != null)
             {
            	 
            	// "net-snmp-5.7.2-49.el7.x86_64" matches: "5" is the digit run, ".7.2-49." is the
            	// dash, dot and digit run, "el7" follows, and ".x86_64" is the optional suffix.
            	// "net-snmp-utils-..." fails this pattern because "u" is not a digit, so it falls
            	// through to the next branch.
            	if(line.matches("^net-snmp-[0-9]+[-.0-9]*el[0-9]+(\\.\\w+)?$")) // an architecture may follow
            		{
            		 netSnmp++;
            		}
            	else if(line.trim().startsWith("net-snmp-utils"))
            		{	
            		 netSnmpUtils++;
            		}
            	else if(line.trim().startsWith("net-snmp-libs"))
            		{
            		 netSnmpLibs++;
            	    }
             }    
		  }
		    // desc is built before the check so that both outcomes log it. For example,
		    // "net-snmp-count=1,net-snmp-utils-count=1,net-snmp-libs-count=0" leads to "failed".
		    desc = "net-snmp-count=" + netSnmp + "," + "net-snmp-utils-count=" + netSnmpUtils + "," + "net-snmp-libs-count=" + netSnmpLibs;
		    if(netSnmp > 0 && netSnmpUtils > 0 && netSnmpLibs > 0)
		    	{
		    	 log.info(desc);
		    	 return "success";
		    	}
		    else
		    {
			log.error(desc);
		    }
		  
		}catch(Exception e)
		{
		 // On an exception, desc keeps the value it had before this call, and the method returns
		 // "failed".
		 log.error("error, running command rpm -qa|grep snmp " + e);
	    }
		
		return "failed";
	}

}
