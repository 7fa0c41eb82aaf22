/*
 * Defines the installation audit menu group, created once and shared, which while active feeds the
 * controller two subscribers: a file subscriber for "/install.out" and a connection subscriber for
 * "/connection.out". addListeners creates and registers both, and clearListeners removes those
 * same two, so it must follow addListeners.
 */
package com.jaltatia.ccr.cat.menu;

import com.jaltatia.ccr.cat.Controller;
import com.jaltatia.ccr.cat.component.ComponentFactory;
import com.jaltatia.ccr.cat.subscriber.ConnectionSubscriber;
import com.jaltatia.ccr.cat.subscriber.FileSubscriber;
import com.jaltatia.ccr.cat.subscriber.Listener;

/**
 * Check the preinstall.
 */

class PreInstallGroup extends Group {
	private static PreInstallGroup inst = null;
	private Listener installOut;
        private Listener connectionOut;

	/**
	 * @return instance of this class
	 */
	public static PreInstallGroup instance(Menu parent, String group) {
		// Only the first call's parent and group are used; later calls return the stored instance.
		if(inst == null)
			inst = new PreInstallGroup(parent, group);
		return inst;
	}

	/**
	 * Private constructor
	 */
	private PreInstallGroup(Menu parent, String group) {
		super(parent, group, "Installation_Audit", 
				ComponentFactory.messageResourceFactory.getMessage("preinstallgroup.menu.desc"));
	}
	
	@Override
	public void addListeners() {
		// Each call builds new subscribers and overwrites the fields that clearListeners later
		// reads.
		this.installOut = new FileSubscriber("/install.out", ComponentFactory.messageResourceFactory.getMessage("caf.audit.txt"));
                this.connectionOut = new ConnectionSubscriber("/connection.out");
		Controller.instance().addListener(this.installOut);
                Controller.instance().addListener(this.connectionOut);
	}
	
	@Override
	public void clearListeners() {
		Controller.instance().removeListener(this.installOut);
                Controller.instance().removeListener(this.connectionOut);
	}

}
