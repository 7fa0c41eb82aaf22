/*
 * Measures the free space on the partition holding a directory by running df and reading the
 * second line of its output, then keeps the result as text in desc. getInfo resolves the
 * partition, runs the command and sets desc. getEvent only reads desc, so its description is null
 * until getInfo has succeeded once.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.Auditor;
import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.menu.CheckedDialog;
import com.jaltatia.ccr.cat.menu.Menu;
import com.jaltatia.ccr.cat.subscriber.Event;

import java.util.Scanner;

import org.apache.log4j.Logger;

/**
 * Checks the available disk space of the partition containing a given directory
 * against the requirement.
 * 
 */
public class LinDiskSpace extends Component 
{
	/** The Constant log. */
	private static Logger log = Logger.getLogger(LinDiskSpace.class);
	
    public static final String menuDesc 
        = WinDiskSpace.menuDesc;
    public static final String menuName 
        = WinDiskSpace.menuName;
    
    private String partition;
    private String desc = null;
        
    public LinDiskSpace(String req, String criteria) {
            super("DiskSpace", ComponentRank.getComponentRank("DiskSpace", req),
            		criteria);
    }
    
    public LinDiskSpace(String partition, String req, String criteria) {
            super("DiskSpace", ComponentRank.getComponentRank("DiskSpace", req),
            		criteria);
            
            this.partition = partition;
    }
    
    @Override
    protected Event getEvent() {
            Event event = new Event("Available disk space for partition containing " + partition);
            event.setComponentName(this.getClass().getSimpleName());
            event.setDesc(desc);
            return event;
    }

    @Override
    public String getInfo() {
		if (partition == null && Menu.isInteractiveMode()) {
			// With no partition set, interactive mode prompts for one, checked against a pattern
			// of word characters and slashes; otherwise the partition comes from the ComponentData
			// command-line argument.
			partition = new CheckedDialog(ComponentFactory.messageResourceFactory.getMessage("lindiskspace.menu.msg"), 2, "[/\\w/]*").getInput();
		} else if (partition == null) {
			partition = Auditor.commandLineArgs.get("ComponentData");
		}
        // -k reports 1K blocks, -P keeps each filesystem on one line, -l limits output to local
        // filesystems and each -t adds an allowed type; a slash is put before the partition.
        final String cmd = "df -kPl -t ext3 -t ext2 -t lvm -t ext4 -t xfs /" + partition;
        try {
                Process p = Runtime.getRuntime().exec(cmd);
                Scanner scanner = new Scanner(p.getInputStream());
                scanner.nextLine(); // skipping first line
                String line = scanner.nextLine();
                Scanner value = new Scanner(line);
                String filesystemName = value.next();
                value.next(); // blocks
                value.next(); // used
                // The fourth column is the available space in 1K blocks, so a value of 2048
                // becomes 2097152 bytes here.
                final long diskAvail = Long.parseLong(value.next()) * 1024;
                // The filesystem object for this name takes the requirement's number rank under
                // the partition key, and the amount it then reports is divided by 1024 into the kB
                // text for desc.
                Filesystem filesystem = Filesystem.getFilesystem(filesystemName, diskAvail);
                filesystem.put(partition, getReqRank().getNumberRank());
                final long remainder = filesystem.getAvailable(partition);

				desc = "" + remainder / 1024 + " kB";
        } catch (Exception e) { 
            log.error("error, running " + cmd, e);
        }
		return desc;
    }

	/**
	 * Sets the partition.
	 * 
	 * @param partition
	 *            the new partition
	 */
	protected final void setPartition(final String partition) {
		this.partition = partition;
	}

}
