/*
 * Builds JDBC connections to Oracle, Postgres or DB2 from a database's server details and login.
 * It gathers those details once, by prompt or from command-line arguments, and caches them in
 * serialized files in the working directory. getDbConn pairs a DbService (hosts, ports, service
 * name) with a DbUser (user name, password) for one database name and user type; each is read back
 * from its .ser file when that file exists, otherwise built afresh. A fresh object is pegged when
 * a recent file from an earlier save exists, so its prompts offer the earlier answers as defaults;
 * otherwise it is raw and prompts plainly. getConnection then registers the driver chosen by the
 * shared ComponentFactory.database, builds the URL and connects, also refreshing the shared
 * DATABASE_STR prefix.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.Auditor;
import com.jaltatia.ccr.cat.AuditorConstants;
import com.jaltatia.ccr.cat.component.password.PasswordField;
import com.jaltatia.ccr.cat.menu.CheckedDialog;
import com.jaltatia.ccr.cat.menu.Menu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.jdbc.driver.OracleDriver;

import org.apache.log4j.Logger;
import org.postgresql.Driver;

/**
 * This class contains the list of functions and field for database connectivity
 *
 */

public class DbConn implements Serializable {
	private static final long serialVersionUID = 0L;

	public static final String border = "---------------------------------------";

	/** The database string. */
	public static String DATABASE_STR = null;

	/**
	 * Two-space prefix for the server-type menu lines printed by DbService.dbType.
	 */
	public static final String indent = "  ";

	private static Logger log = Logger.getLogger(DbConn.class);

	/** DB2 constant string for {@link #DATABASE_STR}. */
	public static final String DB2_STR = "db2_";

	/** DB2 constant string variable. */
	public static final String DB2_URL = "jdbc:db2://";

	/** Oracle constant string for {@link #DATABASE_STR}. */
	public static final String ORACLE_STR = "oracle_";

	/** Oracle constant string variable. */
	public static final String ORACLE_URL = "jdbc:oracle:thin:@";

	/** Postgres constant string for {@link #DATABASE_STR}. */
	public static final String POSTGRES_STR = "postgres_";

	/** Postgres constant string variable. */
	public static final String POSTGRES_URL = "jdbc:postgresql://";

	/**
	 * Function is used to initialize the data base type.
	 */
	public static String initDBType() {
		// The type is asked for only while ComponentFactory.database is unset, so later calls
		// reuse the first answer; interactively it comes from a dialog, otherwise from the
		// "Database" command-line argument.
		if (ComponentFactory.database == null) {
			if (Menu.isInteractiveMode()) {
				ComponentFactory.database = ComponentFactory.Database
						.getDatabase(new CheckedDialog("Enter the database type: ", 2, ".*")
								.getInput());
			} else {
				ComponentFactory.database = ComponentFactory.Database.getDatabase(Auditor.commandLineArgs
						.get("Database"));
			}
		}
		// Maps the chosen type to its prefix, so Postgres gives "postgres_"; a value with no case
		// leaves DATABASE_STR as it was.
		switch (ComponentFactory.database) {
			case Oracle:
				DATABASE_STR = ORACLE_STR;
				break;
			case Postgres:
				DATABASE_STR = POSTGRES_STR;
				break;
			case DB2:
				DATABASE_STR = DB2_STR;
				break;
		}
		return DATABASE_STR;
	}

	/**
	 * This function calls constructor which will return the db object
	 * 
	 * @param dbName
	 *            database name
	 * @param type
	 *            user type
	 */
	public static DbConn getDbConn(String dbName, String type) {
		// The user is built before the service, so in a fresh run the login prompts come before
		// the server prompts.
		DbConn dbConn = new DbConn();
		dbConn.dbUser = DbUser.getDbUser(dbName, type);
		dbConn.dbService = DbService.getDbService(dbName);
		return dbConn;
	}

	/**
	 * Both parts are set by getDbConn or the setters and must be present before getConnection,
	 * drop or the getters run.
	 */
	private DbService dbService;
	private DbUser dbUser;

	/**
	 * private constructor
	 */
	private DbConn() {
	}

