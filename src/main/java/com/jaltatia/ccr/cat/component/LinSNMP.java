/*
 * Reports which of a list of RPM packages are installed. The constructor splits req on commas;
 * getInfo runs "rpm -q" for each name and records the first output line both in an RPMDependency
 * and in a comma-joined buffer. It returns that buffer without its trailing comma, and getEvent
 * builds its description from the same buffer. res accumulates across calls, so the event reflects
 * every getInfo run on this instance.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.subscriber.Event;
import com.jaltatia.ccr.cat.subscriber.RPMDependency;

import java.util.Scanner;

import org.apache.log4j.Logger;

/**
 * Collect NET-SNMP rpm(s) information.
 */
public class LinSNMP extends Component
{
    public static final String menuName = "SNMP";
    public static final String menuDesc = "Confirm SNMP capability";
    private static Logger log = Logger.getLogger(LinSNMP.class);
    private StringBuilder res = new StringBuilder();
    private RPMDependency rpmDependency = new RPMDependency();
    private String[] rpms;
    
    /**
     * Instantiates a new lin snmp.
     * 
     * @param req
     *            comma separated list of rpm names to query
     * @param criteria
     *            - data criteria
     */
    public LinSNMP(String req, String criteria) {
        super("SNMP",
                ComponentRank.getComponentRank("SNMP", req), criteria);
        // This runs after super, so a null req fails here; "net-snmp,net-snmp-libs" produces two
        // queries.
        rpms = req.split(",");
    }

    @Override
    protected Event getEvent() {
        Event event = new Event("SNMP capability", rpmDependency);
        // This drops the trailing comma the same way getInfo does: "a,b," becomes "a,b".
        event.setDesc(res.length() > 0 ? res.substring(0, res.length() - 1) : res.toString());
        return event;
    }

    @Override
    protected String getInfo()
    {
        for (String rpm : rpms)
        {
            String cmd = "rpm -q " + rpm;
            try
            {
                // The single command string is split on whitespace, so the package name is passed
                // as its own argument.
                Process p = Runtime.getRuntime().exec(cmd);
                @SuppressWarnings("resource")
                Scanner scanner = new Scanner(p.getInputStream());
                // nextLine throws when the command produced no output; the catch below logs the
                // error and skips that package.
                String line = scanner.nextLine();
                rpmDependency.add(line);
                res.append(line + ",");
            } catch (Exception e)
            {
                log.error("error, runing " + cmd, e);
            }
        }
        // drop the trailing comma
        return res.length() > 0 ? res.substring(0, res.length() - 1) : res.toString();
    }

}
