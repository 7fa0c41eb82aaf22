/*
 * Reports the database's maximum process count by running the "processes" query from
 * database.properties and reading the "col_processes" column as an integer. When no connection was
 * injected and the query is missing for the current DATABASE_STR prefix, getInfo returns a
 * not-supported text without connecting. Otherwise it opens a "System" connection through DbConn,
 * stores the number or a status text in desc, and closes everything in the finally block. getEvent
 * wraps desc, so it must be called after getInfo.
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
 * This class determines the maximum number of processes of the database that is
 * currently being checked.
 * 
 * @see Component
 */
public class DBProcesses extends Component {

    /**
     * Component for logging messages.
     */
	private static Logger log = Logger.getLogger(DBProcesses.class);
	
	/**
	 * Define database connection. 
	 */
	private Connection connection = null;
	
	/**
	 * Set only when getInfo opens the connection itself, so that a SQLException can drop it.
	 */
	private DbConn dbConn = null;
	
	/**
	 * Description of what this component checks.
	 */
	public final static String menuDesc = 
			ComponentFactory.messageResourceFactory.getMessage("dbprocesses.menu.desc");

	/**
	 * Menu name of this component.
	 */
	public final static String menuName = 
			ComponentFactory.messageResourceFactory.getMessage("dbprocesses.menu.name");
	
	private String dbName;

	/**
	 * Process count as text, "no record", a not-supported or failure text, or null if the
	 * properties could not be read.
	 */
	private String desc;

	/**
	 * Construct a component that checks the number of processes of a Database.
	 * 
	 * @param criterion reference to the baseline
	 * @param ruleset   ruleset used to interpret output
	 */
	public DBProcesses(String criterion, String ruleset) {
		super("DBProcesses", ComponentRank.getComponentRank("DBProcesses", criterion), ruleset);
	}

	protected DBProcesses(String dbName, String criterion, String ruleset) {
		super(dbName, ComponentRank.getComponentRank(dbName, criterion), ruleset);
	}
	
	protected final void setDbName(String dbName) {
		this.dbName = dbName;
	}
	
	protected Event getEvent() {
	    
		Event event = new Event(" max processes");
		event.setComponentName(this.getClass().getSimpleName());
		event.setDesc(desc);
		
		return event;
	}

	protected String getInfo() {

		String info = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
		    
            Properties p = new Properties();
            try (InputStream in = DBProcesses.class.getClassLoader().getResourceAsStream("database.properties")) {
                // No local catch: read failures go to the outer handlers, which only log, so desc
                // is returned unchanged.
                p.load(in);
            }
            
            if (DbConn.DATABASE_STR == null) DbConn.initDBType();
            String sql = p.getProperty(DbConn.DATABASE_STR + "processes");
            // Only without an injected connection does a missing query mean unsupported; with one,
            // the method falls through to "no record".
            if (connection == null && sql == null) {
    	        desc = "DB Processes Component not supported for " + DbConn.DATABASE_STR.replace('_', ' ');
                return desc;
            }
		    if (connection == null) {
		        setDbName(DbConn.DATABASE_STR.replace('_', ' '));
		        // Processes are read with the "System" connection type.
		        dbConn = DbConn.getDbConn(dbName, "System");
		        connection = dbConn.getConnection();
            }
			if (connection != null) {
				stmt = connection.createStatement();
                 
                if (sql != null) rs = stmt.executeQuery(sql);
				desc = "no record";
				if (rs != null && rs.next()) {
                    String col = p.getProperty(DbConn.DATABASE_STR + "col_processes");
                    if (col != null) {
                        // Example: a column value of 150 becomes "150"; under JDBC a SQL NULL
                        // reads as 0.
                        info = "" + rs.getInt(col);
                    }
                    desc = info;
				}
			}
            
		} catch (SQLException e) {
		    if (dbConn != null) dbConn.drop();
			desc = "connection or query failed";
			log.error(desc, e);
		} catch (FileNotFoundException e) {
		    log.error(e);
		} catch (IOException e) {
		    log.error(e);
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
                if (connection != null) connection.close();
			} catch (Exception e) {
			    // A failure while closing overrides the process count already in desc.
			    desc = "connection or query failed";
			    log.error(desc, e);
			}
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
