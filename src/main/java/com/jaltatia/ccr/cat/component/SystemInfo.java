/*
 * Gathers network configuration, the routing table and the host name by running OS-specific
 * commands and appending every output line to desc. getInfo picks the commands from the os.name
 * property through ComponentFactory.OS, and run executes each one. getEvent carries the collected
 * text, while getInfo itself returns an empty string.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.subscriber.Event;

import java.io.IOException;
import java.util.Scanner;

import org.apache.log4j.Logger;

public class SystemInfo extends Component {
	private static Logger log = Logger.getLogger(SystemInfo.class);

	public static final String menuDesc = ComponentFactory.messageResourceFactory.getMessage("systeminfo.menu.desc");

	public static final String menuName = ComponentFactory.messageResourceFactory.getMessage("systeminfo.menu.name");

	private String desc = null;

	public SystemInfo(String req, String criteria) {
		// No rank is passed here, so req is not used.
		super("SystemInfo", null, criteria);
	}

	protected Event getEvent() {
		Event event = new Event("SystemInfo");
		event.setComponentName(getClass().getSimpleName());
		event.setDesc(desc);
		return event;
	}

	public String getInfo() {
		ComponentFactory.OS os = ComponentFactory.OS.getOs(System.getProperty("os.name"));
		String configCmd = null;
		String routeCmd = null;
        // On any other OS both commands stay null and run skips them, so only hostname output is
        // collected.
        if (os.equals(ComponentFactory.OS.Linux)){
			configCmd = "ifconfig -a";
			routeCmd = "route";
        } else if (os.equals(ComponentFactory.OS.Windows)){
			configCmd = "ipconfig -all";
        	routeCmd = "route print";
		}
		run(configCmd);
		run(routeCmd);
		run("hostname");
		return "";
	}

	private void run(String cmd) {
		// No command is known for this OS
		if (cmd == null) {
			return;
		}
		try {
			Process p = Runtime.getRuntime().exec(cmd);
			Scanner scanner = new Scanner(p.getInputStream());
			while(scanner.hasNextLine()) {
				// desc is never reset, so a second getInfo call appends to the text from the
				// first.
				desc = (desc == null ? "" : desc) + scanner.nextLine() + "\n";
			}
		} catch (IOException e) {
			String msg = "error, running command " + cmd;
			log.error(msg, e);
		}
	}
}
