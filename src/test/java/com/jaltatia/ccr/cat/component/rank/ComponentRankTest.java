/*
 * Checks how ComponentRank parses a value under a spec path and orders two parsed values. The
 * results are LESSTHAN, EQUAL, GREATTHAN or MISMATCH. A value that fits none of the path's
 * patterns gives null.
 */
package com.jaltatia.ccr.cat.component.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * How a value ranks against another under the bundled spec.xsd's patterns.
 */
public class ComponentRankTest {

	/**
	 * Both values are parsed under the same path; if the first does not parse, compareTo is called
	 * on null and throws.
	 */
	private static Result compare(String path, String value, String other) {
		return ComponentRank.getComponentRank(path, value).compareTo(ComponentRank.getComponentRank(path, other));
	}

	@Test
	public void patternOrderMismatchAndNoMatch() {
		assertEquals(Result.LESSTHAN, compare("HostEntry", "failed", "success"));
		assertEquals(Result.GREATTHAN, compare("HostEntry", "success", "failed"));
		// Extra privileges after OPEN do not raise the rank.
		assertEquals(Result.EQUAL, compare("DBPrivileges", "OPEN, CONNECT", "OPEN"));
		assertEquals(Result.LESSTHAN, compare("DBPrivileges", "LOCKED", "OPEN"));
		ComponentRank success = ComponentRank.getComponentRank("HostEntry", "success");
		// The same text under different paths, or a null rank, is a MISMATCH rather than an order.
		assertEquals(Result.MISMATCH, success.compareTo(ComponentRank.getComponentRank("LoopBackEntry", "success")));
		assertEquals(Result.MISMATCH, success.compareTo(null));
		assertNull(ComponentRank.getComponentRank("HostEntry", "maybe"));
		assertNull(ComponentRank.getComponentRank("HostEntry", null));
		// A negative size does not parse.
		assertNull(ComponentRank.getComponentRank("DiskSpace", "-5 kB"));
	}

	@Test
	public void sizesCountInBytes() {
		// 1 GB is 1073741824 bytes; 24643228 kB is 24643228 × 1024 = 25234665472 bytes, so the
		// first is less.
		assertEquals(Result.LESSTHAN, compare("RAM", "1 GB", "24643228 kB"));
		// Units step by 1024: 1024 MB equals 1 GB.
		assertEquals(Result.EQUAL, compare("RAM", "1024 MB", "1 GB"));
		assertEquals(Result.GREATTHAN, compare("DiskSpace", "1.5 GB", "1 GB"));
		assertEquals(Result.GREATTHAN, compare("CPUSpeed", "2400 MHz", "1 GHz"));
		// 2 × 1024³ = 2147483648 bytes, while toString keeps the text as given.
		assertEquals(2147483648L, ComponentRank.getComponentRank("DiskSpace", "2 GB").getNumberRank());
		assertEquals("2 GB", ComponentRank.getComponentRank("DiskSpace", "2 GB").toString());
	}

	@Test
	public void versionsPartByPart() {
		assertEquals(Result.GREATTHAN, compare("ValidateJavaVersion", "17.0", "1.8"));
		// Parts compare as numbers: 10 > 9, although "1.10" sorts before "1.9" as a string; a
		// missing trailing part equals 0.
		assertEquals(Result.GREATTHAN, compare("ValidateJavaVersion", "1.10", "1.9"));
		assertEquals(Result.EQUAL, compare("ValidateJavaVersion", "1.8", "1.8.0"));
		assertEquals(Result.GREATTHAN, compare("DBVersion", "15.4 (Debian 15.4-1)", "9.6"));
		// The letter suffix is dropped and 19 is compared with 11.
		assertEquals(Result.GREATTHAN, compare("DBVersion", "19c", "11g"));
		String required = "RHEL x86_64/i686 7 Server GA";
		assertEquals(Result.GREATTHAN, compare("OS.linux", "Red Hat Enterprise Linux release 8.4 (Ootpa)", required));
		assertEquals(Result.LESSTHAN, compare("OS.linux", "CentOS release 6.10 (Final)", required));
		assertEquals(Result.EQUAL, compare("OS.solaris", "Oracle Solaris 10 10/09 s10x_u8wos_08a X86", "Solaris 10"));
	}

	@Test
	public void architecturesDoNotOutrankEachOther() {
		// Within one architecture the processor count decides the order; across architectures
		// there is none, in either direction.
		assertEquals(Result.GREATTHAN, compare("CPUArch", "i386, 4 processors", "i386, 1 processors"));
		assertEquals(Result.LESSTHAN, compare("CPUArch", "sparcv9, 1 processors", "sparcv9, 2 processors"));
		assertEquals(Result.MISMATCH, compare("CPUArch", "sparcv9, 4 processors", "i386, 1 processors"));
		assertEquals(Result.MISMATCH, compare("CPUArch", "i386, 4 processors", "sparcv9, 1 processors"));
		assertNull(ComponentRank.getComponentRank("CPUArch", "aarch64, 2 processors"));
	}
}
