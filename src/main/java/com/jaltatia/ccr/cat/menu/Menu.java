package com.jaltatia.ccr.cat.menu;

/**
 * A menu can be
 * 
 * <ul>
 *   <li> a top menu who acts as a navigator.
 *   <li> a sub menu who is a group of 
 *   checking components.
 *   <li> a leaf menu which is a component.
 * </ul>
 */

public abstract class Menu {
        private Menu parent;
	private static boolean interactiveMode = true;
    
	protected Menu(Menu parent) {
                this.parent = parent;
        }

	protected final Menu getParent() {
                return parent;
        }

	/**
	 * @return the menu's title
	 */
	public abstract String title();
	
	/**
	 * Before an action is taken for the menu, it must know 
	 * what is it and where shall it goto. In other words,  
	 * determining next menu is the objective. 
	 * <p>
	 * 
	 * @return the next menu's action
	 */
	public abstract Menu.ACTION select();
	
	/**
	 * Perform the component or group's work.
	 */
	public void exec() {} 
	
	/**
	 * Next menu to be performed after an action is taken.
	 * 
	 * @return The next menu.
	 */
	public abstract Menu nextMenu();

	/**
	 * Pause after the menu's result is shown.
	 * Different groups have different implementations.
	 */
	public void pause() {}
	

	/**
	 * The action which this menu takes on to what next menu.
	 * 
	 */
	public enum ACTION {
		EXEC, SKIP
	};
	
	/**
	 * @return true if we are in interactive mode. false otherwise
	 */
	public static boolean isInteractiveMode() {
		return interactiveMode;
	}
	
	/**
	 * Set interactive mode
	 * @param interactiveMode is interactive mode
	 */
	public void setInteractiveMode(boolean interactiveMode) {
		Menu.interactiveMode = interactiveMode;
	}
}
