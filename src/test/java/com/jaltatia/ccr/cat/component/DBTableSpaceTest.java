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
 * The class <code>DBTableSpaceTest</code> contains tests for the class
 * <code>{@link DBTableSpace}</code>.
 * @see com.jaltatia.ccr.cat.component.DBTableSpace
 */
public class DBTableSpaceTest extends BasicJDBCTestCaseAdapter {

	Auditor auditor;

	/**
	 * Perform pre-test initialization.
	 * @throws Exception if the initialization fails for some reason
	 * @see <code>{@link org.junit.Before}</code>.
	 */
	@Before
	public void setUp() throws Exception {
		auditor = new Auditor("spec");
		componentFactory = ComponentFactory.instance
				(System.getProperty("os.name"), auditor.validate());	
        ComponentFactory.messageResourceFactory = MessageResourceFactory.getInstance(Locale.US);     
		// DATABASE_STR is static and shared across test classes, and DatabaseTest resets it to
		// null, so it is set again before each test.
		DbConn.DATABASE_STR = "oracle_";
	}

	/**
	 * Perform post-test clean up.
	 * @throws Exception if the cleanup fails for some reason
	 * @see <code>{@link org.junit.After}</code>.
	 */
	@After
	public void tearDown() throws Exception {
		auditor = null;
		componentFactory = null;
	}

	/**Run the String getInfo() method test.*/
	@Test
	public final void testGetInfo() {

		DBTableSpace classUT = new DBTableSpace("Unlimited tablespace", "NoLess");
		// Both connections are given here; without them getInfo opens its own, as DatabaseTest
		// shows.
		classUT.setSysConnection(getJDBCMockObjectFactory().createMockConnection());
		classUT.setUserConnection(getJDBCMockObjectFactory().createMockConnection());
		classUT.setUser("test");
		classUT.setTableSpaceName("test");
		// Nothing is prepared on the mock connections, so only a non-null answer is checked.
		assertTrue(classUT.getInfo() != null);
	}

	ComponentFactory componentFactory;
	
}//DBTableSpaceTest
