/*
 * Parses the auditor's command line with Apache Commons CLI, stores the chosen mode, locale,
 * group, result file and append flag in AuditorConstants.instance, builds an argument list for
 * Auditor.main, and ends the JVM with the status Auditor.main returns. The static block runs
 * before main and stops the program with status -1 unless the folder holding the code location is
 * writable. Order matters: -m is read first and may switch on cmdMode, which then hides -i and -f
 * and enables -c. Any other mode falls through to the usage text.
 */
package com.jaltatia.ccr.cat;

import com.jaltatia.ccr.cat.component.ComponentFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.UnrecognizedOptionException;
import org.apache.log4j.Logger;

/**
 * RunAuditor drives the auditor with the required Arguments.
 * 
 */
public class RunAuditor {

	static {
		// The code source location is a URL path, so spaces arrive as %20; only that one escape is
		// turned back into a space before the path is used as a file name.
		String invokePath = RunAuditor.class
				.getProtectionDomain().getCodeSource().getLocation().getPath();
		if (null != invokePath && invokePath.contains("%20")) {
			invokePath = invokePath.replace("%20", " ");
		}
		// For a jar this is the folder the jar sits in; for a classes folder it is the folder
		// above it.
		File fl = new File(new File(invokePath).getParent());
		if (!fl.canWrite()) {
			System.out.println("Permission Denied. Please make sure that the user '"
					+ System.getProperty("user.name")
					+ "' has write permissions on the Current Directory.");
			// The logger is not created yet, so this failure is only printed, never logged.
			System.exit(-1);
		}	
		log = Logger.getLogger(RunAuditor.class);
	}

	/**
	 * Only -m cmd sets this to true; the option checks in main read it to decide which options
	 * apply.
	 */
	private static boolean cmdMode = false;

	// No initializer here, so the logger set in the static block above is kept.
	private static Logger log;

