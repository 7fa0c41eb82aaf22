/*
 * Runs the program as its users do and checks its console text, exit status and the files it
 * leaves. Each test calls Run, which starts RunAuditor in a JVM of its own with typed answers on
 * standard input, then compares the output with what this machine reports: /proc/meminfo, rpm -q,
 * /etc/hosts and a PostgreSQL server on localhost. The group reports go to fixed files at the file
 * system root, which every run shares, so they are deleted before each test. The outcome therefore
 * depends on this machine, its installed packages and that server.
 */
package com.jaltatia.ccr.cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;

/**
 * The program's jobs, run as its users run them.
 */
public class JobsTest {
	/**
	 * Answers to the database questions, one line each: the database, user, password, type choice
	 * 1, host, port and service name. Other tests swap single lines, such as the password, through
	 * String.replace.
	 */
	private static final String DB_ANSWERS = "Postgres\ncat\ncat\n1\nlocalhost\n5432\ncat\n";

	/**
	 * The group reports lie at the root rather than in a run's own directory, so text left by an
	 * earlier test would be counted again; delete returns false without harm when a file is
	 * absent.
	 */
	@Before
	public void removeGroupOutputs() {
		for (String name : new String[] { "/install.out", "/connection.out", "/dba.out" })
			new File(name).delete();
	}

	/**
	 * Returns the MemTotal value as /proc/meminfo prints it, e.g. "16318412 kB", the text the RAM
	 * check shows as Actual; null when there is no such line.
	 */
	private static String memTotal() throws Exception {
		for (String line : Files.readAllLines(new File("/proc/meminfo").toPath()))
			if (line.startsWith("MemTotal:"))
				return line.substring("MemTotal:".length()).trim();
		return null;
	}

	private static void write(File file, String text) throws Exception {
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
	}

	/**
	 * Counts the occurrences of part. The -1 limit keeps trailing empty strings, so a match at the
	 * very end still counts, e.g. "a:b:" split on ":" gives ["a", "b", ""], which is 2.
	 * Pattern.quote makes characters such as "." and "(" literal.
	 */
	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	/** The exit status is 0 exactly when no check failed, and the closing line says so. */
	private static void assertConcluded(Run run) throws Exception {
		// A FAIL anywhere in the audit_result file marks the run failed; Run.result returns ""
		// when there is no such file, which counts as passed.
		boolean failed = run.result().contains("FAIL");
		assertEquals(failed, run.status != 0);
		assertTrue(run.out.contains("Component Audit Tool: Audit " + (failed ? "FAILED" : "PASSED")));
	}

	@Test
	public void usage() throws Exception {
		// With no arguments and with -help alike, the numbered option list is printed and the exit
		// status is 1.
		for (Run run : new Run[] { Run.run(""), Run.run("", "-help") }) {
			assertEquals(1, run.status);
			assertTrue(run.out.contains("1.-m <mode>") && run.out.contains("8.-a true|false"));
		}
	}

	@Test
	public void interactiveAuditIsCapturedAndReplayed() throws Exception {
		// "5" picks the Sample group and "q" quits the menu.
		Run run = Run.run("5\nq\n", "-m", "interactive");
		assertTrue(run.out.contains("5)  Sample") && run.out.contains("Choose a group 1, 2, 3, 4, 5, 6, or q to quit"));
		assertTrue(run.out.contains("Checking RAM...") && run.out.contains("Actual:   " + memTotal()));
		assertTrue(run.out.contains("Checking JavaVersion..."));
		assertConcluded(run);
		// The run records each typed answer in .input in its working directory.
		assertEquals("5\nq\n", run.file(".input"));

		// Replays in the same directory, unattended, reading .input; the menu must not show, yet
		// the same checks must run.
		Run replay = Run.run(run.dir, "", null, "-m", "unattended", "-i", ".input");
		assertFalse(replay.out.contains("Choose a group"));
		assertTrue(replay.out.contains("Checking RAM...") && replay.out.contains("Checking JavaVersion..."));
	}

	@Test
	public void unattendedAuditFromResponseFile() throws Exception {
		File dir = Run.newDir();
		// "6" picks the Individual group, "1" its first check, then an empty answer, then q, the
		// same shape of answers as in individualGroupPicksByNumber.
		write(new File(dir, "Answers.txt"), "# the Individual group, RAM only\n6\n1\n\nq\n");
		Run run = Run.run(dir, "", null, "-m", "unattended", "-i", "Answers.txt", "-o", "Results.txt");
		assertTrue(run.out.contains("Checking RAM...") && run.out.contains("RAM:"));
		assertFalse(run.out.contains("Checking OS..."));
		assertEquals(0, run.status);
		// The check's report goes to /install.out and the results to the file named by -o.
		assertTrue(run.file("/install.out").contains("Actual:   " + memTotal()));
		assertTrue(run.file("Results.txt").contains("RAM:"));
	}

