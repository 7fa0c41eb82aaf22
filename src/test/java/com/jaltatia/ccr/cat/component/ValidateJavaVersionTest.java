/*
 * Checks that ValidateJavaVersion reports the running JVM's version cut to its first two parts,
 * after setting up the Auditor, OS-specific ComponentFactory and US-locale messages.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.Auditor;
import com.jaltatia.ccr.cat.MessageResourceFactory;

import java.util.Locale;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ValidateJavaVersionTest {
	ComponentFactory componentFactory;
	Auditor auditor;

	@Before
	public void setUp() throws Exception {
		auditor = new Auditor("spec");
		componentFactory = ComponentFactory.instance(System.getProperty("os.name"), auditor.validate());
		ComponentFactory.messageResourceFactory = MessageResourceFactory
				.getInstance(Locale.US);
	}

	@After
	public void tearDown() throws Exception {
		auditor = null;
		componentFactory = null;
	}

	@Test
	public final void testGetInfo() {
		ValidateJavaVersion validateJavaVersion = new ValidateJavaVersion("1.5", "NoLess");
		String version = System.getProperty("java.version");
		// Keeps text up to one character past the first dot, so "1.5.0_22" gives "1.5". With no
		// dot, indexOf is -1 and only the first character is kept.
		Assert.assertTrue(version.substring(0, version.indexOf('.') + 2).equals(validateJavaVersion.getInfo()));
	}
}