	/**
	 * This module is used to drop the database instance and user
	 */
	void drop() {
		// Deletes only the cached per-name files, so the next getDbConn for this name asks again;
		// the recent files stay, so the rebuilt objects are pegged to them.
		dbUser.drop();
		dbService.drop();
	}

	/**
	 * This function is used to get the database connection
	 * 
	 * @return Connection
	 */
	Connection getConnection() {
		// Returns null instead of throwing when registering or connecting raises SQLException; the
		// error is only logged, so callers must check for null.
		Connection connection = null;
		try {
			// Sets DATABASE_STR again and registers the vendor driver with DriverManager before
			// the URL is built and used.
			switch (ComponentFactory.database) {
				case Oracle:
					DATABASE_STR = ORACLE_STR;
					DriverManager.registerDriver(new OracleDriver());
					break;
				case Postgres:
					DATABASE_STR = POSTGRES_STR;
					DriverManager.registerDriver(new Driver());
					break;
				case DB2:
					DATABASE_STR = DB2_STR;
					// a DB2 driver on the class path registers itself
					break;
				default:
					DriverManager.registerDriver(null);
			}
			String dbConnStr = getDbConnectionStr();
			// The printed line carries the URL and user name, not the password.
			if (dbConnStr != null) {
				System.out.println("Database Connection String for user - " + dbUser.user + " :- "
						+ dbConnStr);
			}
			connection = DriverManager.getConnection(dbConnStr, dbUser.user, dbUser.password);
		} catch (SQLException e) {
			log.error("error, connecting as " + dbUser.user, e);
		}
		return connection;
	}

	/**
	 * Gets the db connection str.
	 * 
	 * @return the db connection str
	 */
	String getDbConnectionStr() {
		String connectionStr = getAddressStr();
		switch (ComponentFactory.database) {
			case Oracle:
				// a RAC description already names the service
				connectionStr = dbService.hosts.size() > 1 ? connectionStr : connectionStr + ":" + dbService.serviceName;
				// With two or more hosts the URL is the thin prefix followed by the whole
				// description from getAddressStr.
				return ORACLE_URL + connectionStr;
			case Postgres:
				connectionStr = connectionStr + "/" + dbService.serviceName;
				return POSTGRES_URL + connectionStr;
			case DB2:
				connectionStr = connectionStr + "/" + dbService.serviceName;
				return DB2_URL + connectionStr;
		}
		return null;
	}

	/**
	 * One host gives "host:port". Several hosts give an Oracle connect description with failover
	 * and load balancing over every pair, followed by the service name; for a:1521 and b:1522 with
	 * service S the list holds (ADDRESS=(PROTOCOL=TCP)(HOST=a)(PORT=1521)) then the same for b,
	 * followed by (CONNECT_DATA=(SERVICE_NAME=S)). hosts must hold at least one pair.
	 */
	private String getAddressStr() {
		String connectionStr = null;
		if (dbService.hosts.size() > 1) {
			connectionStr = "(DESCRIPTION=(FAILOVER=ON)(ADDRESS_LIST=(LOAD_BALANCE=ON)";
			for (String hostport[] : dbService.hosts) {
				connectionStr = connectionStr + "(ADDRESS=(PROTOCOL=TCP)(HOST=" + hostport[0]
						+ ")(PORT=" + hostport[1] + "))";
			}
			connectionStr = connectionStr + ")(CONNECT_DATA=(SERVICE_NAME=" + dbService.serviceName
					+ ")))";
		} else {
			String hostport[] = dbService.hosts.get(0);
			connectionStr = hostport[0] + ":" + hostport[1];
		}
		return connectionStr;
	}

	String getServiceName() {
		return dbService.serviceName;
	}

	String getUser() {
		return dbUser.user;
	}

	/**
	 * The setters replace a part without reading or writing any .ser file.
	 */
	public void setDbService(DbService dbService) {
		this.dbService = dbService;
	}

	public void setDbUser(DbUser dbUser) {
		this.dbUser = dbUser;
	}

