/*
 * Defines the "App_Host_Audit" menu group, created once and shared, with its description read from
 * the message resources and no listener overrides.
 */
package com.jaltatia.ccr.cat.menu;

import com.jaltatia.ccr.cat.component.ComponentFactory;

class ServerGroup extends Group {
	private static ServerGroup inst = null;
	
        static ServerGroup instance(Menu parent, String group) {
        if(inst == null)
            inst = new ServerGroup(parent, group);
        return inst;
    }
	
	private ServerGroup(Menu parent, String group) {
        super(parent, group, "App_Host_Audit", ComponentFactory.messageResourceFactory.getMessage("servergroup.menu.desc"));
    }
}
