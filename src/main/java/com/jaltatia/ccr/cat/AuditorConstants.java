/*
 * Holds the run settings that Auditor.main reads through the shared static instance: mode, locale,
 * group, result-file name and the append and provided flags. auditPerformed is a separate static
 * flag that decides whether the final pass or fail summary is printed.
 */
package com.jaltatia.ccr.cat;

import java.util.Locale;

public class AuditorConstants {

	String MODE=null;
	Locale LOCALE=null;
	String GROUP=null;
	String RESULT_FILE=null;
	boolean APPEND=false;
	boolean RESULT_FILE_PROVIDED=false;
	public static boolean auditPerformed=false;
	
	public static AuditorConstants instance = new AuditorConstants();
	
	public String getGROUP() {
		return GROUP;
	}

	public void setGROUP(String group) {
		GROUP = group;
	}

	public String getMODE() {
		return MODE;
	}

	public void setMODE(String mode) {
		MODE = mode;
	}

	public Locale getLOCALE() {
		return LOCALE;
	}

	public void setLOCALE(Locale locale) {
		LOCALE = locale;
	}

	public String getRESULT_FILE() {
		return RESULT_FILE;
	}

	public void setRESULT_FILE(String result_file) {
		RESULT_FILE = result_file;
	}
	
}
