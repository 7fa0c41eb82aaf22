/*
 * Reports the database character sets by running up to two queries whose SQL text and
 * result-column names are read from the database.properties resource under keys prefixed with
 * DbConn.DATABASE_STR. getInfo opens a "User" connection through DbConn unless one was injected
 * with setConnection, builds the text in desc, and closes the connection before returning.
 * getEvent wraps desc in an Event, so getInfo must run first for the event to carry a description.
 * A SQLException drops the DbConn and yields a fixed failure text.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.subscriber.Event;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class determines the character sets of the database that is
 * currently being checked.
 * 
 * @see Component
 */
public class DBCharSet extends Component {

    /**
     * Component for logging messages.
     */
	private static Logger log = Logger.getLogger(DBCharSet.class);
	
	/**
	 * Define database connection. 
	 */
	private Connection connection = null;
	
	/**
	 * Set only when getInfo opens the connection itself, so that a failed query can drop it; stays
	 * null when a connection was injected.
	 */
	private DbConn dbConn = null;
	
	/**
	 * Description of what this component checks.
	 */
	public final static String menuDesc = 
			ComponentFactory.messageResourceFactory.getMessage("charset.menu.desc");

	/**
	 * Menu name of this component.
	 */
	public final static String menuName = 
			ComponentFactory.messageResourceFactory.getMessage("charset.menu.name");
	
	/**
	 * Built from DATABASE_STR with underscores turned into spaces; used in the event title and for
	 * the DbConn lookup.
	 */
	private String dbName;

	/**
	 * Full text gathered by getInfo; getEvent reports it even when getInfo returned the shortened
	 * "UTF8".
	 */
	private String desc;

	/**
	 * Construct a component that checks the character sets supported by a
	 * Database.
	 * 
	 * @param criterion reference to the baseline
	 * @param ruleset   ruleset used to interpret output
	 */
	public DBCharSet(String criterion, String ruleset) {
		super("DBCharSet", ComponentRank.getComponentRank("DBCharSet", criterion), ruleset);
	}

	/**
	 * Lets a subclass give its own name, which is also the key for the rank lookup.
	 */
	protected DBCharSet(String dbName, String criterion, String ruleset) {
		super(dbName, ComponentRank.getComponentRank(dbName, criterion), ruleset);
	}
	
	protected final void setDbName(String dbName) {
		this.dbName = dbName;
	}
	
	protected Event getEvent() {
	    
		Event event = new Event(dbName + " character set");
		event.setComponentName(this.getClass().getSimpleName());
		event.setDesc(desc);
		
		return event;
	}

	protected String getInfo() {

		Statement stmt = null;
		ResultSet rs = null;
		String service = null;
		
		try {
			if (connection == null) {
				
				if (DbConn.DATABASE_STR == null) DbConn.initDBType();		
				// initDBType runs only when the prefix is unset, so a prefix set beforehand skips
				// detection.
				setDbName(DbConn.DATABASE_STR.replace('_', ' '));

		        dbConn = DbConn.getDbConn(dbName, "User");
		        connection = dbConn.getConnection(); 
				// Filled only on this path; it replaces "{0}" in the nls_charset query below.
				service = dbConn.getServiceName();
			}
			
            Properties p = new Properties();
            // The resource is read on every call; an IOException is only logged, so the properties
            // stay empty and every query below is skipped.
            try (InputStream in = DBCharSet.class.getClassLoader().getResourceAsStream("database.properties")) {
                p.load(in);
            } catch (FileNotFoundException e) {
                log.error(e);
            } catch (IOException e) {
                log.error(e);
            }
            
			if (connection != null) {
			    stmt = connection.createStatement();
                String sql = p.getProperty(DbConn.DATABASE_STR + "nls_nchar_charset");
                // With no SQL for this key, rs stays null and desc stays "no record".
                if (sql != null) rs = stmt.executeQuery(sql);
	            
				// Sentinel that the second query checks to choose between replacing and appending.
				desc = "no record";
				if (rs != null && rs.next()) {
                    String col = p.getProperty(DbConn.DATABASE_STR + "col_charset");
                    if (col != null) {
                        // The trailing ", " lets the second value be appended, giving "A, B".
                        desc = rs.getString(col) + ", ";
                    }
				}
				
                sql = p.getProperty(DbConn.DATABASE_STR + "nls_charset");
                if (sql != null && sql.indexOf("{0}") > -1) sql = sql.replace("{0}", service);
                // Running a new query on the same Statement closes its previous ResultSet under
                // JDBC, so rs can be reused.
                if (sql != null) rs = stmt.executeQuery(sql);
	            
                if (rs != null && rs.next()) {
                    String col = p.getProperty(DbConn.DATABASE_STR + "col_charset");
                    if (col != null) {
                        // Example: first row "AL16UTF16" gives "AL16UTF16, ", second row
                        // "AL32UTF8" gives "AL16UTF16, AL32UTF8"; with no first row, desc is just
                        // the second value.
                        desc = ("no record".equals(desc) ? 
                                rs.getString(col) : desc + rs.getString(col));
                    }
				}
			}
            
		} catch (SQLException e) {
		    if (dbConn != null) dbConn.drop();
			desc = "connection or query failed";
			log.error(desc, e);
			// The finally block still closes the resources before this value is returned.
			return desc;
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
				if (connection != null) connection.close();
			} catch (Exception e) {
			    log.error("connection or query failed", e);
			}
		}

		// Example: "AL16UTF16, AL32UTF8" contains "UTF8", so "UTF8" is returned while desc keeps
		// the full text.
		if (desc != null && desc.contains("UTF8")) {
			return "UTF8";
		}
		return desc;
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}
}
