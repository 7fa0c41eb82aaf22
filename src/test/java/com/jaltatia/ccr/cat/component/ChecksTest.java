/*
 * Runs each Linux check in this JVM through a factory built from the bundled spec, with the
 * Auditor as controller. Each check's Event reaches the APISubscriber, and check reads it back
 * from there. Expected values are taken from the same machine sources the checks read, such as
 * /proc/meminfo, /etc/hosts and rpm -q, so the tests hold on any Linux host. The Auditor's static
 * state is cleared before and after, and DatabaseTest reuses setUp, check and api.
 */
package com.jaltatia.ccr.cat.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltatia.ccr.cat.Auditor;
import com.jaltatia.ccr.cat.AuditorConstants;
import com.jaltatia.ccr.cat.MessageResourceFactory;
import com.jaltatia.ccr.cat.menu.TopMenu;
import com.jaltatia.ccr.cat.subscriber.APISubscriber;
import com.jaltatia.ccr.cat.subscriber.Event;
import com.jaltatia.ccr.cat.subscriber.RPMDependency;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Node;

/**
 * The Linux checks, each through ComponentFactory and Component.check with the Auditor
 * as Controller, against what this machine holds.
 */
public class ChecksTest {
	private static ComponentFactory factory;
	/**
	 * Package visible so that DatabaseTest can read the last event too.
	 */
	static APISubscriber api = new APISubscriber();

	@BeforeClass
	public static void setUp() {
		// Clears the Auditor state any earlier test class left behind before a new Auditor is
		// built.
		Auditor.clear();
		AuditorConstants.instance.setMODE("cmd");
		// The message resources are set before the factory makes its components.
		ComponentFactory.messageResourceFactory = MessageResourceFactory.getInstance(Locale.US);
		Auditor auditor = new Auditor("spec");
		Node spec = auditor.validate();
		factory = ComponentFactory.instance(System.getProperty("os.name"), spec);
		// Without this listener, api.getEvent would hold no results.
		auditor.addListener(api);
		// Checks read their extra answers from this map, e.g. ComponentData for DiskSpace, and
		// with interactive mode off the menus never prompt.
		Auditor.commandLineArgs = new HashMap<String, String>();
		TopMenu.instance(spec).setInteractiveMode(false);
	}

	@AfterClass
	public static void tearDown() {
		Auditor.clear();
	}

	/**
	 * Builds the check from its name, requirement and criteria, runs it, and returns the event api
	 * last received.
	 */
	static Event check(String name, String req, String criteria) {
		ComponentFactory.ComponentDNA dna = new ComponentFactory.ComponentDNA(name);
		dna.setReq(req);
		dna.setCriteria(criteria);
		factory.getComponent(dna).check();
		return api.getEvent();
	}

	private static List<String> lines(String path) throws Exception {
		// A missing file reads as no lines, so the expected result is computed on hosts that lack
		// it.
		return new File(path).exists() ? Files.readAllLines(Paths.get(path)) : Collections.<String>emptyList();
	}

	private static String firstLine(String... cmd) throws Exception {
		return new Scanner(new ProcessBuilder(cmd).start().getInputStream()).nextLine();
	}

	@Test
	public void ram() throws Exception {
		String memTotal = null;
		for (String line : lines("/proc/meminfo"))
			if (line.startsWith("MemTotal:"))
				memTotal = line.substring(9).trim();
		Event event = check("RAM", "1 GB", "NoLess");
		assertTrue(event.isPassed() && event.isCrucial());
		assertEquals(memTotal, event.getDesc());
		assertEquals("1 GB", event.getReq());
		assertFalse(check("RAM", "100000 GB", "NoLess").isPassed());
	}

	@Test
	public void diskSpaceReservesWhatEachDirectoryNeeds() throws Exception {
		// The directory the next DiskSpace check measures.
		Auditor.commandLineArgs.put("ComponentData", "/tmp");
		Event tmp = check("DiskSpace", "1 GB", "NoLess");
		assertTrue(tmp.isPassed() && tmp.getName().endsWith("/tmp"));
		// /var is checked after /tmp. When both share a file store, the 1 GB needed for /tmp, 1L
		// << 20 kB, is no longer counted as free. For example, with 5000000 kB left for /tmp, /var
		// should show 3951424 kB, within a 64 MB (64 * 1024 kB) margin for other writes.
		LinDiskSpace var = new LinDiskSpace("/var", "1 GB", "NoLess");
		long left = Long.parseLong(var.getInfo().replace(" kB", ""));
		long tmpLeft = Long.parseLong(tmp.getDesc().replace(" kB", ""));
		boolean shared = Files.getFileStore(Paths.get("/tmp")).equals(Files.getFileStore(Paths.get("/var")));
		long expected = tmpLeft - (shared ? 1L << 20 : 0);
		assertTrue(Math.abs(left - expected) < 64 * 1024);
		assertFalse(check("DiskSpace", "100000 GB", "NoLess").isPassed());
	}

