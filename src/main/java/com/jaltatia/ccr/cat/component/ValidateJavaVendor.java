/*
 * Reports the vendor of the running Java runtime from the java.vendor system property. getInfo
 * stores it in desc, and getEvent places it in the event.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.subscriber.Event;

import org.apache.log4j.Logger;

public class ValidateJavaVendor extends Component {
	private static Logger log = Logger.getLogger(ValidateJavaVendor.class);

	public static final String menuDesc = ComponentFactory.messageResourceFactory
			.getMessage("validatejavavendor.menu.desc");

	public static final String menuName = ComponentFactory.messageResourceFactory
			.getMessage("validatejavavendor.menu.name");

	private String desc = null;

	public ValidateJavaVendor(String req, String criteria) {
		super("ValidateJavaVendor", ComponentRank.getComponentRank("ValidateJavaVendor", req), criteria);
	}

	protected Event getEvent() {
		Event event = new Event("Java Vendor Information");
		event.setComponentName(getClass().getSimpleName());
		event.setDesc(desc);
		return event;
	}

	public String getInfo() {
		try {
			// System.getProperty throws SecurityException when a security manager denies access;
			// the catch turns that case into "failed".
			desc = System.getProperty("java.vendor");
		} catch (Exception e) {
			log.error("Unable to obtain Java Vendor" + e);
			desc = "failed";
		}
		return desc;
	}
}