	@Test
	public void staticGroupAsksNothing() throws Exception {
		// Empty input: the Static group must finish without reading a single answer.
		Run run = Run.run("", "-m", "unattended", "-g", "Static");
		assertTrue(run.out.contains("Checking SNMP rpms...") && run.out.contains("Checking SystemInfo..."));
		assertFalse(run.out.contains("Checking DiskSpace..."));
		assertConcluded(run);
		// The expected rpmDependency.out is the first line rpm -q prints for each of the three
		// packages, in this order, each ending in a newline.
		StringBuilder rpms = new StringBuilder();
		for (String rpm : new String[] { "net-snmp", "net-snmp-utils", "net-snmp-libs" }) {
			Process p = new ProcessBuilder("rpm", "-q", rpm).start();
			rpms.append(new Scanner(p.getInputStream()).nextLine()).append("\n");
		}
		assertEquals(rpms.toString(), run.file("rpmDependency.out"));
		// The whole group adds a single header line, while the Individual group adds one per pick.
		assertEquals(1, count(run.file("/install.out"), "SNMP rpms:"));
		assertEquals(1, count(run.file("/install.out"), "Component Audit Tool: Audit , "));
	}

	@Test
	public void oneComponentFromCommandLine() throws Exception {
		Run run = Run.run("", "-m", "cmd", "-c", "RAM", "1 GB", "NoLess");
		// The report layout is exact: four spaces of indent, and "Actual:" is padded with three
		// spaces so that it lines up with "Required:".
		assertTrue(run.out.contains("PASS\n    Required: 1 GB\n    Actual:   " + memTotal()));
		assertEquals(0, run.status);
		// No machine holds 100000 GB, so the check fails, the closing line says FAILED and the
		// status is nonzero.
		run = Run.run("", "-m", "cmd", "-c", "RAM", "100000 GB", "NoLess");
		assertTrue(run.out.contains("FAIL") && run.out.contains("Component Audit Tool: Audit FAILED"));
		assertTrue(run.status != 0);

		// an Oracle RAC server type: the one host the command line names, no questions
		run = Run.run("", "-m", "cmd", "-c", "DBVersion", "9.6", "NoLess", "Postgres", "cat", "cat", "2", "localhost", "5432", "cat");
		// The database answers follow the criteria in the same order as DB_ANSWERS; the PostgreSQL
		// server must be version 9.6 or newer.
		assertTrue(run.out.contains("PASS") && run.status == 0);

		run = Run.run("", "-m", "cmd", "-c", "DiskSpace", "2 GB", "NoLess", "/tmp");
		// 2L << 30 is 2147483648 bytes, the 1024-based 2 GB; the free space is read here, so the
		// test expects PASS or FAIL to match.
		boolean room = new File("/tmp").getUsableSpace() >= 2L << 30;
		assertTrue(run.out.contains("Available disk space for partition containing /tmp:"));
		assertTrue(run.out.contains(room ? "PASS" : "FAIL"));
	}

	@Test
	public void snmpRpmsFromRpmDatabase() throws Exception {
		// A fake rpm script in a folder put first on PATH; the program's rpm calls then get this
		// output instead of the real database.
		File bin = Run.newDir();
		File rpm = new File(bin, "rpm");
		// printf prints the three package lines whatever the arguments, so every query finds every
		// package once.
		write(rpm, "#!/bin/sh\nprintf 'net-snmp-5.7.2-49.el7\\nnet-snmp-utils-5.7.2-49.el7\\nnet-snmp-libs-5.7.2-49.el7\\n'\n");
		rpm.setExecutable(true);
		Run run = Run.run(Run.newDir(), "", bin.getPath(), "-m", "cmd", "-c", "SNMPRPM", "success", "Equal");
		assertTrue(run.out.contains("SNMP rpms:") && run.out.contains("PASS"));
		assertTrue(run.out.contains("(net-snmp-count=1,net-snmp-utils-count=1,net-snmp-libs-count=1)"));
		// Without the folder on PATH the machine's own rpm answers, and the check is expected to
		// fail.
		run = Run.run("", "-m", "cmd", "-c", "SNMPRPM", "success", "Equal");
		assertTrue(run.out.contains("FAIL"));
		// as rpm prints them by default, with the architecture after the release
		write(rpm, "#!/bin/sh\nprintf 'net-snmp-5.7.2-49.el7.x86_64\\nnet-snmp-utils-5.7.2-49.el7.x86_64\\nnet-snmp-libs-5.7.2-49.el7.x86_64\\n'\n");
		// Each run gets a fresh directory, so files left by the previous run cannot affect it.
		run = Run.run(Run.newDir(), "", bin.getPath(), "-m", "cmd", "-c", "SNMPRPM", "success", "Equal");
		assertTrue(run.out.contains("SNMP rpms:") && run.out.contains("PASS"));

		// rpm -q answering nothing
		write(rpm, "#!/bin/sh\nexit 1\n");
		// The script prints nothing and exits 1; the check must still report and the audit still
		// reaches its closing line.
		run = Run.run(Run.newDir(), "", bin.getPath(), "-m", "cmd", "-c", "SNMP", "net-snmp", "Pass");
		assertTrue(run.out.contains("SNMP capability") && run.out.contains("Component Audit Tool: Audit"));
	}

