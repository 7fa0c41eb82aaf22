/*
 * Scans /proc/meminfo for the MemTotal entry and keeps its value text as the RAM description.
 * Because desc is static, every LinRAM instance shares the value most recently set by any of them,
 * and getEvent reports that value.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.subscriber.Event;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

import org.apache.log4j.Logger;

/**
 * MemTotal parsed from /proc/meminfo.
 */
public class LinRAM extends Component
{
    public static final String menuName 
        = ComponentFactory.messageResourceFactory.getMessage("ram.menu.name");
    public static final String menuDesc 
        = ComponentFactory.messageResourceFactory.getMessage("ram.menu.desc");
    private static Logger log = Logger.getLogger(LinRAM.class);
    private static String desc;
        
    public LinRAM(String req, String criteria) {
        super("RAM", ComponentRank.getComponentRank("RAM", req), criteria);
    }

    @Override
    protected Event getEvent()
    {
        Event event = new Event("RAM");
        event.setComponentName(this.getClass().getSimpleName());
        event.setDesc(desc);
        return event;
    }

    @Override
    protected String getInfo()
    {

        // If no MemTotal line is found, getInfo returns this fallback text.
        desc = "This should never happed. Check /proc/meminfo.";
        Scanner meminfo;
        try
        {
            meminfo = new Scanner(new File("/proc/meminfo"));
        } catch (FileNotFoundException e)
        {
            log.error(desc, e);
            return desc;
        }

        // Each line is split at colons, giving the key first and then the value with its unit;
        // "MemTotal:  16318480 kB" yields "16318480 kB".
        while (meminfo.hasNextLine())
        {
            Scanner line = new Scanner(meminfo.nextLine());
            line.useDelimiter(":");
            if (line.next().trim().equals("MemTotal"))
            {
                desc = line.next().trim();
                line.close();
                // The scan stops at the first MemTotal line.
                break;
            }
            line.close();
        }
        meminfo.close();
        return desc;
    }
}