	/**
	 * Server location of one database: server type, the list of host and port pairs, and the
	 * service name. It is serialized so later runs reuse it, while subclasses decide how each
	 * value is asked for.
	 */
	public static abstract class DbService implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Holds the last saved service of any database name and is the source of defaults for
		 * PeggedDbService.
		 */
		protected static final String RECENT_DB_SERVICE = "recentDbService.ser";

		/**
		 * For dbName "audit" the cache is "audit.ssr" spelled as dbName plus ".ser". A fresh
		 * service has already run its prompts in its constructor and is saved at once.
		 */
		private static DbService getDbService(String dbName) {
			String filename = dbName + ".ser";
			if (new File(filename).exists()) {
				return retrieveDbService(filename);
			} else {
				DbService dbService;
				if (new File(RECENT_DB_SERVICE).exists())
					dbService = new PeggedDbService(dbName);
				else
					dbService = new RawDbService(dbName);
				save(dbService);
				return dbService;
			}
		}

		/**
		 * Any failure, including a missing file or an object of another class, is logged and
		 * rethrown as a RuntimeException.
		 */
		private static DbService retrieveDbService(String filename) {
			DbService dbService = null;
			FileInputStream fis = null;
			ObjectInputStream in = null;
			try {
				fis = new FileInputStream(filename);
				in = new ObjectInputStream(fis);
				dbService = (DbService) in.readObject();
				in.close();
				return dbService;
			} catch (Exception e) {
				String msg = "error, deserializing " + filename;
				log.error(msg, e);
				throw new RuntimeException(msg, e);
			}
		}

		/**
		 * Writes the same object twice, to the per-name file and to the recent file, so the next
		 * new database name starts from these values. An IOException is rethrown as a
		 * RuntimeException, and by then the first file may already be written.
		 */
		private static void save(DbService dbService) {
			String filename = dbService.dbName + ".ser";
			FileOutputStream fos = null;
			ObjectOutputStream out = null;
			try {
				fos = new FileOutputStream(filename);
				out = new ObjectOutputStream(fos);
				out.writeObject(dbService);
				out.close();
				fos = new FileOutputStream(RECENT_DB_SERVICE);
				out = new ObjectOutputStream(fos);
				out.writeObject(dbService);
				out.close();
				return;
			} catch (IOException e) {
				String msg = "error, saving " + filename;
				log.error(msg, e);
				throw new RuntimeException(msg, e);
			}
		}

		private final String dbName;

		/**
		 * 1 means single instance and 2 means RAC, matching the menu; only initHosts reads it.
		 */
		private int dbType;

		/**
		 * Each element is a two-string array {host, port}; element 0 is always the first host
		 * asked for.
		 */
		private List<String[]> hosts;
		private String serviceName;

		/**
		 * The interactive dialog accepts only "1" or "2". Otherwise the "DatabaseType" argument is
		 * parsed, and Integer.parseInt throws NumberFormatException when it is absent or not a
		 * number.
		 */
		private void dbType() {
			if (Menu.isInteractiveMode()) {
				System.out.println("  Choose the server type : ");
				System.out.println(indent
						+ ComponentFactory.formatList(1, "single instance", ""));
				System.out.println(indent + ComponentFactory.formatList(2, "Oracle RAC", ""));
				dbType = Integer
						.parseInt(new CheckedDialog("Choice 1 or 2: ", 2, "[12]").getInput());
			} else {
				dbType = Integer.parseInt(Auditor.commandLineArgs.get("DatabaseType"));
			}
		}

		/**
		 * The constructor only stores the name; each subclass calls init itself once any state its
		 * prompts read is ready.
		 */
		public DbService(String dbName) {
			this.dbName = dbName;
		}

		/**
		 * This function is used get the db credentials
		 */
		protected void init() {
			// dbType must run before initHosts, which reads it to decide whether to ask for more
			// hosts.
			dbType();
			initHosts();
			initServiceName();
		}

		/**
		 * File.delete returns false rather than throwing when the file is missing, and that result
		 * is ignored.
		 */
		private void drop() {
			File file = new File(dbName + ".ser");
			file.delete();
		}

