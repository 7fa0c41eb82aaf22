package com.jaltatia.ccr.cat.component;

/**
 * Menu name and description of the CPU speed check, shared by the OS specific classes.
 */
public class WinCPUSpeed {

    public static final String menuName = "CPUSpeed";

    public static final String menuDesc = "Confirm CPU speed";
}
