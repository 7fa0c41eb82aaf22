/*
 * Reads the first line of /etc/redhat-release, trimmed, as the OS description that getEvent later
 * reports. If the file is absent, a fallback message is logged and returned instead.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.subscriber.Event;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

import org.apache.log4j.Logger;

/**
 * Determine OS version and release level.
 */
public class LinOS extends Component
{
    public static final String menuName 
        = ComponentFactory.messageResourceFactory.getMessage("osversion.menu.name");
    public static final String menuDesc 
        = ComponentFactory.messageResourceFactory.getMessage("osversion.menu.desc");
    
    private static Logger log = Logger.getLogger(LinOS.class);
    private String desc;

    public LinOS(String req, String criteria) {
        super("OS.linux", ComponentRank.getComponentRank("OS.linux", req), criteria);
    }

    @Override
    protected Event getEvent() {
        Event event = new Event("OS version");
        event.setComponentName(this.getClass().getSimpleName());
        event.setDesc(desc);
        return event;
    }

    @Override
    protected String getInfo() {

        // This text is set first so that, when the file is missing, getInfo returns it and it
        // stays in desc for getEvent.
        desc = "This should never happed. Check /etc/redhat-release";
        Scanner relinfo;
        try
        {
            relinfo = new Scanner(new File("/etc/redhat-release"));
        } catch (FileNotFoundException e)
        {
            log.error(desc, e);
            return desc;
        }
        // Only the first line is used; on an empty file nextLine throws NoSuchElementException,
        // which this method does not catch.
        desc = relinfo.nextLine().trim();
        relinfo.close();
        return desc;
    }

}
