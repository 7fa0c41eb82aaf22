/*
 * Describes the CPU as a model name plus a processor count by running two psrinfo pipelines
 * through bash so the pipes work. The first counts processor status lines with wc -l. The second
 * takes the first clock-speed line and picks out the model word. getInfo builds desc from both
 * results, and getEvent copies desc into the event, so getEvent shows data only after getInfo has
 * run.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.subscriber.Event;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class SolCPUArch extends Component {

    /**
     * The menu name and description are shared with the Windows CPU architecture component.
     */
    public static final String menuName = WinCPUArch.menuName;

    public static final String menuDesc = WinCPUArch.menuDesc;

    private static Logger log = Logger.getLogger(SolCPUArch.class);

    private String desc;

    public SolCPUArch(String req, String criteria) {
        super("CPUArch", ComponentRank.getComponentRank("CPUArch", req), criteria);
    }

    protected Event getEvent() {
        Event event = new Event("CPU architecture");
        event.setComponentName(getClass().getSimpleName());
        event.setDesc(desc);
        return event;
    }

    protected String getInfo() {
        int processors = 0;
        String modelName = "";
        BufferedReader br = null;
        String[] cpuNameCommand = new String[]{"/bin/bash", "-c", "psrinfo -v | grep 'operates at'"};
        try {
            String[] cpuArchitectureCommand = new String[]{"/bin/bash", "-c", "psrinfo -v | grep 'Status of processor'|wc -l"};
            Process p;
            Runtime runtime = Runtime.getRuntime();
            p = runtime.exec(cpuArchitectureCommand);
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String commandOutput;
            if ((commandOutput = br.readLine()) != null) {
                // wc -l may pad its count with spaces, so the line is trimmed before parsing; if
                // the command prints nothing, the count stays 0.
                processors = Integer.parseInt(commandOutput.trim());
            }
            br.close();
            p = runtime.exec(cpuNameCommand);
            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            if ((commandOutput = br.readLine()) != null) {
                StringTokenizer st = new StringTokenizer(commandOutput);
                String prevWord = null;
                String currentWord = null;
                while (st.hasMoreTokens()) {
                    currentWord = st.nextToken().trim();
                    // The model is the word just before processor, e.g. for the words sparcv9
                    // processor operates at, the model is sparcv9.
                    if (currentWord.equals("processor")) {
                        modelName = prevWord;
                        break;
                    }
                    prevWord = currentWord;
                }
            }
        } catch (Exception e) {
            log.error("error, running " + cpuNameCommand, e);
        } finally {
            try {
                br.close();
            } catch (Exception e) {
                log.error("error, running " + cpuNameCommand, e);
            }
        }
        // Defaults show through when a command yields nothing, e.g. an empty model and a count of
        // 0 give ", 0 processors".
        this.desc = modelName + ", " + processors + " processors";
        return desc;
    }
}