	@Test
	public void hostEntryOfAnUnqualifiedHostName() throws Exception {
		// this host's name stays unqualified, its full name (the first on its line) holds three dots
		InetAddress local = InetAddress.getLocalHost();
		String name = local.getHostName(), address = local.getHostAddress();
		String shortName = name.split("\\.")[0];
		File hosts = new File(Run.newDir(), "hosts");
		// A temporary hosts file mapping this host's address first to a name with three dots and
		// then to the host's own name.
		write(hosts, address + " " + shortName + ".cat.example.com " + name + "\n");
		boolean listed = false;
		// The expected outcome comes from the real /etc/hosts: a line that starts with the
		// address, contains the name and ends with the short name.
		for (String line : Files.readAllLines(new File("/etc/hosts").toPath()))
			listed |= line.trim().startsWith(address) && line.contains(name) && line.trim().endsWith(shortName);
		// The jdk.net.hosts.file property makes this JVM resolve names from the temporary file
		// only, so the name it looks up for itself is the three-dot one.
		Run run = Run.run(Run.newDir(), "", null, new String[] { "-Djdk.net.hosts.file=" + hosts },
				"-m", "cmd", "-c", "HostEntry", "success", "Equal");
		// The report must not complain about the dots, so PASS or FAIL depends on /etc/hosts
		// alone.
		assertTrue(run.out.contains("Host entry:") && !run.out.contains("three dots"));
		assertEquals(listed, run.out.contains("PASS"));
	}

	@Test
	public void resultFileAndAppend() throws Exception {
		// With -o the results go to mine.txt and no audit_result file is made.
		Run run = Run.run("", "-m", "cmd", "-c", "RAM", "1 GB", "NoLess", "-o", "mine.txt");
		assertTrue(run.file("mine.txt").contains("RAM:"));
		assertEquals("", run.result());

		File dir = Run.newDir();
		write(new File(dir, "audit_result_old.txt"), "old\n");
		// With -a true the results are appended to the existing audit_result file and no second
		// one appears; a later run without -a makes a new file.
		run = Run.run(dir, "", null, "-m", "cmd", "-c", "RAM", "1 GB", "NoLess", "-a", "true");
		assertEquals(1, dir.list((d, name) -> name.startsWith("audit_result")).length);
		assertTrue(run.file("audit_result_old.txt").startsWith("old\nRAM:"));
		Run.run(dir, "", null, "-m", "cmd", "-c", "RAM", "1 GB", "NoLess");
		assertEquals(2, dir.list((d, name) -> name.startsWith("audit_result")).length);
	}

	@Test
	public void ownSpec() throws Exception {
		File dir = Run.newDir();
		ClassLoader cl = getClass().getClassLoader();
		// -f HostSpec makes the program read HostSpec.xsd and HostSpec.xml from its working
		// directory; the files here are the bundled spec with a new title and a RAM need of 100000
		// GB.
		Files.copy(cl.getResourceAsStream("spec.xsd"), new File(dir, "HostSpec.xsd").toPath());
		String spec = new String(cl.getResourceAsStream("spec.xml").readAllBytes())
				.replace("title=\"Component Audit Tool\"", "title=\"Host Audit\"")
				.replace(">1 GB</RAM>", ">100000 GB</RAM>");
		write(new File(dir, "HostSpec.xml"), spec);
		Run run = Run.run(dir, "5\nq\n", null, "-m", "interactive", "-f", "HostSpec");
		assertTrue(run.out.contains("Host Audit") && run.out.contains("Required: 100000 GB"));

		// A criteria value the schema does not allow fails validation: the program prints Parse
		// error with the value and exits with status 1.
		write(new File(dir, "HostSpec.xml"), spec.replace("criteria=\"NoLess\"", "criteria=\"Sometimes\""));
		run = Run.run(dir, "q\n", null, "-m", "interactive", "-f", "HostSpec");
		assertTrue(run.out.contains("Parse error") && run.out.contains("Sometimes") && run.status == 1);
	}

