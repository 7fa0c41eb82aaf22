/*
 * Defines a sample menu group, created once and shared, whose description comes from the message
 * resources; it overrides no listener methods.
 */
package com.jaltatia.ccr.cat.menu;

import com.jaltatia.ccr.cat.component.ComponentFactory;

public class SampleGroup extends Group {
	private static SampleGroup inst = null;
	
    /**
     * Later calls ignore their arguments.
     */
    static SampleGroup instance(Menu parent, String group) {
        if(inst == null)
        	inst = new SampleGroup(parent, group);
        return inst;
    }
	
	private SampleGroup(Menu parent, String group) {
        super(parent, group, "Sample", ComponentFactory.messageResourceFactory.getMessage("sample.menu.desc"));
    }
}
