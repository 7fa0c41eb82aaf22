/*
 * Builds the shared set of component DNA entries once, at class load, from the validated spec node
 * and the running operating system's name. Subclasses supply the version and hotfix strings.
 */
package com.jaltatia.ccr.cat.utils;

import com.jaltatia.ccr.cat.Auditor;
import com.jaltatia.ccr.cat.component.ComponentFactory;

import java.util.Set;

import org.w3c.dom.Node;

abstract class Info {
	protected static final Set<ComponentFactory.ComponentDNA> dnaSet;

	protected abstract String getVersion();

	protected abstract String getHotfix();

	static {
		Auditor cat = Auditor.instance("spec");
		Node specNode = cat.validate();
		String osStr = System.getProperty("os.name");
		ComponentFactory factory = ComponentFactory.instance(osStr, specNode);
		dnaSet = factory.getComponentSet();
	}
}
