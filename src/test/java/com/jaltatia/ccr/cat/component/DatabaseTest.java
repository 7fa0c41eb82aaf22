/*
 * Runs the database checks against a PostgreSQL server at localhost:5432, whose superuser postgres
 * uses password postgres, with role and database cat. setUp reuses ChecksTest.setUp for the
 * factory and the event subscriber, then prepares the roles the privilege tests need. Each test
 * first calls connect, which drops the previous session and stores the answers in
 * Auditor.commandLineArgs, and then runs checks through ChecksTest.check. Expected values are
 * queried directly over JDBC as cat.
 */
package com.jaltatia.ccr.cat.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltatia.ccr.cat.Auditor;
import com.jaltatia.ccr.cat.Input;
import com.jaltatia.ccr.cat.Run;
import com.jaltatia.ccr.cat.menu.Menu;
import com.jaltatia.ccr.cat.menu.TopMenu;
import com.jaltatia.ccr.cat.subscriber.Event;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database checks against the PostgreSQL server on localhost (role cat, database cat,
 * superuser postgres), and DbConn's connection strings.
 */
public class DatabaseTest {
	private static final String URL = "jdbc:postgresql://localhost:5432/cat";

	@BeforeClass
	public static void setUp() throws Exception {
		ChecksTest.setUp();
		try (Connection c = DriverManager.getConnection(URL, "postgres", "postgres")) {
			// pg_monitor shows up in the privileges check's description.
			c.createStatement().execute("GRANT pg_monitor TO cat");
			// Creates catlocked only when missing, so repeated runs do not fail on an existing
			// role; NOLOGIN makes its status LOCKED.
			c.createStatement().execute("DO $$ BEGIN IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'catlocked')"
					+ " THEN CREATE ROLE catlocked NOLOGIN; END IF; END $$");
		}
	}

	@AfterClass
	public static void tearDown() {
		Auditor.clear();
	}

	/** A new database session answered from the command line. */
	private static void connect(String database, String type, String user, String password) {
		// Clearing the Auditor and these two static fields drops the previous session, so the next
		// check connects anew with these answers.
		Auditor.clear();
		DbConn.DATABASE_STR = null;
		ComponentFactory.database = null;
		Map<String, String> args = Auditor.commandLineArgs;
		args.put("Database", database);
		args.put("DatabaseType", type);
		args.put("DatabaseUser", user);
		args.put("DatabasePassword", password);
		args.put("DatabaseHost", "localhost");
		args.put("DatabasePort", "5432");
		// The service name is used as the database name, as in URL.
		args.put("DatabaseServiceName", "cat");
		args.put("DatabaseSystemUser", "postgres");
		args.put("DatabaseSystemPassword", "postgres");
		args.put("TableSpaceName", "pg_default");
	}

