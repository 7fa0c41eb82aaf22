/*
 * Reports the permission string of the /tmp directory by running ls -l on the root directory and
 * scanning the listing line by line. getInfo stores the result in perm. getEvent later copies that
 * same field into the event description, so the event reflects whatever the last getInfo call
 * found.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.subscriber.Event;

import java.util.Scanner;

import org.apache.log4j.Logger;

public class LinTmpPermission extends Component {

    private static Logger log = Logger.getLogger(LinTmpPermission.class);

    public static final String menuName = "TmpPerm";

    public static final String menuDesc = "Confirm tmp directory permission";

    private String perm;

    public LinTmpPermission(String req, String criteria) {
        super("TmpPermission", ComponentRank.getComponentRank("TmpPermission", req), criteria);
    }

    protected Event getEvent() {
        Event event = new Event("Permission for /tmp");
        event.setComponentName(getClass().getSimpleName());
        event.setDesc(perm);
        return event;
    }

    protected String getInfo() {
        String cmd = "ls -l /";
        try {
            Scanner line;
            Process p = Runtime.getRuntime().exec(cmd);
            Scanner scanner = new Scanner(p.getInputStream());
            while(true) {
                if (scanner.hasNextLine()) {
                    line = new Scanner(scanner.nextLine());
                    // The first token of each listing line is the permission column, e.g.
                    // drwxrwxrwt; it is overwritten line by line until the tmp entry stops the
                    // loop.
                    perm = line.next();
                    // findInLine matches only when the line ends with a space followed by tmp, so
                    // names like mytmp or tmpfiles do not stop the scan.
                    if (" tmp".equals(line.findInLine(" tmp$"))) {
                        break;
                    }
                }
                else {
                    perm = "no /tmp";
                    break;
                }
            }
        } catch (Exception e) {
            perm = "error, running " + cmd;
            log.error(perm, e);
        }
        return perm;
    }
}
