/*
 * Defines a menu group, created once and shared, that while active registers a file subscriber for
 * "/dba.out" with the controller; addListeners must run before clearListeners, which removes that
 * same subscriber.
 */
package com.jaltatia.ccr.cat.menu;

import com.jaltatia.ccr.cat.Controller;
import com.jaltatia.ccr.cat.component.ComponentFactory;
import com.jaltatia.ccr.cat.subscriber.FileSubscriber;
import com.jaltatia.ccr.cat.subscriber.Listener;

public class DBAGroup extends Group {
	private static DBAGroup inst = null;
	private Listener dbaOut;
	
    /**
     * Builds the group on the first call; later calls return that instance and ignore their
     * arguments.
     */
    static DBAGroup instance(Menu parent, String group) {
        if(inst == null)
        	inst = new DBAGroup(parent, group);
        return inst;
    }
	
	private DBAGroup(Menu parent, String group) {
        super(parent, group, "DBA_Audit", ComponentFactory.messageResourceFactory.getMessage("dbagroup.menu.msg"));
    }
	
	@Override
	public void addListeners() {
		this.dbaOut = new FileSubscriber("/dba.out", "");
		Controller.instance().addListener(this.dbaOut);
	}
	
	@Override
	public void clearListeners() {
		Controller.instance().removeListener(this.dbaOut);
	}
}