	public static void main(String[] args) {

		List<String> argsList = new ArrayList<String>();
		String runMode = null;
		String respFile = null;
		String specFile = null;
		String componentName = null;
		String locale = null;
		String groupName = null;
		String resultFile = null;
		String appendValue = null;
		int nArgs = args.length;
		// Counts the options taken so far; the -c check uses it to tell whether enough words
		// follow.
		int pos = 0;
		Options opt = new Options();
		opt.addOption("m", true, "Mode");
		opt.addOption("c", true, "Component Information");
		opt.addOption("i", true, "Input Response File");
		opt.addOption("f", true, "Spec File");
		opt.addOption("a", true, "Append Mode");
		opt.addOption("o", true, "Result File");
		opt.addOption("l", true, "Locale");
		opt.addOption("g", true, "Group Name");
		opt.addOption("help", false, "Help");

		try {
			BasicParser parser = new BasicParser();
			CommandLine cl = parser.parse(opt, args);

			// AuditorConstants receives any mode string here, even one that main later treats as
			// unknown.
			if (cl.getOptionValue("m") != null && !cmdMode) {
				runMode = cl.getOptionValue("m");
				AuditorConstants.instance.setMODE(runMode);
				if ("cmd".equals(runMode)) {
					cmdMode = true;
				}
				pos += 1;

			}

			// -i and -f are ignored in cmd mode.
			if (cl.getOptionValue("i") != null && !cmdMode) {
				pos += 1;
				respFile = cl.getOptionValue("i");
			}

			if (cl.getOptionValue("f") != null && !cmdMode) {
				pos += 1;
				specFile = cl.getOptionValue("f");
			}
			
			// -g is read in every mode; in unattended mode it can replace a missing response file.
			if (cl.getOptionValue("g") != null) {
                groupName = cl.getOptionValue("g");
            }
			int componentPosition = 0;
			if (cl.getOptionValue("c") != null && cmdMode) {
				pos += 1;
				componentName = cl.getOptionValue("c").toLowerCase();
				// -l is handled further down, so locale is still null here and the US default is
				// stored; a later -l replaces it in AuditorConstants.
				if (locale == null) {
					locale = setLocale();
				}

				// Requires at least three words beyond the counted options: with -m cmd -c ram
				// there are four words and pos is 2, so 2 + 3 = 5 > 4 and the run stops; one more
				// word lets it pass.
				if (pos + 3 > args.length) {
					System.out.println("Component Information Incomplete");
					System.exit(Auditor.AUDIT_FAILED);
				}

				// The first word equal to the component name, ignoring case, wins; if none
				// matches, componentPosition stays 0 and the whole array is copied.
				for (int position = 0; position < nArgs; position++) {
					if (componentName.equals(args[position].toLowerCase())) {
						componentPosition = position;
						break;
					}
				}
				// In cmd mode Auditor.main receives the component name and every word after it.
				for (int i = componentPosition; i < args.length; i++) {
					argsList.add(args[i]);
				}
			}

			if (cl.getOptionValue("l") != null) {
				pos += 1;
				String tempLocale = cl.getOptionValue("l");
				Locale value = null;

				if (tempLocale != null) {
					// The value is compared with each language name as shown in the JVM's default
					// locale, so on an English default the accepted words are English, French,
					// Japanese and Chinese.
					if (Locale.ENGLISH.getDisplayLanguage().equals(tempLocale)) {
						value = Locale.ENGLISH;
						locale = cl.getOptionValue("l");
						AuditorConstants.instance.setLOCALE(value);
					} else if (Locale.FRENCH.getDisplayLanguage().equals(
							tempLocale)) {
						value = Locale.FRENCH;
						locale = cl.getOptionValue("l");
						AuditorConstants.instance.setLOCALE(value);
					} else if (Locale.JAPANESE.getDisplayLanguage().equals(
							tempLocale)) {
						value = Locale.JAPANESE;
						locale = cl.getOptionValue("l");
						AuditorConstants.instance.setLOCALE(value);
					} else if (Locale.CHINESE.getDisplayLanguage().equals(
							tempLocale)) {
						value = Locale.CHINESE;
						locale = cl.getOptionValue("l");
						AuditorConstants.instance.setLOCALE(value);
					} else {
						System.out.println("Locale Argument Invalid");
						System.exit(Auditor.AUDIT_FAILED);
					}
				}

			}

			// A result file also turns APPEND on, and a later -a false does not turn it off.
			if (cl.getOptionValue("o") != null) {
				pos += 1;
				resultFile = cl.getOptionValue("o");
				AuditorConstants.instance.RESULT_FILE_PROVIDED = true;
				AuditorConstants.instance.setRESULT_FILE(resultFile);
				AuditorConstants.instance.APPEND = true;
			}

			// Only true and false, in any case, are accepted; true also sets the append system
			// property, false changes nothing.
			if (cl.getOptionValue("a") != null) {
				pos += 1;
				appendValue = cl.getOptionValue("a").toLowerCase();
				if (appendValue.equals("true")) {
					setLog(appendValue);
					AuditorConstants.instance.APPEND = true;
				} else if (!appendValue.equals("false")) {
					System.out.println("Append Log File Argument Invalid");
					System.exit(Auditor.AUDIT_FAILED);
				}
			}

			// A response file or a group is required; the file has to exist only when no group is
			// given.
			if ("unattended".equals(runMode)) {
			    if (respFile == null && groupName == null) {
			        System.out.println("Reponse File Missing");
	                System.exit(Auditor.AUDIT_FAILED);
	            } else if (groupName == null) {
	                File file = new File(respFile);
	                if(!file.exists()) {
	                    System.out.println("Response File does not exist !");
	                    System.exit(Auditor.AUDIT_FAILED);
	                }
                }
				// Auditor.main gets these in a fixed order: response file, spec file, group, then
				// a locale only when -l was not given; any of the first three may be null.
				argsList.add(respFile);
				argsList.add(specFile);
				// add group name
				argsList.add(groupName);
				AuditorConstants.instance.setGROUP(groupName);

				if (locale == null) {
					argsList.add(setLocale());
				}
				int res = Auditor.main(argsList);
				System.exit(res);

			} else if ("interactive".equals(runMode)) {

				if (specFile != null) {
					argsList.add(specFile);
				}

				// Interactive mode always ends the list with a locale string, the -l value or
				// en_US.
				argsList.add(locale != null ? locale : setLocale());

				int res = Auditor.main(argsList);
				System.exit(res);

			} else if ("cmd".equals(runMode)) {

				// componentName is set only when -c came together with -m cmd.
				if (componentName == null) {
					System.out.println("Component Information Invalid");
					System.exit(Auditor.AUDIT_FAILED);
				}
				int res = Auditor.main(argsList);
				System.exit(res);

			} else {
				// The usage text uses the JVM default locale, not a -l value.
				ComponentFactory.messageResourceFactory = MessageResourceFactory
						.getInstance(Locale.getDefault());
				if (cl.getOptionValue("help") == null) {
					System.out
							.println("\n\n\t\t"
									+ ComponentFactory.messageResourceFactory
											.getMessage("caf.audit.txt"));
					System.out
							.println("\n"
									+ ComponentFactory.messageResourceFactory
											.getMessage("caf.help.desc")
									+ "\n\n");
					System.out
							.println("\n1."
									+ ComponentFactory.messageResourceFactory
											.getMessage("mode.argument.help"));
					System.out
							.println("\n2."
									+ ComponentFactory.messageResourceFactory
											.getMessage("component.argument.help"));
					System.out
							.println("\n3."
									+ ComponentFactory.messageResourceFactory
											.getMessage("responsefile.argument.help"));
					System.out
							.println("\n4."
									+ ComponentFactory.messageResourceFactory
											.getMessage("specfile.argument.help"));
					System.out
							.println("\n5."
									+ ComponentFactory.messageResourceFactory
											.getMessage("outputfile.argument.help"));
					System.out
							.println("\n6."
									+ ComponentFactory.messageResourceFactory
											.getMessage("locale.argument.help"));
					System.out
							.println("\n7."
									+ ComponentFactory.messageResourceFactory
											.getMessage("group.argument.help"));
					System.out
							.println("\n8."
									+ ComponentFactory.messageResourceFactory
											.getMessage("appendmode.argument.help"));
					// The usage text ends with the failure status, not success.
					System.exit(Auditor.AUDIT_FAILED);
				}

			}

		} catch (UnrecognizedOptionException e) {
			// Unknown options land here; the message goes to standard output and the exception to
			// the log.
			System.out
					.println("Error Occurred....Unrecognized Option. Please check the Log Files for details");
			log.error(e);
			System.exit(Auditor.AUDIT_FAILED);
		} catch (Exception e) {
			// Any other failure is only logged before exiting with the failure status.
			log.error(e);
			System.exit(Auditor.AUDIT_FAILED);

		}

	}

	/**
	 * Resets the shared locale to US and returns its string form en_US, which main puts in the
	 * argument list.
	 */
	public static String setLocale() {
		Locale value = Locale.US;
		AuditorConstants.instance.setLOCALE(value);
		return value.toString();
	}

	/**
	 * main calls this only with true.
	 */
	public static void setLog(String value) {
		System.setProperty("append", value);

	}

}
