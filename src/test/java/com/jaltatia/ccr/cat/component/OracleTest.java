/*
 * Checks what Oracle database components report when their queries are answered by mockrunner's
 * mock JDBC connection. Before each test, setUp builds the component factory from the validated
 * spec and selects US messages. It also sets DbConn's static prefix to "oracle_" and takes the
 * adapter's mock connection. Each test registers canned result sets with prepare, hands that
 * connection to a component, and compares the component's getInfo text.
 */
package com.jaltatia.ccr.cat.component;

import static org.junit.Assert.assertEquals;

import com.jaltatia.ccr.cat.Auditor;
import com.jaltatia.ccr.cat.MessageResourceFactory;
import com.mockrunner.jdbc.BasicJDBCTestCaseAdapter;
import com.mockrunner.mock.jdbc.MockConnection;
import com.mockrunner.mock.jdbc.MockResultSet;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

/**
 * The Oracle queries of database.properties, answered by mockrunner result sets.
 */
public class OracleTest extends BasicJDBCTestCaseAdapter {
	private MockConnection connection;

	@Before
	public void setUp() throws Exception {
		// Must run first: the adapter's setUp creates the mock object factory that supplies the
		// connection fetched below.
		super.setUp();
		ComponentFactory.instance(System.getProperty("os.name"), new Auditor("spec").validate());
		ComponentFactory.messageResourceFactory = MessageResourceFactory.getInstance(Locale.US);
		// A static field, so it stays set for every later test in the same JVM.
		DbConn.DATABASE_STR = "oracle_";
		connection = getJDBCMockObjectFactory().getMockConnection();
	}

	/**
	 * Registers one single-column result set for both plain and prepared statements. The key is a
	 * fragment of SQL, so any statement whose text contains it gets these rows.
	 */
	private void prepare(String sql, String column, Object... values) {
		MockResultSet rs = new MockResultSet(sql);
		rs.addColumn(column, values);
		connection.getStatementResultSetHandler().prepareResultSet(sql, rs);
		connection.getPreparedStatementResultSetHandler().prepareResultSet(sql, rs);
	}

	@Test
	public void charSetAndProcesses() {
		prepare("'NLS_NCHAR_CHARACTERSET'", "charset", "AL16UTF16");
		prepare("'NLS_CHARACTERSET'", "charset", "WE8ISO8859P1");
		DBCharSet charSet = new DBCharSet("UTF8", "Equal");
		charSet.setConnection(connection);
		// Both charset rows appear, joined with ", ", national charset first.
		assertEquals("AL16UTF16, WE8ISO8859P1", charSet.getInfo());

		prepare("v$parameter", "processes", "300");
		DBProcesses processes = new DBProcesses("100", "NoLess");
		processes.setConnection(connection);
		assertEquals("300", processes.getInfo());
	}

	@Test
	public void privilegesAndTableSpace() {
		prepare("dba_users", "account_status", "OPEN");
		prepare("dba_sys_privs", "privilege", "CREATE SESSION", "UNLIMITED TABLESPACE");
		prepare("dba_role_privs", "granted_role", "CONNECT");
		DBPrivileges privileges = new DBPrivileges("OPEN", "NoLess");
		privileges.setConnection(connection);
		privileges.setUser("scott");
		assertEquals("OPEN, CREATE SESSION, UNLIMITED TABLESPACE, CONNECT", privileges.getInfo());

		// Two columns are needed here, so the result set is built by hand rather than with
		// prepare. It is registered for plain statements only.
		MockResultSet quotas = new MockResultSet("user_ts_quotas");
		quotas.addColumn("tablespace_name", new Object[] { "USERS", "TOOLS" });
		quotas.addColumn("max_bytes", new Object[] { -1L, 1048576L });
		connection.getStatementResultSetHandler().prepareResultSet("user_ts_quotas", quotas);
		DBTableSpace tableSpace = new DBTableSpace("USERS = UNLIMITED.", "NoLess");
		tableSpace.setSysConnection(connection);
		tableSpace.setUserConnection(connection);
		tableSpace.setUser("scott");
		tableSpace.setTableSpaceName("TOOLS");
		// The expected text names the UNLIMITED TABLESPACE grant and TOOLS's quota of 1048576
		// bytes. The USERS row with max_bytes -1 does not appear.
		assertEquals("privilege = UNLIMITED TABLESPACE; TOOLS = 1048576 bytes.", tableSpace.getInfo());
	}
}
