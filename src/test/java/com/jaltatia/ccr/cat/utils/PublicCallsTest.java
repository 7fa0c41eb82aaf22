/*
 * Checks the utility calls that other programs use. These are spec-backed OS lookup, manifest
 * attribute checks on a jar, and VersionInfo.printVersion. The jar helper builds a temporary jar
 * with a chosen manifest attribute and VersionInfo's compiled class, so printVersion can be run
 * from inside a jar.
 */
package com.jaltatia.ccr.cat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltatia.ccr.cat.Run;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;
import org.junit.Test;

/**
 * The calls other programs make.
 */
public class PublicCallsTest {

	/** A jar with the given manifest attribute and VersionInfo's class. */
	private static File jar(String key, String value) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue(key, value);
		File jar = new File(Run.newDir(), "tool.jar");
		// The class's resource path, e.g. com/jaltatia/ccr/cat/utils/VersionInfo.class.
		String name = VersionInfo.class.getName().replace('.', '/') + ".class";
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			out.putNextEntry(new JarEntry(name));
			// Copies the compiled class bytes from the test classpath into the jar.
			out.write(VersionInfo.class.getClassLoader().getResourceAsStream(name).readAllBytes());
		}
		return jar;
	}

	@Test
	public void supportedOsFromSpec() {
		OS os = OS.getInstance("x86_64 7");
		assertEquals("Linux x86_64 7", os.getVersion());
		assertEquals("Server GA", os.getHotfix());
		assertEquals("Linux i686 7", OS.getInstance("i686 7").getVersion());
	}

	@Test
	public void manifestAndVersion() throws Exception {
		File jar = jar("Main-Class", "com.jaltatia.ccr.cat.RunAuditor");
		assertTrue(ManifestUtil.isManifestPropertyValid(jar.getPath(), "Main-Class", "com.jaltatia.ccr.cat.RunAuditor"));
		assertFalse(ManifestUtil.isManifestPropertyValid(jar.getPath(), "Main-Class", "Other"));
		// A missing jar gives false instead of throwing.
		assertFalse(ManifestUtil.isManifestPropertyValid("/no/such.jar", "Main-Class", "Other"));

		URL log4j = Logger.class.getProtectionDomain().getCodeSource().getLocation();
		// A null parent keeps the test classpath out, so VersionInfo is loaded from the jar,
		// alongside log4j, and reads that jar's manifest.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL(), log4j }, null)) {
			assertEquals(true, loader.loadClass(VersionInfo.class.getName()).getMethod("printVersion").invoke(null));
		}
		// Loaded from the test classpath, not from a jar, printVersion returns false.
		assertFalse(VersionInfo.printVersion());
	}
}