	@Test
	public void language() throws Exception {
		// -l French switches the menu text; with no -l it is English.
		assertTrue(Run.run("q\n", "-m", "interactive", "-l", "French").out.contains("Groupes d'audit"));
		assertTrue(Run.run("q\n", "-m", "interactive").out.contains("Audit groups"));
	}

	@Test
	public void refusals() throws Exception {
		// Each bad argument is refused with its own message, and most with status 1.
		Run run = Run.run("", "-m", "cmd", "-c", "RAM", "1 GB", "NoLess", "-a", "maybe");
		assertTrue(run.out.contains("Append Log File Argument Invalid") && run.status == 1);
		run = Run.run("", "-m", "unattended", "-i", "missing.txt");
		assertTrue(run.out.contains("Response File does not exist !") && run.status == 1);
		assertTrue(Run.run("", "-m", "unattended").out.contains("Reponse File Missing"));
		assertTrue(Run.run("", "-m", "cmd", "-c", "RAM").out.contains("Component Information Incomplete"));
		run = Run.run("", "-m", "cmd", "-c", "Toaster", "1", "Equal");
		assertTrue(run.out.contains("not supported") && run.status == 1);
		// A missing response file stops the run before any check; the error goes to
		// component_audit_tool.log in the working directory.
		run = Run.run("", "-m", "unattended", "-g", "Static", "-i", "missing.txt");
		assertTrue(run.status == 1 && !run.out.contains("Checking"));
		assertTrue(run.file("component_audit_tool.log").contains("error, reading input file, missing.txt"));
	}

	@Test
	public void preInstallGroupWritesInstallAndConnection() throws Exception {
		// "1" picks group 1 and "/tmp" answers its directory question before the database answers.
		Run run = Run.run("1\n/tmp\n" + DB_ANSWERS + "q\n", "-m", "interactive");
		assertTrue(run.out.contains("Database Connectivity:") && run.out.contains("PASS\n    (jdbc:postgresql://localhost:5432/cat)"));
		assertConcluded(run);
		// connection.out holds the user and the connection string and nothing else.
		assertEquals("postgres_user=cat\npostgres_connection=jdbc:postgresql://localhost:5432/cat\n",
				run.file("/connection.out"));
		String install = run.file("/install.out");
		assertTrue(install.contains("version:") && install.contains("Component Audit Tool: Audit , "));

		// Deleted so that the file checked below can only come from the failing run.
		new File("/connection.out").delete();
		run = Run.run("1\n/tmp\n" + DB_ANSWERS.replace("cat\ncat\n1", "cat\nwrong\n1") + "q\n", "-m", "interactive");
		assertTrue(run.out.contains("connection failed"));
		// The driver's error reaches only the log; the console shows "connection failed", and
		// connection.out is still written in full.
		assertTrue(run.file("component_audit_tool.log").contains("password authentication failed"));
		assertEquals("postgres_user=cat\npostgres_connection=jdbc:postgresql://localhost:5432/cat\n",
				run.file("/connection.out"));
	}

	@Test
	public void databaseGroups() throws Exception {
		// Group 3 asks the database questions and checks the character set, but not the process
		// limit.
		Run run = Run.run("3\n" + DB_ANSWERS + "q\n", "-m", "interactive");
		assertTrue(run.out.contains("postgres  character set:") && run.out.contains("Actual:   UTF8, UTF8"));
		assertFalse(run.out.contains("Checking DBProcesses..."));
		assertEquals(0, run.status);

		// Group 4 takes the same answers with the postgres superuser, then four more answers and
		// the table space name pg_default, and writes /dba.out.
		run = Run.run("4\nPostgres\npostgres\npostgres\n1\nlocalhost\n5432\ncat\ncat\ncat\ncat\npg_default\nq\n",
				"-m", "interactive");
		String dba = run.file("/dba.out");
		assertTrue(dba.contains(" max processes:") && dba.contains("Actual:   pg_default = UNLIMITED."));
		assertEquals(0, run.status);
	}

	@Test
	public void individualGroupPicksByNumber() throws Exception {
		// "x" is refused and asked again; "1" and "4" pick RAM and the /tmp permission, each
		// followed by an empty answer; "b" goes back and "q" quits.
		Run run = Run.run("6\nx\n1\n\n4\n\nb\nq\n", "-m", "interactive");
		assertTrue(run.out.contains("input error, try again.") && run.out.contains("Checking RAM..."));
		assertFalse(run.out.contains("Checking OS..."));
		assertEquals(0, run.status);
		String install = run.file("/install.out");
		assertEquals(1, count(install, "RAM:"));
		assertEquals(1, count(install, "Permission for /tmp:"));
		// Each pick in the Individual group writes its own block, hence two header lines.
		assertEquals(2, count(install, "Component Audit Tool: Audit , "));
	}
}