		/**
		 * Each hook gets the prompt text, an indent and either a regex or a numeric range, which
		 * both subclasses pass to CheckedDialog.
		 */
		protected abstract int getDbType(String prompt, int indent, String pattern);

		protected abstract String getFirstHost(String prompt, int indent, String pattern);

		protected abstract String getPort(String prompt, int indent, int min, int max);

		protected abstract String getAnotherHost(String prompt, int indent, String pattern);

		protected abstract String getServiceName(String prompt, int indent, String pattern);

		private void initHosts() {
			// The first host and port are always asked for; ports are limited to 1 through 65535.
			hosts = new ArrayList<String[]>();
			String[] hostPort = new String[2];
			hostPort[0] = getFirstHost(ComponentFactory.messageResourceFactory
					.getMessage("dbconn.databaseHost.txt"), 2, "\\w+.*");
			hostPort[1] = getPort(ComponentFactory.messageResourceFactory
					.getMessage("dbconn.databasePort.txt"), 2, 1, 65535);
			hosts.add(hostPort);
			if (dbType == 1 || !Menu.isInteractiveMode()) {
				// single instance of the db, or the one host the command line names
				return;
			}
			String host;
			// Extra hosts are read until getAnotherHost returns null, which it does for a lone
			// "."; the pattern accepts dotted names with hyphens such as "db-1.lan", and each
			// extra host is asked for its own port.
			while ((host = getAnotherHost(
					"Enter another host name, IP address or type . and Enter to end the list: ", 2,
					"(((\\w|-)+(\\.(\\w|-)+)*)|\\.)")) != null) {
				String[] hostPort1 = new String[2];
				hostPort1[0] = host;
				hostPort1[1] = getPort(ComponentFactory.messageResourceFactory
						.getMessage("dbconn.databasePort.txt"), 2, 1, 65535);
				hosts.add(hostPort1);
			}
		}

		private void initServiceName() {
			// Service names may contain only word characters and dots.
			serviceName = getServiceName(ComponentFactory.messageResourceFactory
					.getMessage("dbconn.databaseName.txt"), 2, "(\\w|\\.)+");
		}

		public void setHosts(List<String[]> hosts) {
			this.hosts = hosts;
		}

