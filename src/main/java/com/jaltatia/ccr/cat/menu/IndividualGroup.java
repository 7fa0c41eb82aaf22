/*
 * Singleton group that lets the user run chosen components. In interactive mode, select lists the
 * components and reads a line: "all", "q", "b", or whitespace-separated 1-based numbers checked
 * against the list size. That line is kept in inputLine. When Group.exec later calls the
 * overridden getDNASet, it turns inputLine into the chosen DNAs. Without interactive mode, select
 * returns EXEC at once and getDNASet uses the DNA given to setComponentDNA. nextMenu returns this
 * group to loop back, null to quit, or the parent to go back. Output goes to an install.out file
 * subscriber only while exec runs.
 */
package com.jaltatia.ccr.cat.menu;

import com.jaltatia.ccr.cat.AuditorConstants;
import com.jaltatia.ccr.cat.Controller;
import com.jaltatia.ccr.cat.Input;
import com.jaltatia.ccr.cat.component.ComponentFactory;
import com.jaltatia.ccr.cat.component.Stub;
import com.jaltatia.ccr.cat.subscriber.FileSubscriber;
import com.jaltatia.ccr.cat.subscriber.Listener;

import java.util.LinkedHashSet;
import java.util.Scanner;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Lets the user pick individual components to check.
 */

public class IndividualGroup extends Group {
	private static Logger log = Logger.getLogger(IndividualGroup.class);
	/**
	 * Created on the first instance call; later calls return it and ignore their arguments.
	 */
	private static IndividualGroup inst = null;
	/**
	 * Joined between package name and component name when the plain package-qualified class is not
	 * found in show.
	 */
	private static String os;
	private String inputLine;
	private Menu nextMenu;
	private Set<ComponentFactory.ComponentDNA> indDNASet;
        private Listener installOut;
        private ComponentFactory.ComponentDNA componentDNA;


	/**
	 * @return instance of this class
	 */
	public static IndividualGroup instance(Menu parent, String group) {
		if(inst == null)
			inst = new IndividualGroup(parent, group);
		return inst;
	}

	private IndividualGroup(Menu parent, String group) {
		super(parent, group, 
			ComponentFactory.messageResourceFactory.getMessage("individualgroup.menu.name"), 
			ComponentFactory.messageResourceFactory.getMessage("individualgroup.menu.desc"));
        }
	
	@Override
	public void addListeners() {
                // A new subscriber is made on each exec and removed again in clearListeners.
                this.installOut = new FileSubscriber("/install.out", ComponentFactory.messageResourceFactory.getMessage("caf.audit.txt"));
                Controller.instance().addListener(this.installOut);
	}

	@Override
	public void clearListeners() {
		Controller.instance().removeListener(this.installOut);
	}

	@Override
	public Menu.ACTION select() {
		// Snapshot of this group's DNAs. Its iteration order defines the numbers that show prints
		// and that getDNASet maps back.
		this.indDNASet = super.getDNASet(); 
		boolean validInput = false;
		if (isInteractiveMode()) {
			show();
			do {
				if(!AuditorConstants.instance.getMODE().equalsIgnoreCase("unattended")){  
					System.out.print(ComponentFactory.messageResourceFactory.getMessage("individualgroup.component.choice"));
				}				
				this.inputLine = Input.instance().nextLine().trim();
				// Keywords are compared case-insensitively.
				if(this.inputLine.equalsIgnoreCase("all")) {
					this.nextMenu = this;
					return Menu.ACTION.EXEC;
				}
				else if(this.inputLine.equalsIgnoreCase("q")) {
					this.nextMenu = null;
					return Menu.ACTION.SKIP;
				}
				else if(this.inputLine.equalsIgnoreCase("b")) {
					// "q" and "b" both return SKIP; only the next menu differs, null to quit or
					// the parent to go back.
					this.nextMenu = this.getParent();
					return Menu.ACTION.SKIP;
				}
				Scanner scanner = new Scanner(this.inputLine);
				int idx = -1;
				// Every token must parse and lie in 1..size. With 5 components, "2 5" is accepted,
				// while "2 6" prints the error and prompts again. An empty line has no tokens, so
				// validInput stays false and the prompt repeats.
				while(scanner.hasNext()) {
					try {
						idx = Integer.parseInt(scanner.next()) - 1;
						if(idx < 0 || idx >= this.indDNASet.size()) 
							throw new NumberFormatException();
					}
					catch(NumberFormatException e) {
						System.out.println("input error, try again.");
						validInput = false;
						break;
					}
					validInput = true;
				}
			} while(!validInput);
			this.nextMenu = this;
			return Menu.ACTION.EXEC;
		}
		else {
			// Nothing is read; the components run once and nextMenu is null afterwards.
			validInput = true;
			this.nextMenu = null;
			return Menu.ACTION.EXEC;
		}
	}

