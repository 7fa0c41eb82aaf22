/*
 * Builds the objects IndividualGroup depends on: the Auditor spec node validated from "spec", the
 * ComponentFactory for the running OS, US-locale messages, and the TopMenu parent. It then puts
 * the group into non-interactive mode. Each test checks only that select and getDNASet return
 * non-null.
 */
package com.jaltatia.ccr.cat.menu;

import com.jaltatia.ccr.cat.Auditor;
import com.jaltatia.ccr.cat.MessageResourceFactory;
import com.jaltatia.ccr.cat.component.ComponentFactory;

import java.util.Locale;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Node;

public class IndividualGroupTest {
	private IndividualGroup group;
	private Auditor auditor;
    ComponentFactory componentFactory;
	private TopMenu menu;
	
	/**
	 * @throws java.lang.Exception
	 */
	@Before
	public void setUp() throws Exception {
		auditor = new Auditor("spec");
		
        Node node = auditor.validate();

        componentFactory = ComponentFactory.instance(System.getProperty("os.name"), node);
        ComponentFactory.messageResourceFactory = MessageResourceFactory.getInstance(Locale.US);

		menu = TopMenu.instance(node);
		group = IndividualGroup.instance(menu, "IndividualGroup");
		
		// inputLine is parsed only in interactive mode, so this value is not read by the tests
		// below.
		group.setInputLine("RAM");
		// The interactive flag is static, so this switches every menu. In this mode getDNASet adds
		// componentDNA, which is never set here.
		group.setInteractiveMode(false);
	}

	/**
	 * @throws java.lang.Exception
	 */
	@After
	public void tearDown() throws Exception {
		auditor = null;
        componentFactory = null;
		menu = null;
		group = null;
	}

	/**
	 * Test method for {@link IndividualGroup#select()}.
	 */
	@Test
	public final void testSelect() {
		Assert.assertTrue(group.select() != null);
	}

	/**
	 * Test method for {@link IndividualGroup#getDNASet()}.
	 */
	@Test
	public final void testGetDNASet() {
		Assert.assertTrue(group.getDNASet() != null);
	}

}
