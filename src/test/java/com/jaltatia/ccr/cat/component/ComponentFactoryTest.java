/*
 * Builds a ComponentFactory for each test from an Auditor made with the word spec and the current
 * operating system name, and puts a US message factory in ComponentFactory's static field, the
 * same field RunAuditor fills before printing its usage text. The tests check that both factories
 * exist and that a DNA describing RAM yields a Component.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.Auditor;
import com.jaltatia.ccr.cat.MessageResourceFactory;

import java.util.Locale;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ComponentFactoryTest {
	private ComponentFactory componentFactory;
	private Auditor auditor;
	private MessageResourceFactory messageResourceFactory;

	@Before
	public void setUp() throws Exception {
		auditor = new Auditor("spec");
		componentFactory = ComponentFactory.instance(System
				.getProperty("os.name"), auditor.validate());
		messageResourceFactory = MessageResourceFactory
				.getInstance(Locale.US);
		// The field is static, so this US factory stays in place for later tests in the same JVM;
		// tearDown clears only this test's own references.
		ComponentFactory.messageResourceFactory = messageResourceFactory;
	}

	@After
	public void tearDown() throws Exception {
		messageResourceFactory = null;
		auditor = null;
		componentFactory = null;
	}

	@Test
	public final void testGetMessageResourceFactory() {
		Assert.assertTrue(messageResourceFactory != null);
	}

	/**
	 * Test method for
	 * {@link com.jaltatia.ccr.cat.component.ComponentFactory#instance(java.lang.String, org.w3c.dom.Node)}.
	 */
	@Test
	public final void testInstanceStringNode() {
		Assert.assertTrue(componentFactory != null);
	}

	/**
	 * Test method for
	 * {@link com.jaltatia.ccr.cat.component.ComponentFactory#getComponent(com.jaltatia.ccr.cat.component.ComponentFactory.ComponentDNA)}.
	 */
	@Test
	public final void testGetComponent() {
		ComponentFactory.ComponentDNA dna = new ComponentFactory.ComponentDNA();
		dna.setComponentName("RAM");
		dna.setClassName("");
		dna.setCriteria("NoLess");
		dna.setReq("1 GB");
		// getComponent must return a Component here even though the class name is empty.
		Assert.assertTrue(componentFactory.getComponent(dna) instanceof Component);
	}
}
