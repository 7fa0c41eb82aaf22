/*
 * Lists the account status, privileges and roles of one database user, using SQL templates from
 * database.properties in which "{0}" marks the user name. getInfo first settles the user: from
 * setUser, an interactive dialog, or the "DatabaseUser" command-line argument. It then opens a
 * "System" connection unless one was injected, runs two session-setting statements, and runs each
 * template through executeForUser, which binds the user as a parameter. Results gather in desc as
 * a comma-separated list that getEvent reports. Statements, result sets and the connection are
 * closed in the finally block.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.Auditor;
import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.menu.CheckedDialog;
import com.jaltatia.ccr.cat.menu.Menu;
import com.jaltatia.ccr.cat.subscriber.Event;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class determines the user privileges of the database that is
 * currently being checked.
 * 
 * @see Component
 */
public class DBPrivileges extends Component {

    /**
     * Component for logging messages.
     */
	private static Logger log = Logger.getLogger(DBPrivileges.class);
	
    /**
     * Connection type passed to DbConn.getDbConn.
     */
    public static final String type = "System";

    /**
     * Bound into every templated query; once set it is not asked for again.
     */
    private String user = null;
    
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
			ComponentFactory.messageResourceFactory.getMessage("privileges.menu.desc");

	/**
	 * Menu name of this component.
	 */
	public final static String menuName = 
			ComponentFactory.messageResourceFactory.getMessage("privileges.menu.name");
	
	private String dbName;

	/**
	 * Account status followed by privileges and roles, or "no record" or an error text.
	 */
	private String desc;

	/**
	 * Construct a component that checks the privileges assigned to a user.   
	 * 
	 * @param criterion reference to the baseline
	 * @param ruleset   ruleset used to interpret output
	 */
	public DBPrivileges(String criterion, String ruleset) {
		super("DBPrivileges", ComponentRank.getComponentRank("DBPrivileges", criterion), ruleset);
	}

	protected DBPrivileges(String dbName, String criterion, String ruleset) {
		super(dbName, ComponentRank.getComponentRank(dbName, criterion), ruleset);
	}
	
	protected final void setDbName(String dbName) {
		this.dbName = dbName;
	}
	
	protected Event getEvent() {
	    
		Event event = new Event(" user privileges");
		event.setComponentName(this.getClass().getSimpleName());
		event.setDesc(desc);
		
		return event;
	}