	@Test
	public void osRelease() throws Exception {
		List<String> release = lines("/etc/redhat-release");
		// Without /etc/redhat-release the check fails and names the file. Otherwise it reports the
		// file's first line and passes when the number after " release " reads as an int of 7 or
		// more.
		Event event = check("OS", "RHEL x86_64/i686 7 Server GA", "NoLess");
		if (release.isEmpty()) {
			assertFalse(event.isPassed());
			assertTrue(event.getDesc().contains("/etc/redhat-release"));
		} else {
			assertEquals(release.get(0).trim(), event.getDesc());
			Scanner major = new Scanner(release.get(0).replaceAll(".* release ", ""));
			assertEquals(major.hasNextInt() && major.nextInt() >= 7, event.isPassed());
		}
	}

	@Test
	public void tmpPermission() throws Exception {
		// The first field of ls -ld is the mode text; the check passes on a prefix match, so a
		// trailing marker after the ten mode characters still passes.
		String perm = firstLine("ls", "-ld", "/tmp").split(" ")[0];
		Event event = check("TmpPermission", "drwxrwxrwt", "Equal");
		assertEquals(perm, event.getDesc());
		assertEquals(perm.startsWith("drwxrwxrwt"), event.isPassed());
		assertFalse(check("TmpPermission", "drwxr-xr-x", "Equal").isPassed());
	}

	@Test
	public void configurationFiles() throws Exception {
		boolean loopBack = false, hard = false, soft = false, host = false;
		InetAddress local = InetAddress.getLocalHost();
		String full = local.getHostName(), canonical = local.getCanonicalHostName();
		String shortName = full.contains(".") ? full.substring(0, full.indexOf('.')) : full;
		// The expected results are recomputed from the files the checks read.
		for (String line : lines("/etc/hosts")) {
			loopBack |= line.trim().startsWith("127.0.0.1") && line.contains("localhost.localdomain")
					&& line.trim().endsWith("localhost");
			host |= line.trim().startsWith(local.getHostAddress()) && line.contains(full)
					&& line.trim().endsWith(shortName);
		}
		// The canonical name must also split into exactly four parts, i.e. three dots, hold only
		// letters, digits, dots and hyphens, and not begin or end with a dot.
		host &= canonical.split("\\.", -1).length == 4 && canonical.matches("[a-zA-Z0-9.\\-]+")
				&& !canonical.startsWith(".") && !canonical.endsWith(".");
		for (String line : lines("/etc/security/limits.conf")) {
			hard |= line.trim().startsWith("root") && line.contains("hard") && line.contains("nofile");
			soft |= line.trim().startsWith("root") && line.contains("soft") && line.contains("nofile");
		}
		Properties selinux = new Properties();
		if (new File("/etc/selinux/config").exists())
			selinux.load(new FileInputStream("/etc/selinux/config"));

		assertEquals(loopBack, check("LoopBackEntry", "success", "Equal").isPassed());
		assertEquals(host, check("HostEntry", "success", "Equal").isPassed());
		assertEquals(hard, check("LimitConfigHardEntry", "success", "Equal").isPassed());
		assertEquals(soft, check("LimitConfigSoftEntry", "success", "Equal").isPassed());
		assertEquals("disabled".equals(selinux.getProperty("SELINUX")), check("SELinux", "success", "Equal").isPassed());
		// The last event, from the SELinux check, carries no requirement.
		assertEquals(null, api.getEvent().getReq());
	}

	@Test
	public void snmpReportsItsRpms() throws Exception {
		String snmp = firstLine("rpm", "-q", "net-snmp"), utils = firstLine("rpm", "-q", "net-snmp-utils");
		// With Pass criteria SNMP passes and is not crucial. The description joins the rpm -q
		// lines with commas, and the parcel holds them one per line.
		Event event = check("SNMP", "net-snmp,net-snmp-utils", "Pass");
		assertTrue(event.isPassed() && !event.isCrucial());
		assertEquals(snmp + "," + utils, event.getDesc());
		assertTrue(event.getParcel() instanceof RPMDependency);
		assertEquals(snmp + "\n" + utils + "\n", event.getParcel().toString());
	}

	@Test
	public void systemInfo() throws Exception {
		Event event = check("SystemInfo", null, "Pass");
		assertTrue(event.isPassed());
		assertTrue(event.getDesc().contains(firstLine("hostname")));
	}

	@Test
	public void javaAgainstNoLessEqualAndPass() throws Exception {
		String version = System.getProperty("java.version");
		// Keeps one digit after the first dot, e.g. "17.0.2" becomes "17.0" and "1.8.0_392"
		// becomes "1.8".
		version = version.substring(0, version.indexOf('.') + 2);
		assertTrue(check("ValidateJavaVersion", "1.8", "NoLess").isPassed());
		assertEquals(version, api.getEvent().getDesc());
		assertFalse(check("ValidateJavaVersion", "99", "NoLess").isPassed());
		assertTrue(check("ValidateJavaVersion", version, "Equal").isPassed());
		assertFalse(check("ValidateJavaVersion", "1.8", "Equal").isPassed());
		// Pass criteria passes whatever the requirement.
		assertTrue(check("ValidateJavaVersion", "99", "Pass").isPassed());

		String vendor = System.getProperty("java.vendor");
		Event event = check("ValidateJavaVendor", null, "Pass");
		assertTrue(event.isPassed() && vendor.equals(event.getDesc()));
		// Equal passes only when the vendor text matches exactly.
		assertEquals("IBM Corporation".equals(vendor), check("ValidateJavaVendor", "IBM Corporation", "Equal").isPassed());
		assertTrue(check("ValidateJavaVendor", vendor, "Equal").isPassed());
	}
}
