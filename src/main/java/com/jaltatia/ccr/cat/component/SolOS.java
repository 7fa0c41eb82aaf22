/*
 * Reports the Solaris release from the first line of /etc/release, trimmed. getInfo stores it in
 * desc, and getEvent places that value in the event description.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.subscriber.Event;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

import org.apache.log4j.Logger;

public class SolOS extends Component {

    public static final String menuName = LinOS.menuName;

    public static final String menuDesc = LinOS.menuDesc;

    private static Logger log = Logger.getLogger(LinOS.class);

    private String desc;

    public SolOS(String req, String criteria) {
        super("OS.solaris", ComponentRank.getComponentRank("OS.solaris", req), criteria);
    }

    protected Event getEvent() {
        Event event = new Event("OS version");
        event.setComponentName(getClass().getSimpleName());
        event.setDesc(desc);
        return event;
    }

    protected String getInfo() {
        // This message is what getInfo returns when /etc/release cannot be opened.
        desc = "This should never happed. Check /etc/release";
        Scanner relinfo;
        try {
            relinfo = new Scanner(new File("/etc/release"));
        } catch (FileNotFoundException e) {
            log.error(desc, e);
            return desc;
        }
        // Only the first line is used; any further lines in the file are ignored.
        desc = relinfo.nextLine().trim();
        relinfo.close();
        return desc;
    }
}
