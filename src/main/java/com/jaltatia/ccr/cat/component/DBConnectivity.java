/*
 * Checks whether a database connection can be opened, returning "success" or "failed" from getInfo
 * while desc keeps the connection string or the error text for getEvent. The connection comes from
 * DbConn using the "User" type unless a mock connection was injected, and it is closed at once
 * because only the ability to connect is tested. getEvent attaches a ConnectionStr built from the
 * DbConn that getInfo obtained.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.subscriber.ConnectionStr;
import com.jaltatia.ccr.cat.subscriber.Event;
import com.mockrunner.mock.jdbc.MockConnection;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * This class determines connectivity of the database that is
 * currently being checked.
 * 
 * @see Component
 */
public class DBConnectivity extends Component {

    /**
     * Component for logging messages.
     */
	private static Logger log = Logger.getLogger(DBConnectivity.class);
	
    /**
     * Connection type passed to DbConn.getDbConn.
     */
    public static final String type = "User";
    
	/**
	 * Define database connection. 
	 */
	private Connection connection = null;
	
	/**
	 * Menu name of this component.
	 */
	public final static String menuName = 
			ComponentFactory.messageResourceFactory.getMessage("dbconnectivity.menu.name");

	/**
	 * Description of what this component checks.
	 */
	public final static String menuDesc = 
			ComponentFactory.messageResourceFactory.getMessage("dbconnectivity.menu.desc");
	
	/**
	 * Connection string when getInfo connects itself, "connection failed" when no connection came
	 * back, or the SQLException message.
	 */
	private String desc;

	private String dbName;

	/**
	 * Filled only by getInfo when it opens the connection; getEvent reads it.
	 */
	private DbConn dbConn;
	

	/**
	 * Construct a component that checks connectivity of a Database.
	 * 
	 * @param criterion reference to the baseline
	 * @param ruleset   ruleset used to interpret output
	 */
	public DBConnectivity(String criterion, String ruleset) {
		super("DBConnectivity", ComponentRank.getComponentRank("DBConnectivity", criterion), ruleset);
	}

	protected DBConnectivity(String dbName, String criterion, String ruleset) {
		super(dbName, ComponentRank.getComponentRank(dbName, criterion), ruleset);
	}
	
    protected final void setDbName(String dbName) {
        this.dbName = dbName;
    }
	
	protected Event getEvent() {
	    
		// The two keys are the DATABASE_STR prefix followed by "connection" and by "user".
		ConnectionStr connectionStr = new ConnectionStr(DbConn.DATABASE_STR + "connection", DbConn.DATABASE_STR + "user");
		connectionStr.setConnectionStr(dbConn.getDbConnectionStr());
		connectionStr.setUser(dbConn.getUser());
		Event event = new Event("Database Connectivity", connectionStr);
		event.setComponentName(this.getClass().getSimpleName());
		event.setDesc(desc);
		return event;
	}

	protected String getInfo() {

		try {

            if (connection == null) {
                if (DbConn.DATABASE_STR == null) DbConn.initDBType();     
                setDbName(DbConn.DATABASE_STR.replace('_', ' '));

                dbConn = DbConn.getDbConn(dbName, type);
                connection = dbConn.getConnection();
                // Captured before the connection is tested, so it is the connection string even on
                // success.
                desc = dbConn.getDbConnectionStr();
            }
			if (connection != null) {
				connection.close();
				// An injected connection skips DbConn entirely and also ends here.
				return "success";
			}
			log.error("connection failed");
			desc = "connection failed";
			return "failed";
		
		} catch (SQLException e) {
		    dbConn.drop();
			log.error("connection failed", e);
			// The driver's message replaces desc so the event shows why connecting failed.
			desc = e.getMessage();
			return "failed";
		}
	}

    /**
     * Takes a mock connection, which lets getInfo skip the DbConn lookup.
     */
    public void setConnection(MockConnection connection) {
        this.connection = connection;
    }
}
