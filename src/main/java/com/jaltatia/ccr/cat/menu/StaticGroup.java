/*
 * Defines a shared menu group with an empty description that, while active, registers a file
 * subscriber for "/install.out" with the controller; addListeners must run before clearListeners,
 * which removes that subscriber.
 */
package com.jaltatia.ccr.cat.menu;

import com.jaltatia.ccr.cat.Controller;
import com.jaltatia.ccr.cat.component.ComponentFactory;
import com.jaltatia.ccr.cat.subscriber.FileSubscriber;
import com.jaltatia.ccr.cat.subscriber.Listener;

public class StaticGroup extends Group {
	private static StaticGroup inst = null;
	private Listener installOut;
	
    public static StaticGroup instance(Menu parent, String group) {
        if(inst == null)
            inst = new StaticGroup(parent, group);
        return inst;
    }
	
	/**
	 * Protected rather than private, so subclasses and same-package classes can build instances
	 * apart from the one that instance() stores.
	 */
	protected StaticGroup(Menu parent, String group) {
        super(parent, group, "Static Group", "");
    }
	
	@Override
	public void addListeners() {
                this.installOut = new FileSubscriber("/install.out", ComponentFactory.messageResourceFactory.getMessage("caf.audit.txt"));
                Controller.instance().addListener(this.installOut);
	}

	@Override
	public void clearListeners() {
		Controller.instance().removeListener(this.installOut);
	}

}
