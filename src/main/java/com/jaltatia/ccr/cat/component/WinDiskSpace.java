package com.jaltatia.ccr.cat.component;

/**
 * Menu name and description of the disk space check, shared by the OS specific classes.
 */
public class WinDiskSpace {

    public static final String menuName = "DiskSpace";

    public static final String menuDesc = "Confirm available disk space";
}
