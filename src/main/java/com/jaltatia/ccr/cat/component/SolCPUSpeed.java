/*
 * Reports the CPU clock speed from the first line of psrinfo -v output that contains "operates
 * at", run through bash so the grep pipe works. getInfo sets desc to a failure message first and
 * overwrites it only when a token containing Hz is found. getEvent then copies desc into the
 * event.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.subscriber.Event;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class SolCPUSpeed extends Component {

    /**
     * The menu name and description are shared with the Windows CPU speed component.
     */
    public static final String menuName = WinCPUSpeed.menuName;


    public static final String menuDesc = WinCPUSpeed.menuDesc;

    private static Logger log = Logger.getLogger(SolCPUSpeed.class);

    private String desc;

    public SolCPUSpeed(String req, String criteria) {
        super("CPUSpeed", ComponentRank.getComponentRank("CPUSpeed", req), criteria);
    }

    protected Event getEvent() {
        Event event = new Event("CPU speed");
        event.setComponentName(getClass().getSimpleName());
        event.setDesc(desc);
        return event;
    }

    protected String getInfo() {
        // This text stays if the command prints nothing or no token contains Hz.
        desc = "Failed to run command psrinfo.";
        BufferedReader br = null;
        String[] cpuInfoCommand = new String[]{"/bin/bash", "-c", "psrinfo -v | grep 'operates at'"};
        try {
            Process p = Runtime.getRuntime().exec(cpuInfoCommand);
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String commandOutput;

            if ((commandOutput = br.readLine()) != null) {
                StringTokenizer st = new StringTokenizer(commandOutput);
                String prevWord = null;
                String currentWord = null;
                while (st.hasMoreTokens()) {
                    currentWord = st.nextToken().trim();
                    // The speed is the Hz token plus the token before it, e.g. the words at 1200
                    // MHz, give "1200 MHz," and the comma is then removed to leave "1200 MHz".
                    if (currentWord.contains("Hz")) {
                        desc = prevWord + " " + currentWord;
                        desc = desc.replace(",", "");
                        break;
                    }
                    prevWord = currentWord;
                }
            }
        } catch (Exception e) {
            log.error("error, running " + cpuInfoCommand, e);
        } finally {
            try {
                br.close();
            } catch (Exception e) {
                log.error("Error in Closing buffered reader " + e);
            }
        }
        return desc;
    }
}
