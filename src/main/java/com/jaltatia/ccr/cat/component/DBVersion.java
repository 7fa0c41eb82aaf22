package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.subscriber.Event;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * This class provides the way to get the version of a given database.
 */
public class DBVersion extends Component{

	private static Logger log = Logger.getLogger(DBVersion.class);

    /**
     * The name of the database.
     */
    private String dbName;

    /**
     * A description of the {@link DBVersion} instance.
     */
    private String desc;

    /**
     *  Localised description of this component.
     */
    public static final String menuDesc = ComponentFactory.messageResourceFactory.getMessage("dbversion.menu.desc");

    /**
     *  Localised name of this component.
     */
    public static final String menuName = ComponentFactory.messageResourceFactory.getMessage("dbversion.menu.name");
    
    /**
     * Constructs a {@link DBVersion} object based on the provided 
     * requirement and criteria.
     * <p>
     * @param req the requirement assigned as a string.
     * @param criteria the description criteria assigned by the requirement.
     */
    public DBVersion(String req, String criteria) {        
        super(DBVersion.class.getSimpleName(),
                ComponentRank.getComponentRank(DBVersion.class.getSimpleName(), req),
                criteria );
    }
    /**
     * Constructs a {@link DBVersion} object based on the provided 
     * requirement and criteria.
     * <p>
     * @param database The database name.
     * @param req the requirement assigned as a string.
     * @param criteria the description criteria assigned by the requirement.
     */
    protected DBVersion(String database, String req, String criteria) {        
        super(database,
                ComponentRank.getComponentRank(database, req),
                criteria );
    }

    
    /**
     * Sets the name of the database.
     * <p>
     * @param dbName the name of the database assigned as a string.
     */
    protected final void setDbName(String dbName) {
        this.dbName = dbName;
    }

    /**
     * Builds the event describing the database version.
     * <p>
     * @return the event carrying the current description
     */
    @Override
    protected Event getEvent() {
		
		Event event = new Event("version");
        event.setComponentName(getClass().getSimpleName());
        event.setDesc(desc);
        
        return event;

    }
    
    /**
     * Gets the version information of this database. 
     * <p>
     * @return String the version of DB.
     */
    @Override
    protected String getInfo() {

    	// Initialise Database properties
    	if( DbConn.DATABASE_STR == null ){
        	// The database type is resolved on first use and reused afterwards.
        	DbConn.initDBType();
        }
        setDbName(DbConn.DATABASE_STR.replace('_', ' '));
    	// The version is read through the user account, not the system one.
    	DbConn dbConn = DbConn.getDbConn(dbName,"User");
        Connection connection = dbConn.getConnection();

        try
        {
            // Without a connection desc is left unchanged, so the previous result, or null, is
            // returned.
            if( connection != null ){
	            // The branch follows ComponentFactory.database, while the connection above follows
	            // DbConn.DATABASE_STR.
	            switch(ComponentFactory.database){
	            case Postgres:
	            	desc = connection.getMetaData().getDatabaseProductVersion();
	            	break;
	            case Oracle:
	            	desc = connection.getMetaData().getDatabaseProductVersion();
	            	
					/* get version*/
					StringTokenizer version = new StringTokenizer(desc);
					// This keeps the third whitespace-separated token of the product version, so
					// "a b c d" yields "c". With fewer tokens the last one is kept, and a version
					// with no tokens is kept as it is.
					int i = 0;
					while (version.hasMoreTokens() && i <= 2)
					{
						i++;
						desc = version.nextToken();
					}
	            	break;
	            case DB2:
	            	desc = "test";//TODO
	            	break;
	            default:
	            	desc = "test";//TODO
	            	break;	
	            }
	          
            }        
            return desc;
    	}catch ( SQLException e ) {
        	dbConn.drop();
        	desc = "connection or query failed";
        	log.error(desc, e);
        	return desc;
        } finally{
        	try{
        		// The return value is fixed before this block runs, so a failure here changes desc
        		// for getEvent but not the value already being returned.
        		connection.close();
        	}catch( Exception e ){
        		desc = "connection or query failed";
        		log.error(desc, e);
        	}
        }
    }
    

}