	protected String getInfo() {
	    
        // The user is resolved before any connection is opened.
        if (user == null) {
            if (Menu.isInteractiveMode()) {
                // check if this component is supported in the interactive mode 
                Properties p = new Properties();
                try (InputStream in = DBPrivileges.class.getClassLoader().getResourceAsStream("database.properties")) {
                    p.load(in);
                } catch (FileNotFoundException e) {
                    log.error(e);
                } catch (IOException e) {
                    log.error(e);
                }
                
                if (DbConn.DATABASE_STR == null) DbConn.initDBType();     
                // In interactive mode a missing nls_comp entry means the database type is
                // unsupported, and the check returns before the user is prompted.
                String sql = p.getProperty(DbConn.DATABASE_STR + "nls_comp");
                if (sql == null) {
                    desc = "Database Privileges Component not supported for " + DbConn.DATABASE_STR.replace('_', ' ');
                    log.error(desc);
                    return desc;
                }
                
                // The prompt text, the number 2 and the pattern "\\w+" are passed to
                // CheckedDialog; its input becomes the user.
                user = new CheckedDialog(ComponentFactory.messageResourceFactory.getMessage("privileges.menu.msg"), 2, "\\w+").getInput();
            } else {
                // In batch mode the user comes from the "DatabaseUser" argument.
                user = Auditor.commandLineArgs.get("DatabaseUser");
            }
        }
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
		    if (connection == null) {
	            if (DbConn.DATABASE_STR == null) DbConn.initDBType();
	            setDbName(DbConn.DATABASE_STR.replace('_', ' '));

	            dbConn = DbConn.getDbConn(dbName, type);
	            connection = dbConn.getConnection();
		    }
		   
			if (connection != null) {
				// This plain statement serves only the session settings; the templated queries use
				// their own prepared statements.
				stmt = connection.createStatement();

				Properties p = new Properties();
				try (InputStream in = DBPrivileges.class.getClassLoader().getResourceAsStream("database.properties")) {
					p.load(in);
				} catch (FileNotFoundException e) {
					log.error(e);
				} catch (IOException e) {
					log.error(e);
				}

				// set session properties for a user
				String sql = p.getProperty(DbConn.DATABASE_STR + "nls_comp");
				// Results are discarded; these run only to set the session before the lookups.
				if (sql != null) stmt.executeQuery(sql);
                   
                sql = p.getProperty(DbConn.DATABASE_STR + "nls_sort");
                if (sql != null) stmt.executeQuery(sql);

                sql = p.getProperty(DbConn.DATABASE_STR + "account_status");
                // A template without "{0}" counts as absent, so its query is skipped.
                sql = (sql != null && sql.indexOf("{0}") > -1 ? sql : null);
                if (sql != null) rs = executeForUser(sql, rs);
                 
                // Sentinel that the privilege and role loops check to replace instead of append.
                desc = "no record";
				while (rs != null && rs.next()) {
					String col = p.getProperty(DbConn.DATABASE_STR + "col_account_status");
					// Overwrites on each row, so the last status row wins.
					if (col != null) desc = rs.getString(col);
				}

				// show privileges granted to the user
                sql = p.getProperty(DbConn.DATABASE_STR + "privilege");
                sql = (sql != null && sql.indexOf("{0}") > -1 ? sql : null);
                if (sql != null) rs = executeForUser(sql, rs);
                
				while (rs != null && rs.next()) {
					String col = p.getProperty(DbConn.DATABASE_STR + "col_privilege");
					if (col != null) {
						// Example: status "OPEN" then privilege "CREATE PROCEDURE" gives "OPEN,
						// CREATE PROCEDURE"; with no status row the first privilege replaces "no
						// record".
						desc = "no record".equals(desc) ? rs.getString(col) :
								desc + ", " + rs.getString(col); 
					}
				}

				// show roles granted to the user
                sql = p.getProperty(DbConn.DATABASE_STR + "granted_role");
                sql = (sql != null && sql.indexOf("{0}") > -1 ? sql : null);
                if (sql != null) rs = executeForUser(sql, rs);
                
				while (rs != null && rs.next()) {
				    String col = p.getProperty(DbConn.DATABASE_STR + "col_granted_role");
				    if (col != null) {
                        // Roles are appended after privileges in the same way.
                        desc = "no record".equals(desc) ? rs.getString(col) :
                                desc + ", " + rs.getString(col); 
				    }
				}
			}
		} catch (SQLException e) {
		    if (dbConn != null) dbConn.drop();
            // Any SQL failure is reported as unsupported for this database type.
            desc = "Database Privileges Component not supported for " + DbConn.DATABASE_STR.replace('_', ' ');
            log.error(desc, e);
		} finally {
			try {
				if (rs != null) {
					Statement rsStmt = rs.getStatement();
					rs.close();
					// rs always comes from executeForUser, so its statement is a separate
					// PreparedStatement; the identity check avoids closing stmt twice.
					if (rsStmt != null && rsStmt != stmt) rsStmt.close();
				}
				if (stmt != null) stmt.close();
				connection.close();
			} catch (Exception e) {
			    // A failure while closing overrides any result already in desc.
			    desc = "connection or query failed";
			    log.error(desc, e);
			}
		}

		return desc;
	}

	/**
	 * Closes the previous result set and its statement, then runs the template with the user bound
	 * to every "{0}".
	 */
	private ResultSet executeForUser(String template, ResultSet previous) throws SQLException {
		if (previous != null) {
			Statement previousStmt = previous.getStatement();
			previous.close();
			if (previousStmt != null) previousStmt.close();
		}
		// A quoted placeholder is unquoted first so the "?" below is not inside a string literal.
		String sql = template.replace("'{0}'", "{0}");
		// Example: "a={0} or b={0}" splits into "a=", " or b=", "" which is 3 parts, giving 2;
		// limit -1 keeps the trailing empty part so a placeholder at the end is counted.
		int count = sql.split("\\{0\\}", -1).length - 1;
		PreparedStatement ps = connection.prepareStatement(sql.replace("{0}", "?"));
		for (int i = 1; i <= count; i++) {
			// The user is passed as a bind value, never spliced into the SQL text.
			ps.setString(i, user);
		}
		return ps.executeQuery();
	}

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
