/*
 * Tests that DBProcesses.getInfo returns a value when a mock connection is injected, so DbConn is
 * never asked for a connection.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.Auditor;
import com.jaltatia.ccr.cat.MessageResourceFactory;
import static org.junit.Assert.assertTrue;

import com.mockrunner.jdbc.BasicJDBCTestCaseAdapter;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * This class tests the Database Processes component of a specific database.
 * 
 */
public class DBProcessesTest extends BasicJDBCTestCaseAdapter {
	
	ComponentFactory componentFactory;
	Auditor auditor;

	/**
	 * Set up the ComponentFactory.
	 * 
	 * @throws Exception 
	 */
	@Before
	public void setUp() throws Exception {
		auditor = new Auditor("spec");
		// Factory and message resources must be ready before DBProcesses is first loaded, since
		// its static menu fields read messageResourceFactory.
		componentFactory = ComponentFactory.instance(System.getProperty("os.name"), auditor.validate());
		ComponentFactory.messageResourceFactory = 
			MessageResourceFactory.getInstance(Locale.US);
		
		// A preset prefix keeps getInfo from calling DbConn.initDBType; the static stays set after
		// the test.
		DbConn.DATABASE_STR = "oracle_";
	}

	/**
	 * Tear down the class.
	 * 
	 * @throws Exception 
	 */
	@After
	public void tearDown() throws Exception {
		auditor = null;
		componentFactory = null;
	}
	
	@Test
	public final void testGetInfo() {
		String ruleset = "NoLess";
		String baseline = "100";

		DBProcesses dBProcesses = new DBProcesses(baseline, ruleset);
		// With an injected connection, getInfo does not return the not-supported text early even
		// if the query is missing, and it never opens a real connection.
		dBProcesses.setConnection(getJDBCMockObjectFactory().createMockConnection());
		assertTrue(dBProcesses.getInfo() != null);
	}

}
