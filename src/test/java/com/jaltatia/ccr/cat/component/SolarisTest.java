/*
 * Runs the Solaris checks on this machine by reporting os.name as SunOS for the whole class.
 * ChecksTest.setUp prepares the checks, and ChecksTest.check runs one named check and returns its
 * event. The expected values come from the host itself: /proc/meminfo for RAM and the JVM's
 * processor count for CPUs. Disk-space tests set ComponentData in the static
 * Auditor.commandLineArgs map, which later tests also see. Auditor.clear resets shared auditor
 * state after the class.
 */
package com.jaltatia.ccr.cat.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltatia.ccr.cat.Auditor;
import com.jaltatia.ccr.cat.AuditorConstants;
import com.jaltatia.ccr.cat.Input;
import com.jaltatia.ccr.cat.Run;
import com.jaltatia.ccr.cat.menu.Menu;
import com.jaltatia.ccr.cat.menu.TopMenu;
import com.jaltatia.ccr.cat.subscriber.Event;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Solaris checks on their stand-in host: this machine as SunOS, with stubs/ psrinfo first on
 * PATH and stubs/prtconf as /usr/sbin/prtconf.
 */
public class SolarisTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// Java 17 picks its process launcher by os.name: let it pick while this is still Linux
		new ProcessBuilder("true").start().waitFor();
		System.setProperty("os.name", "SunOS");
		ChecksTest.setUp();
	}

	@AfterClass
	public static void tearDown() {
		Auditor.clear();
	}

	@Test
	public void ramFromPrtconf() throws Exception {
		// Takes the digits of the MemTotal line. For example, "MemTotal:  16318056 kB" gives
		// 16318056.
		long kB = 0;
		for (String line : Files.readAllLines(Paths.get("/proc/meminfo")))
			if (line.startsWith("MemTotal:"))
				kB = Long.parseLong(line.replaceAll("\\D", ""));
		Event event = ChecksTest.check("RAM", "1 GB", "NoLess");
		assertEquals("SolRAM", event.getComponentName());
		// Integer division truncates: 16318056 kB becomes 15935 MB.
		assertEquals(kB / 1024 + " MB", event.getDesc());
		assertTrue(event.isPassed());
		// A requirement far above any host's memory must fail.
		assertFalse(ChecksTest.check("RAM", "100000 GB", "NoLess").isPassed());
	}

	@Test
	public void cpuFromPsrinfo() throws Exception {
		int processors = Runtime.getRuntime().availableProcessors();
		Event event = ChecksTest.check("CPUArch", "i386, 1 processors", "NoLess");
		assertTrue(event.getDesc().endsWith(", " + processors + " processors"));
		// The check passes exactly when the reported architecture is i386, so either outcome is
		// accepted as long as the two agree.
		assertEquals(event.getDesc().startsWith("i386, "), event.isPassed());
		assertFalse(ChecksTest.check("CPUArch", "sparcv9, 1 processors", "NoLess").isPassed());

		event = ChecksTest.check("CPUSpeed", "1 GHz", "NoLess");
		assertTrue(event.getDesc().matches("\\d+ MHz"));
		// 1 GHz is 1000 MHz, so the check passes only at 1000 MHz or more.
		assertEquals(Long.parseLong(event.getDesc().replace(" MHz", "")) >= 1000, event.isPassed());
	}

	@Test
	public void diskSpaceTmpAndRelease() throws Exception {
		// Points the disk check at /tmp; the event name ends with this path.
		Auditor.commandLineArgs.put("ComponentData", "/tmp");
		Event event = ChecksTest.check("DiskSpace", "1 GB", "NoLess");
		assertTrue(event.isPassed() && event.getName().endsWith("/tmp") && event.getDesc().endsWith(" kB"));
		// Runs the component directly, so its event is read from ChecksTest.api rather than
		// returned.
		new SolDiskSpace("/var", "1 GB", "NoLess").check();
		assertTrue(ChecksTest.api.getEvent().getName().endsWith("/var"));

		event = ChecksTest.check("TmpPermission", "drwxrwxrwt", "Equal");
		assertEquals("SolTmpPermission", event.getComponentName());
		assertEquals(event.getDesc().startsWith("drwxrwxrwt"), event.isPassed());
		// The description mentions "Check /etc/release" exactly when that file is missing.
		assertEquals(new File("/etc/release").exists(), !ChecksTest.check("OS", "Solaris 10", "NoLess").getDesc()
				.contains("Check /etc/release"));
	}

	@Test
	public void serverGroupFromTheMenu() throws Exception {
		// The single answer "2" picks the second entry of the top menu.
		File answers = new File(Run.newDir(), "answers");
		try (FileWriter writer = new FileWriter(answers)) {
			writer.write("2\n");
		}
		Input.instance(answers.getPath());
		Auditor.commandLineArgs.put("ComponentData", "/tmp");
		Menu top = TopMenu.instance(null);
		top.select();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Captures stdout to read the progress lines; finally restores it even if exec throws.
		System.setOut(new PrintStream(out));
		try {
			top.nextMenu().exec();
		} finally {
			System.setOut(stdout);
		}
		for (String name : new String[] { "RAM", "DiskSpace", "CPUSpeed", "CPUArch", "TmpPerm" })
			assertTrue(out.toString().contains("Checking " + name + "..."));
		// A static flag that running the group's checks sets.
		assertTrue(AuditorConstants.auditPerformed);
	}
}
