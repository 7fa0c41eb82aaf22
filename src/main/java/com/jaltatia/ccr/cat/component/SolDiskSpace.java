/*
 * Reports free space on the filesystem that holds a chosen directory. The directory is set by the
 * constructor or setPartition; otherwise it comes from an interactive dialog or, outside
 * interactive mode, from the ComponentData command-line argument. df -k supplies the filesystem
 * name and its free kilobytes. These go to Filesystem.getFilesystem, the directory is recorded
 * with this component's numeric rank, and desc holds what getAvailable then reports.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.Auditor;
import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.menu.CheckedDialog;
import com.jaltatia.ccr.cat.menu.Menu;
import com.jaltatia.ccr.cat.subscriber.Event;

import java.util.Scanner;

import org.apache.log4j.Logger;

public class SolDiskSpace extends Component {
    private static Logger log = Logger.getLogger(LinDiskSpace.class);

    public static final String menuDesc = WinDiskSpace.menuDesc;

    public static final String menuName = WinDiskSpace.menuName;

    private String directory;
    private String desc = null;

    public SolDiskSpace(String req, String criteria) {
        super("DiskSpace", ComponentRank.getComponentRank("DiskSpace", req), criteria);
    }

    public SolDiskSpace(String partition, String req, String criteria) {
        super("DiskSpace", ComponentRank.getComponentRank("DiskSpace", req), criteria);
        directory = partition;
    }

    protected Event getEvent() {
        Event event = new Event("Available disk space for partition containing " + directory);
        event.setComponentName(getClass().getSimpleName());
        event.setDesc(desc);
        return event;
    }
    public String getInfo(){
        // The directory comes from the user in interactive mode, otherwise from the command line
        if (directory == null && Menu.isInteractiveMode()){
            directory = new CheckedDialog(ComponentFactory.messageResourceFactory.getMessage("lindiskspace.menu.msg"), 2, "[/\\w/]*").getInput();
        } else if (directory == null) {
            directory = Auditor.commandLineArgs.get("ComponentData");
        }
        // A slash is put in front of the directory, so export/home is checked as /export/home.
        String cmd = "df -k /" + directory;
        try {
            Process p = Runtime.getRuntime().exec(cmd);
            Scanner scanner = new Scanner(p.getInputStream());
            // The first df line is the header; in the second line the fourth token is the
            // available size in kilobytes.
            scanner.nextLine();
            String line = scanner.nextLine();
            Scanner value = new Scanner(line);
            String filesystemName = value.next();
            value.next();
            value.next();
            // Kilobytes become bytes for Filesystem, e.g. 2048 becomes 2097152, and the remainder
            // is divided by 1024 again for display.
            long diskAvail = Long.parseLong(value.next()) * 1024, remainder;
            Filesystem filesystem = Filesystem.getFilesystem(filesystemName, diskAvail);
            filesystem.put(directory, getReqRank().getNumberRank());
            // The value shown is what getAvailable returns after this directory is recorded, not
            // the raw df figure.
            remainder = filesystem.getAvailable(directory);
            desc = "" + remainder/ 1024 + " kB";
        } catch (Exception e) {
            log.error("error, running " + cmd, e);
        }
        // When df fails or prints fewer than two lines, desc keeps its earlier value, which is
        // null on the first call.
        return desc;

    }
    protected final void setPartition(String directory) {
        this.directory = directory;
    }
}
