/*
 * Defines a menu group, created once and shared, whose description is read from the message
 * resources; it overrides no listener methods.
 */
package com.jaltatia.ccr.cat.menu;

import com.jaltatia.ccr.cat.component.ComponentFactory;

class DBGroup extends Group {
	private static DBGroup inst = null;
	
    /**
     * Later calls ignore their arguments and return the first instance.
     */
    static DBGroup instance(Menu parent, String group) {
        if(inst == null)
        	inst = new DBGroup(parent, group);
        return inst;
    }
	
	private DBGroup(Menu parent, String group) {
        super(parent, group, "Database_Audit", ComponentFactory.messageResourceFactory.getMessage("dbgroup.menu.msg"));
    }
}