	/**
	 * Returns the first column of the first row, as the cat role sees it.
	 */
	private static String query(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "cat", "cat")) {
			ResultSet rs = c.createStatement().executeQuery(sql);
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	public void connectivity() throws Exception {
		connect("Postgres", "1", "cat", "cat");
		Event event = ChecksTest.check("DBConnectivity", "success", "Equal");
		assertTrue(event.isPassed());
		assertEquals(URL, event.getDesc());
		// The parcel holds the text that becomes connection.out.
		assertEquals("postgres_user=cat\npostgres_connection=" + URL, event.getParcel().toString());

		connect("Postgres", "1", "cat", "wrong");
		event = ChecksTest.check("DBConnectivity", "success", "Equal");
		assertFalse(event.isPassed());
		assertEquals("connection failed", event.getDesc());
		// the session's saved credentials keep the user, not the password
		File[] saved = new File(".").listFiles((dir, name) -> name.endsWith(".ser"));
		assertTrue(saved.length > 0);
		for (File ser : saved)
			assertFalse(new String(Files.readAllBytes(ser.toPath()), StandardCharsets.ISO_8859_1).contains("wrong"));

		// no DB2 driver here: a failed connection, not a crash
		connect("DB2", "1", "cat", "cat");
		event = ChecksTest.check("DBConnectivity", "success", "Equal");
		assertEquals("connection failed", event.getDesc());
	}

	@Test
	public void versionCharSetAndProcesses() throws Exception {
		connect("Postgres", "1", "cat", "cat");
		Event event = ChecksTest.check("DBVersion", "9.6", "NoLess");
		// The reported version is the server's own server_version text.
		assertEquals(query("SHOW server_version"), event.getDesc());
		assertTrue(event.isPassed());
		assertFalse(ChecksTest.check("DBVersion", "99", "NoLess").isPassed());

		event = ChecksTest.check("DBCharSet", "UTF8", "Equal");
		// Two encodings are reported, joined by ", ".
		assertEquals("UTF8, UTF8", event.getDesc());
		assertTrue(event.isPassed());

		int max = Integer.parseInt(query("SHOW max_connections"));
		event = ChecksTest.check("DBProcesses", "100", "NoLess");
		assertEquals("" + max, event.getDesc());
		assertEquals(max >= 100, event.isPassed());
		// One more than the server allows never passes.
		assertFalse(ChecksTest.check("DBProcesses", "" + (max + 1), "NoLess").isPassed());
	}

	@Test
	public void privilegesAndTableSpace() throws Exception {
		connect("Postgres", "1", "cat", "cat");
		Event event = ChecksTest.check("DBPrivileges", "OPEN", "NoLess");
		assertEquals("OPEN, pg_monitor", event.getDesc());
		assertTrue(event.isPassed());
		connect("Postgres", "1", "catlocked", "");
		assertEquals("LOCKED", ChecksTest.check("DBPrivileges", "OPEN", "NoLess").getDesc());
		assertFalse(ChecksTest.api.getEvent().isPassed());

		connect("Postgres", "1", "cat", "cat");
		event = ChecksTest.check("DBTableSpace", "USERS = UNLIMITED.", "NoLess");
		assertEquals("pg_default = UNLIMITED.", event.getDesc());
		assertTrue(event.isPassed());
		// A check built directly, outside the factory; its second getInfo must still report the
		// table space.
		DBTableSpace tableSpace = new DBTableSpace("USERS = UNLIMITED.", "NoLess");
		tableSpace.getInfo();
		assertEquals("pg_default = UNLIMITED.", tableSpace.getInfo()); // connects anew
		connect("Postgres", "1", "cat", "cat");
		// pg_global is reported as NO ACCESS for cat and fails.
		Auditor.commandLineArgs.put("TableSpaceName", "pg_global");
		event = ChecksTest.check("DBTableSpace", "USERS = UNLIMITED.", "NoLess");
		assertEquals("pg_global = NO ACCESS.", event.getDesc());
		assertFalse(event.isPassed());
		// A role the server does not know fails the check.
		connect("Postgres", "1", "nobody_here", "cat");
		assertFalse(ChecksTest.check("DBTableSpace", "USERS = UNLIMITED.", "NoLess").isPassed());
	}

	@Test
	public void connectionStrings() throws Exception {
		connect("Oracle", "1", "scott", "tiger");
		Auditor.commandLineArgs.put("DatabaseServiceName", "orcl");
		DbConn.initDBType();
		// The thin connection string is built from the host, port and service name answers.
		assertEquals("jdbc:oracle:thin:@localhost:5432:orcl", DbConn.getDbConn("oracle ", "User").getDbConnectionStr());

		// the menus list a RAC's hosts
		File answers = new File(Run.newDir(), "answers");
		try (FileWriter writer = new FileWriter(answers)) {
			// Answers for type 2: a host and port, then another host and port until a lone ".",
			// then the service name.
			writer.write("Oracle\nscott\ntiger\n2\nlocalhost\n5432\ndb2\n5432\n.\norcl\n");
		}
		// From here on the menus read their answers from this file.
		Input.instance(answers.getPath());
		connect("Oracle", "2", "scott", "tiger");
		Menu menu = TopMenu.instance(null);
		menu.setInteractiveMode(true);
		try {
			DbConn.initDBType();
			assertEquals("jdbc:oracle:thin:@(DESCRIPTION=(FAILOVER=ON)(ADDRESS_LIST=(LOAD_BALANCE=ON)"
					+ "(ADDRESS=(PROTOCOL=TCP)(HOST=localhost)(PORT=5432))(ADDRESS=(PROTOCOL=TCP)(HOST=db2)(PORT=5432)))"
					+ "(CONNECT_DATA=(SERVICE_NAME=orcl)))", DbConn.getDbConn("oracle ", "User").getDbConnectionStr());
		} finally {
			// Interactive mode is restored even on failure, so later tests never prompt.
			menu.setInteractiveMode(false);
		}
	}
}