		public void setServiceName(String serviceName) {
			this.serviceName = serviceName;
		}
	}

	/**
	 * Prompts with the values of the recent service as defaults; idx walks recent.hosts so the nth
	 * host and port prompts offer the nth earlier pair.
	 */
	private static class PeggedDbService extends DbService {
		private static final long serialVersionUID = 1L;
		private DbService recent;
		/**
		 * Reset by getFirstHost and advanced only by getPort.
		 */
		private int idx = 0;

		private PeggedDbService(String dbName) {
			super(dbName);
			// recent must be loaded before init, because every prompt method reads it.
			recent = DbService.retrieveDbService(RECENT_DB_SERVICE);
			init();
		}

		@Override
		protected int getDbType(String prompt, int indent, String pattern) {
			String given = Integer.toString(recent.dbType);
			String res = new CheckedDialog(prompt + " (" + given + "): ", indent, pattern)
					.getInput(given);
			return Integer.parseInt(res);
		}

		@Override
		protected String getFirstHost(String prompt, int indent, String pattern) {
			// Resets idx so the walk starts at the first earlier pair. Interactively it asks again
			// until the host resolves and answers within 3000 ms; an unknown host raises an
			// IOException, which prints an error and repeats the loop. The command-line host is
			// taken without checks.
			idx = 0;
			String given = recent.hosts.get(idx)[0];
			String host = null;
			boolean hostFlag = false;
			if (Menu.isInteractiveMode()) {
				while (!hostFlag) {
					try {
						host = new CheckedDialog(prompt + " (" + given + "): ", indent, pattern)
								.getInput(given);
						InetAddress hostName = InetAddress.getByName(host);
						hostFlag = hostName.isReachable(3000);
						if (!hostFlag)
							System.out.println(ComponentFactory.messageResourceFactory
									.getMessage("invalidip.error.msg"));

					} catch (IOException e) {
						System.out.println(ComponentFactory.messageResourceFactory
								.getMessage("checkeddialog.error.msg"));
					}
				}
			} else {
				host = Auditor.commandLineArgs.get("DatabaseHost");
			}
			return host;
		}

		@Override
		protected String getPort(String prompt, int indent, int min, int max) {
			String port = null;
			if (Menu.isInteractiveMode()) {
				// Using a default advances idx. With three earlier hosts the first port moves idx
				// to 1, the next host prompt offers recent host 1, its port moves idx to 2, and so
				// on; once idx reaches the list size the prompts carry no default.
				if (idx >= recent.hosts.size())
					port = new CheckedDialog(prompt + ": ", indent, min, max).getInput();
				else {
					String given = recent.hosts.get(idx++)[1];
					port = new CheckedDialog(prompt + " (" + given + "): ", indent, min, max)
							.getInput(given);
				}
			} else {
				port = Auditor.commandLineArgs.get("DatabasePort");
			}
			return port;
		}

		@Override
		protected String getAnotherHost(String prompt, int indent, String pattern) {
			String tmp;
			// Offers the pair at idx without advancing it, so the following getPort offers the
			// matching port.
			if (idx >= recent.hosts.size())
				tmp = new CheckedDialog(prompt + ": ", indent, pattern).getInput();
			else {
				// there is a previous db spec at the
				// list element, give user a chance to
				// make the delimiting element:
				String given = recent.hosts.get(idx)[0];
				tmp = new CheckedDialog(prompt + " (" + given + "): ", indent, pattern)
						.getInput(given);
			}
			// Typing "." ends the list even when a default is shown.
			if (".".equals(tmp))
				return null;
			return tmp;
		}

		@Override
		protected String getServiceName(String prompt, int indent, String pattern) {
			String serviceName = null;
			String given = recent.serviceName;
			if (Menu.isInteractiveMode()) {
				serviceName = new CheckedDialog(prompt + " (" + given + "): ", indent, pattern)
						.getInput(given);
			} else {
				serviceName = Auditor.commandLineArgs.get("DatabaseServiceName");
			}
			return serviceName;
		}
	}

	/**
	 * Used when no recent file exists, so every prompt is asked without a default.
	 */
	private static class RawDbService extends DbService {
		private static final long serialVersionUID = 1L;

		private RawDbService(String dbName) {
			super(dbName);
			init();
		}

		@Override
		protected int getDbType(String prompt, int indent, String pattern) {
			String res = new CheckedDialog(prompt + ": ", indent, pattern).getInput();
			return Integer.parseInt(res);
		}

		@Override
		protected String getFirstHost(String prompt, int indent, String pattern) {
			String host = null;
			boolean hostFlag = false;
			if (Menu.isInteractiveMode()) {
				while (!hostFlag) {
					try {
						// Same reachability loop as in PeggedDbService, without a default.
						host = new CheckedDialog(prompt + ": ", indent, pattern).getInput();
						InetAddress hostName = InetAddress.getByName(host);
						hostFlag = hostName.isReachable(3000);
						if (!hostFlag)
							System.out.println(ComponentFactory.messageResourceFactory
									.getMessage("invalidip.error.msg"));

					} catch (IOException e) {
						System.out.println(ComponentFactory.messageResourceFactory
								.getMessage("checkeddialog.error.msg"));
					}
				}
			} else {
				host = Auditor.commandLineArgs.get("DatabaseHost");
			}
			return host;
		}

		@Override
		protected String getPort(String prompt, int indent, int min, int max) {
			String port = null;
			if (Menu.isInteractiveMode()) {
				port = new CheckedDialog(prompt + ": ", indent, min, max).getInput();
			} else {
				port = Auditor.commandLineArgs.get("DatabasePort");
			}
			return port;
		}

		@Override
		protected String getAnotherHost(String prompt, int indent, String pattern) {
			// Has no non-interactive branch, because initHosts returns before asking for extra
			// hosts when not interactive.
			String tmp = new CheckedDialog(prompt + ": ", indent, pattern).getInput();
			if (".".equals(tmp)) {
				return null;
			}
			return tmp;
		}

		@Override
		protected String getServiceName(String prompt, int indent, String pattern) {
			String serviceName = null;
			if (Menu.isInteractiveMode()) {
				serviceName = new CheckedDialog(prompt + ": ", indent, pattern).getInput();
			} else {
				serviceName = Auditor.commandLineArgs.get("DatabaseServiceName");
			}
			return serviceName;
		}
	}

	/**
	 * Login for one database name and user type. The type is part of the file name, so dbName
	 * "audit" with type "System" is cached in "auditSystem.ser" and recorded in
	 * "recentDbSystem.ser".
	 */
	public static abstract class DbUser implements Serializable {
		private static final long serialVersionUID = 1L;

		protected static final String RECENT_DB = "recentDb";

		/**
		 * Reuses the per-type cache when present; otherwise builds a pegged or raw user, which
		 * prompts in its constructor, and saves it.
		 */
		private static DbUser getDbUser(String dbName, String type) {
			String filename = dbName + type + ".ser";
			if (new File(filename).exists()) {
				return retrieveDbCreds(filename);
			} else {
				filename = RECENT_DB + type + ".ser";
				DbUser dbUser;
				if (new File(filename).exists()) {
					dbUser = new PeggedDbUser(dbName, type);
				} else {
					dbUser = new RawDbUser(dbName, type);
				}
				save(dbUser);
				return dbUser;
			}
		}

		/**
		 * The password is transient, so it is left out of both streams and kept in the static map
		 * under both file names, only after both writes succeed.
		 */
		private static void save(DbUser dbUser) {
			String filename = dbUser.dbName + dbUser.type + ".ser";
			String recentFile = RECENT_DB + dbUser.type + ".ser";
			FileOutputStream fos = null;
			ObjectOutputStream out = null;
			try {
				fos = new FileOutputStream(filename);
				out = new ObjectOutputStream(fos);
				out.writeObject(dbUser);
				out.close();
				fos = new FileOutputStream(recentFile);
				out = new ObjectOutputStream(fos);
				out.writeObject(dbUser);
				out.close();
				passwords.put(filename, dbUser.password);
				passwords.put(recentFile, dbUser.password);
				return;
			} catch (IOException e) {
				String msg = "error, saving " + filename;
				log.error(msg, e);
				throw new RuntimeException(msg, e);
			}
		}

		/**
		 * The password is restored from the map by file name; a file this process never saved
		 * gives a null password.
		 */
		protected static DbUser retrieveDbCreds(String filename) {
			DbUser dbUser = null;
			FileInputStream fis = null;
			ObjectInputStream in = null;
			try {
				fis = new FileInputStream(filename);
				in = new ObjectInputStream(fis);
				dbUser = (DbUser) in.readObject();
				in.close();
				dbUser.password = passwords.get(filename);
				return dbUser;
			} catch (Exception e) {
				String msg = "error, deserializing " + filename;
				log.error(msg, e);
				throw new RuntimeException(msg, e);
			}
		}

		private final String dbName;

		/** The passwords stay in memory, out of the .ser files, by file name. */
		private static final Map<String, String> passwords = new HashMap<String, String>();

		private transient String password;

		/**
		 * Exactly "System" selects the system-user prompts and arguments; any other value selects
		 * the ordinary ones.
		 */
		protected final String type;

		private String user;

		transient DbUser recent;

		public DbUser(String dbName, String type) {
			this.dbName = dbName;
			this.type = type;
		}

		/**
		 * This function is used to initialize the db user
		 */
		protected void init() {
			// The user name is asked for before the password.
			initUser(dbName);
			initPassword(dbName);
		}

		private void drop() {
			File file = new File(dbName + type + ".ser");
			file.delete();
		}

		protected abstract String getUser(String prompt, int indent, String pattern);

		protected abstract String getPassword(String prompt);

		private void initPassword(final String dbName) {
			// For dbName "audit" the prompt ends in " for audit:".
			password = getPassword(ComponentFactory.messageResourceFactory
					.getMessage("dbconn.databasePassword.txt")
					+ " for " + dbName + ":");
		}

		private void initUser(String dbName) {
			if (type.equals("System")) {
				user = getUser(
						ComponentFactory.messageResourceFactory.getMessage("dbconn.databaseSystemUserName.txt")
								+ " " + dbName, 2, "\\w+");
			} else {
				user = getUser("Enter user name for " + dbName, 2, "\\w+");
			}
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setUser(String user) {
			this.user = user;
		}
	}

	/**
	 * Prompts with the user name of the recent login as a default, and uses the recent password as
	 * both mask length and default.
	 */
	private static class PeggedDbUser extends DbUser {
		private static final long serialVersionUID = 1L;
		private DbUser recent;

		private PeggedDbUser(String dbName, String type) {
			super(dbName, type);
			// Reads "recentDb" plus type plus ".ser"; its password comes from the in-memory map.
			recent = DbUser.retrieveDbCreds(RECENT_DB + type + ".ser");
			init();
		}

		@Override
		protected String getUser(String prompt, int indent, String pattern) {
			String user = null;
			String given = recent.user;
			if (Menu.isInteractiveMode()) {
				user = new CheckedDialog(prompt + " (" + given + "): ", indent, pattern)
						.getInput(given);
			} else {
				// If the type is System, then get the Database User
				// name for Oracle/Postgres.
				if (type.equals("System"))
					user = Auditor.commandLineArgs.get("DatabaseSystemUser");
				else
					user = Auditor.commandLineArgs.get("DatabaseUser");
			}
			return user;
		}

		@Override
		protected String getPassword(final String prompt) {
			String password = null;
			StringBuilder tmp = new StringBuilder();
			tmp.append(" (");
			// One asterisk per character of the earlier password, so a six-character password
			// shows " (******): ".
			for (int i = 0; i < recent.password.length(); i++) {
				tmp.append('*');
			}
			tmp.append("): ");
			if (Menu.isInteractiveMode()) {
				// In unattended mode the password is read with a bare " " prompt and no default.
				if (!AuditorConstants.instance.getMODE().equalsIgnoreCase("unattended"))
					password = PasswordField.readPassword("  " + prompt + tmp.toString(),
							recent.password);
				else
					password = PasswordField.readPassword(" ");
			}

			else {
				// If the type is System, then get the Database System
				// password for Oracle/Postgres.
				if (type.equals("System"))
					password = Auditor.commandLineArgs.get("DatabaseSystemPassword");
				else
					password = Auditor.commandLineArgs.get("DatabasePassword");
			}
			return password;
		}
	}

	/**
	 * Used when no recent login of this type exists, so prompts carry no default.
	 */
	private static class RawDbUser extends DbUser {
		private static final long serialVersionUID = 1L;

		private RawDbUser(String dbName, String type) {
			super(dbName, type);
			init();
		}

		@Override
		protected String getUser(String prompt, int indent, String pattern) {
			String user = null;
			if (Menu.isInteractiveMode()) {
				user = new CheckedDialog(prompt + ": ", indent, pattern).getInput();
			} else {
				// If the type is System, then get the Database User
				// name for Oracle/Postgres.
				if (type.equals("System"))
					user = Auditor.commandLineArgs.get("DatabaseSystemUser");
				else
					user = Auditor.commandLineArgs.get("DatabaseUser");
			}
			return user;
		}

		@Override
		protected String getPassword(final String prompt) {
			String password = null;
			if (Menu.isInteractiveMode()) {
				// Same unattended rule as PeggedDbUser, without a masked default.
				if (!AuditorConstants.instance.getMODE().equalsIgnoreCase("unattended")) {
					password = PasswordField.readPassword("  " + prompt + ": ");

				} else
					password = PasswordField.readPassword(" ");
			} else {
				// If the type is System, then get the Database System
				// password for Oracle/Postgres.
				if (type.equals("System"))
					password = Auditor.commandLineArgs.get("DatabaseSystemPassword");
				else
					password = Auditor.commandLineArgs.get("DatabasePassword");
			}
			return password;
		}
	}
}
