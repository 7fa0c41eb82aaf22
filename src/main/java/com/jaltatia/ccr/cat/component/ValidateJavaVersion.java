/*
 * Reports the running Java version from the java.version property, cut down to its major part and
 * one character after the first dot. getInfo stores it in desc, and getEvent carries that value.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.subscriber.Event;

import org.apache.log4j.Logger;

public class ValidateJavaVersion extends Component {
	private static Logger log = Logger.getLogger(ValidateJavaVendor.class);

	public static final String menuDesc = ComponentFactory.messageResourceFactory
			.getMessage("validatejavaversion.menu.desc");

	public static final String menuName = ComponentFactory.messageResourceFactory
			.getMessage("validatejavaversion.menu.name");

	private String desc = null;

	public ValidateJavaVersion(String req, String criteria) {
		super("ValidateJavaVersion", ComponentRank.getComponentRank("ValidateJavaVersion", req), criteria);
	}

	protected Event getEvent() {
		Event event = new Event("Java Version Information");
		event.setComponentName(getClass().getSimpleName());
		event.setDesc(desc);
		return event;
	}

	public String getInfo() {
		try {
			desc = System.getProperty("java.version");
			// Keeps text up to one character past the first dot, e.g. 1.8.0_292 becomes 1.8 and
			// 11.0.2 becomes 11.0; a value without a dot is kept whole.
			if (desc != null && desc.indexOf('.') > -1 && desc.length() >= 3)
				desc = desc.substring(0, desc.indexOf('.') + 2);
		} catch (Exception e) {
			log.error("Unable to obtain Java Version" + e);
			desc = "failed";
		}
		return desc;
	}
}