	@Override
	protected Set<ComponentFactory.ComponentDNA> getDNASet() {
		Set<ComponentFactory.ComponentDNA> selected = new LinkedHashSet<ComponentFactory.ComponentDNA>();
		
		if(isInteractiveMode()) {
			if(this.inputLine.equalsIgnoreCase("q")) {
				return null;
			}
			if(this.inputLine.equalsIgnoreCase("b")) {
				return null;
			}
			if(this.inputLine.equalsIgnoreCase("all")) {
				return this.indDNASet;
			}
			Scanner scanner = new Scanner(this.inputLine);
			// The array keeps the LinkedHashSet order, so number n maps to the n-th entry listed
			// by show.
			ComponentFactory.ComponentDNA[] dnaArray = this.indDNASet.toArray(new ComponentFactory.ComponentDNA[0]);
			int idx = -1;
			while(scanner.hasNext()) {
				String token = scanner.next().trim();
				try {
					idx = Integer.parseInt(token) - 1;
					selected.add(dnaArray[idx]);
				} 
				catch(Exception e) {}
			}
		}
		else {
			selected.add(this.componentDNA);
		}
		
		// An empty selection is reported as null rather than an empty set.
		if(selected.size() > 0) 
			return selected;
		return null;
	}

	@Override
	public Menu nextMenu() {
		return this.nextMenu;
	}
	
	@Override
    public void pause() {
		System.out.print(ComponentFactory.messageResourceFactory.getMessage("group.menu.msg"));
		Input.instance().nextLine();
	}

	/**
	 * Prints the menu.
	 */
	private void show() {
		if(!AuditorConstants.instance.getMODE().equalsIgnoreCase("unattended")){
			System.out.println(ComponentFactory.messageResourceFactory.getMessage("individualgroup.menu.choice"));
		}
		int i = 0;
        String pkg = ComponentFactory.class.getPackage().getName();
        String className = null;
		for(ComponentFactory.ComponentDNA dna: this.indDNASet) {
            try {
	            Class.forName(pkg + "." + dna.getComponentName());
                className = pkg + "." + dna.getComponentName();
	       	} 
            catch(ClassNotFoundException e) {
                // Fallback class name built with the os value set through setOs.
                className = pkg + os + dna.getComponentName();
            }
			try {
				Class c = Class.forName(className);
				// Reads the static menuName and menuDesc fields by reflection.
				String name = (String) c.getField("menuName").get(c);
				String desc = (String) c.getField("menuDesc").get(c);
				if(!AuditorConstants.instance.getMODE().equalsIgnoreCase("unattended")){			
					System.out.println(ComponentFactory.formatList(++i, name, desc));
				}
			} 
			catch (Exception e) {
				// When reflection fails, a Stub name with an error text is still listed. This
				// keeps the printed numbering aligned with indDNASet.
				Stub stub = new Stub(dna.getComponentName());
				String name = stub.getName();
				System.out.println(ComponentFactory.formatList(++i, name, ComponentFactory.messageResourceFactory.getMessage("individualgroup.error.msg")));
				String msg = "error, getting name and description for class " + dna.getComponentName();
				log.error(msg);
			}
		}
	}

        public void setComponentDNA(ComponentFactory.ComponentDNA componentDNA) {
                this.componentDNA = componentDNA;
        }

	public void setInputLine(String inputLine) {
		this.inputLine = inputLine;
	}

	public static void setOs(String os) {
		IndividualGroup.os = os;
	}
}
