/*
 * Reports installed memory by running prtconf and taking the value after the colon on a line that
 * mentions Megabytes or Kilobytes, shortened to MB or kB. desc is static, so every SolRAM instance
 * shares the last value read, and getEvent reports that shared value.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.subscriber.Event;

import java.util.Scanner;

import org.apache.log4j.Logger;

public class SolRAM extends Component {
    public static final String menuName = ComponentFactory.messageResourceFactory.getMessage("ram.menu.name");

    public static final String menuDesc = ComponentFactory.messageResourceFactory.getMessage("ram.menu.desc");

    private static Logger log = Logger.getLogger(SolRAM.class);
    private static String desc;

    public SolRAM(String req, String criteria) {
        super("RAM", ComponentRank.getComponentRank("RAM", req), criteria);
    }

    protected Event getEvent() {
        Event event = new Event("RAM");
        event.setComponentName(getClass().getSimpleName());
        event.setDesc(desc);
        return event;
    }

    protected String getInfo() {
        desc = "Failed to run prtconf command";
        String memInfoCommand = "/bin/bash -c /usr/sbin/prtconf | grep Memory";
        try {
            Scanner line;
            Process p = Runtime.getRuntime().exec(memInfoCommand);
            Scanner memInfo = new Scanner(p.getInputStream());
            while (memInfo.hasNextLine()) {
                line = new Scanner(memInfo.nextLine());
                // Each line is split at the colon, e.g. "Memory size: 8192 Megabytes" gives the
                // value "8192 Megabytes" and then "8192 MB".
                line.useDelimiter(":");
                line.next();
                desc = line.next().trim();
                // Lines without either unit keep the loop going, so if none has one, desc ends as
                // the value from the last line; a line with no colon throws and is logged.
                if (desc.contains("Megabytes")) {
                    desc = desc.replace("Megabytes", "MB");
                    break;
                } else if (desc.contains("Kilobytes")) {
                    desc = desc.replace("Kilobytes", "kB");
                    break;
                }
                line.close();
            }
            memInfo.close();
        } catch (Exception e) {
            log.error("error, running " + memInfoCommand, e);
        }
        return desc;
    }
}
