/*
 * Checks that ValidateJavaVendor reports the running JVM's vendor, after the same Auditor,
 * OS-specific ComponentFactory and US-locale message setup.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.Auditor;
import com.jaltatia.ccr.cat.MessageResourceFactory;

import java.util.Locale;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ValidateJavaVendorTest {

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
		ValidateJavaVendor validateJavaVendor = new ValidateJavaVendor("Sun Microsystems Inc.", "NoLess");
		// Compares getInfo only with the live java.vendor property, not with the vendor passed to
		// the constructor.
		Assert.assertTrue(System.getProperty("java.vendor").equals(validateJavaVendor.getInfo()));
	}
}
