package com.jaltatia.ccr.cat.component;

/**
 * Menu name and description of the CPU architecture check, shared by the OS specific classes.
 */
public class WinCPUArch {

    public static final String menuName = "CPUArch";

    public static final String menuDesc = "Confirm CPU architecture";
}
