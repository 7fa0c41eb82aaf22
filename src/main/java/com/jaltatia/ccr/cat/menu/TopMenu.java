/*
 * Singleton top-level menu built from an XML spec node. The node's Menu child supplies the title
 * attribute. Its text content is a whitespace-separated list of group names, each turned
 * reflectively into a Group through that class's static instance(Menu, String). select prints the
 * groups unless in unattended mode and reads a choice limited to the group ordinals or "q". It
 * stores the chosen group, which nextMenu returns, or null after "q".
 */
package com.jaltatia.ccr.cat.menu;

import com.jaltatia.ccr.cat.AuditorConstants;
import com.jaltatia.ccr.cat.component.ComponentFactory;
import com.jaltatia.ccr.cat.component.rank.ComponentRank;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Top menu is a menu contains a set of groups.
 */

public class TopMenu extends Menu {
	static private Logger log = Logger.getLogger(TopMenu.class);
        private static TopMenu instance = null;
	private List<Group> groupList = new ArrayList<Group>();
	private String title;
	private Group selectedGroup;
	
	/**
	 * Single instance.
	 * @return the class
	 */
	static public TopMenu instance(Node spec) {
                if (null == instance) {
                        instance = new TopMenu(spec);
                }
                return instance;
        }
	
	private TopMenu(Node spec) {
		super(null);
		
		Element menu = ComponentRank.getChildElement(spec, "Menu");
		
		NamedNodeMap attrib = menu.getAttributes();
		this.title = attrib.getNamedItem("title").getNodeValue();
				
		initGroupList(menu.getTextContent());
	}
	
	/**
	 * Initialize group list from XML. 
	 */
	private void initGroupList(String selections) {
		Scanner scanner = new Scanner(selections);
		String pkg = TopMenu.class.getPackage().getName();

		while(scanner.hasNext()) {
			String groupName = scanner.next();
			// For example, the name "Individual" resolves to
			// com.jaltatia.ccr.cat.menu.IndividualGroup.
			String className = pkg + "." + groupName + "Group";
			try {
				Class<?> c = Class.forName(className);
				Method inst = c.getDeclaredMethod("instance", Menu.class, String.class);
				// instance is static, so the receiver passed to invoke is ignored. select maps a
				// typed ordinal back through ordinal - 1 as the list index, which relies on groups
				// being numbered in the order they are added here.
				Group group = (Group) inst.invoke(c, this, groupName);
				this.groupList.add(group);
			}
			catch(Exception e) {
				String msg = "error, when instanciating " + className;
				log.error(msg, e);
				// Any failure to find or call a group class aborts construction of the menu.
				throw new RuntimeException(msg, e);
			} 
		}
	}

	@Override
	public String title() {
		// ESC followed by "[J" is the ANSI sequence that clears from the cursor to the end of the
		// screen.
		final char esc = 27; // \033
		return esc + "[J" + this.title;
	}

	@Override
	public ACTION select() {
		String prompt = null;
                if(!AuditorConstants.instance.getMODE().equalsIgnoreCase("unattended")){
			System.out.println(title());
			System.out.println(ComponentFactory.messageResourceFactory.getMessage("topmenu.menu.txt"));
			prompt = ComponentFactory.messageResourceFactory.getMessage("topmenu.menu.prompt");
		}
		// Builds an alternation of ordinals plus q. With two groups it is "(1|2|q)". CheckedDialog
		// requires the whole trimmed input to match, so "q" is accepted only in lower case.
		String pattern = "(";
		for(Group group: this.groupList) {
                        if(!AuditorConstants.instance.getMODE().equalsIgnoreCase("unattended")){
				System.out.println(group.title());
			}
			prompt += group.getOrdinal() + ", ";
			pattern += group.getOrdinal() + "|";
		}
		pattern += "q" + ")";
                CheckedDialog d = new CheckedDialog(prompt
				+ ComponentFactory.messageResourceFactory.getMessage("topmenu.menu.option"), 0, pattern);
		while(true) {
			String sel = d.getInput();
			if("q".equals(sel))
                                this.selectedGroup = null;
                        else if((this.selectedGroup = this.groupList.get(Integer.parseInt(sel) - 1)) == null)
                                continue;
                        break;
		}
		// Always SKIP; the caller moves on through nextMenu, where null stands for quit.
		return Menu.ACTION.SKIP;
	}

	@Override
	public Group nextMenu() {
		return this.selectedGroup;
	}
}
