/*
 * Base menu entry for a group of checks. exec runs a fixed sequence. It gets the DNA set through
 * getDNASet, which subclasses may override, and builds components from it. It then calls the
 * addListeners hook, prints and checks each component, marks the audit as performed, publishes,
 * and finally calls clearListeners. The static dnaSet is shared by every group and must be set
 * through setDNASet before getDNASet runs. Each group's ordinal comes from a static counter shared
 * by all groups.
 */
package com.jaltatia.ccr.cat.menu;

import com.jaltatia.ccr.cat.AuditorConstants;
import com.jaltatia.ccr.cat.Controller;
import com.jaltatia.ccr.cat.component.Component;
import com.jaltatia.ccr.cat.component.ComponentFactory;
import com.jaltatia.ccr.cat.component.Stub;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * The group's abstract class.<br>
 */

public abstract class Group extends Menu {
	static private Logger log = Logger.getLogger(Group.class);
	static LinkedHashSet<ComponentFactory.ComponentDNA> dnaSet;
	/**
	 * Counts the groups constructed so far. The first group built gets ordinal 1, the next 2, and
	 * getIdx returns the zero-based form.
	 */
	private static int idx = 0;
	
	private String group;
	private String name;
	private String desc;
	private int ordinal;

	protected Group(Menu parent, String group, String name, String desc) {
		super(parent);
		this.group = group;
		this.name = name;
		this.desc = desc;
		this.ordinal = ++idx;
	}
	
	public void addListeners() {}
	
	public void clearListeners() {}

	@Override
	public String title() {
		return ComponentFactory.formatList(this.ordinal, this.name, this.desc);
	}

	@Override
	public ACTION select() {
		return Menu.ACTION.EXEC;
	}

	@Override
	public final void exec() {
		ComponentFactory factory = ComponentFactory.instance();
		// getDNASet is overridable, so a subclass's selection decides which components are
		// checked. addListeners runs before the checks and publish, and clearListeners runs after
		// publish.
		Set<ComponentFactory.ComponentDNA> res = getDNASet();
		List<? extends Component> componentList = factory.getComponentList(res);
		addListeners();
		check(componentList);
		AuditorConstants.auditPerformed = true;
		Controller.instance().publish();
		clearListeners();
	}

	@Override
	public Menu nextMenu() {
		return getParent();
	}
	
	/**
	 * Get all dnas which is in the group.
	 * 
	 * @return all dnas in the group
	 */
	protected Set<ComponentFactory.ComponentDNA> getDNASet() {
		Set<ComponentFactory.ComponentDNA> res = new LinkedHashSet<ComponentFactory.ComponentDNA>();
		for(ComponentFactory.ComponentDNA dna: dnaSet) {
			// A DNA's group attribute may hold several whitespace-separated names. For example,
			// "Basic Full" puts the DNA in both the Basic and the Full group; only whole tokens
			// match.
			if(!Arrays.asList(dna.getGroup().split("\\s+")).contains(this.group)) 
				continue;
			// DNAs whose component resolves to a Stub are left out of the group.
			if(ComponentFactory.instance().getComponent(dna) instanceof Stub) {
				continue;
			}
			res.add(dna);
		}
		return res;
	}
	
	/**
	 * Check all components.
	 * 
	 * @param componentList to be checked
	 */
	private static void check(List<? extends Component> componentList) {
		for(Component item: componentList) {
			System.out.println(getDesc(item));
			item.check();
		}
	}
	
	/**
	 * Getting the component's name.
	 * 
	 * @param item The component
	 * @return Its name
	 */
	private static String getDesc(Component item) {
		Class<? extends Component> c = item.getClass();
		String name = "";
		try {
			// Reads the component class's public static menuName field. If that fails, the error
			// is logged and the checking message is printed with an empty name.
			name = (String) c.getField("menuName").get(c);
		} 
		catch (Exception e) {
			log.error("error, getting name for class " + c.getName());
		}
		return "\n" + ComponentFactory.messageResourceFactory.getMessage("group.checking.msg")  + name + "...";
	}
	
    public static void setDNASet(LinkedHashSet<ComponentFactory.ComponentDNA> dnaSet) {
		Group.dnaSet = dnaSet;
	}

	public int getOrdinal() {
		return this.ordinal;
	}
	
	public int getIdx() {
		return this.ordinal - 1;
	}
}
