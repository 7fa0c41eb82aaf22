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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class provides the way to get the table space information of the user.
 */
public class DBTableSpace extends Component {

	private static Logger log = Logger.getLogger(DBTableSpace.class);

    /**
     * The name of the database.
     */
    private String dbName;

    /**
     * A description of the {@link DBTableSpace} instance.
     */
    private String desc;
    private DbConn dbConnSys = null;
	private DbConn dbConnUsr = null;
    
	/**
     * user database user account 
     */
    private String user = null;
    
    /**
     * user database user connection 
     */
    private Connection userConnection = null;
    /**
     * system / database admin connection 
     */
    private Connection sysConnection = null;
    
    /**
     * name of the table space to check
     */
    private String tableSpaceName = null;

    /**
     *  Localised description of this component.
     */
    public static final String menuDesc = ComponentFactory.messageResourceFactory.getMessage("dbtablespace.menu.desc");
    public static final String menuName = ComponentFactory.messageResourceFactory.getMessage("dbtablespace.menu.name");
    
    /**
     * Constructs a {@link DBTableSpace} object based on the provided 
     * requirement and criteria.
     * <p>
     * @param req the requirement assigned as a string.
     * @param criteria the description criteria assigned by the requirement.
     */
    public DBTableSpace(String req, String criteria) {        
        super(DBTableSpace.class.getSimpleName(),
                ComponentRank.getComponentRank(DBTableSpace.class.getSimpleName(), req),
                criteria );
    }
    /**
     * Constructs a {@link DBTableSpace} object based on the provided 
     * requirement and criteria.
     * <p>
     * @param database The database name.
     * @param req the requirement assigned as a string.
     * @param criteria the description criteria assigned by the requirement.
     */
    protected DBTableSpace(String database, String req, String criteria) {        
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
     * Builds the event describing the table space result.
     * <p>
     * @return the event carrying the current description
     */
    @Override
    protected Event getEvent() {
        // The event reports desc as left by the most recent getInfo call, so it is null until
        // getInfo has run.
        Event event = new Event(" tablespaces");
        event.setComponentName(getClass().getSimpleName());
        event.setDesc(desc);
        
        return event;
    }
    
    /**
     * Gets the user's table space information. 
     * <p>
     * @return String the query of privileges and tablespaces.
     */
    @Override
    protected String getInfo() {
        ResultSet rs = null;
        Statement stmt = null;
        String query = null;
    	
        // Every query and column name comes from database.properties under keys prefixed by
        // DbConn.DATABASE_STR, so one file can serve each database type.
        Properties props = new Properties();
		try (InputStream in = DBTableSpace.class.getClassLoader().getResourceAsStream("database.properties")) {
			props.load(in);
		} catch (FileNotFoundException e) {
			log.error(e);
		} catch (IOException e) {
			log.error(e);
		}
        
        StringBuilder sb = new StringBuilder( "privilege =");
      try{
        // A connection is opened only when none is held. One supplied through setSysConnection is
        // used as given, and dbConnSys and user are then not resolved here.
        if (sysConnection == null) {
			if( DbConn.DATABASE_STR == null ){
		    	DbConn.initDBType();
		    }
            
            // A missing nls_comp key for this database type is taken to mean the component is
            // unsupported, and the method returns before any connection is opened.
            query = props.getProperty(DbConn.DATABASE_STR + "nls_comp");
            if( query == null )
            {
                desc = "Table Space Component not supported for " + DbConn.DATABASE_STR.replace('_', ' ');
                return desc;
            }
            
	        setDbName(DbConn.DATABASE_STR.replace('_', ' '));
			dbConnSys = DbConn.getDbConn(dbName,"System");
			dbConnUsr = DbConn.getDbConn(dbName,"User");
			user = this.dbConnUsr.getUser();
			
			// still continue to work with system
			sysConnection = dbConnSys.getConnection();
        }

    	/* 1. get users privileges */
        /* 2. get users tablespace quota */

        if( sysConnection != null ) {
        	stmt = sysConnection.createStatement();

            /* apply session settings */
            query = props.getProperty(DbConn.DATABASE_STR + "nls_comp");
            if( query != null )
            	stmt.executeQuery(query);
            query = props.getProperty(DbConn.DATABASE_STR + "nls_sort");
            if( query != null )
            	stmt.executeQuery(query);

            /* get privileges */
            query = props.getProperty(DbConn.DATABASE_STR + "privilege");
            // The privilege query is used only if it contains the {0} placeholder, which receives
            // the user account. Otherwise the privilege step is skipped and rs stays null.
            query= query!= null && query.indexOf("{0}") > -1? query.replace("{0}", this.user): null;
            if( query != null )
            	rs = stmt.executeQuery(query);
            while (rs!=null && rs.next()) {
            	query = props.getProperty(DbConn.DATABASE_STR + "col_privilege");
            	// Only privilege values containing UNLIMITED are kept.
            	if ( query!= null && rs.getString(query).contains("UNLIMITED"))
            		sb.append(" " +rs.getString(query));
            }
            // If no privilege was appended, the whole prefix is dropped. Otherwise "; " separates
            // it from the tablespace list, e.g. "privilege = UNLIMITED TABLESPACE; ".
            if( sb.length() == "privilege =".length() )
            	sb.setLength(0 ); // clear
            else
            	sb.append("; ");
        }
      }catch ( SQLException sqlEx ) {
      	// The user step below still runs after this failure and may overwrite desc.
      	if (this.dbConnSys != null) this.dbConnSys.drop();
      	desc = "connection or query failed";
      	log.error(desc, sqlEx);
      } finally{
      		try{
      			if( rs != null && stmt != null ) {
      				rs.close();
      				stmt.close();
      			}
      			if( sysConnection != null )
      				sysConnection.close();
      		}catch( Exception sqlEx){
      			desc = "connection or query failed";
      			log.error(desc, sqlEx);
      		}
      		sysConnection = null; // closed: the next call connects anew
      }
        
               
    /* 3. get tablespace settings */

    /* get connection */
    	try {
	    	// A connection supplied through setUserConnection is used instead of opening a new
	    	// one.
	    	if (userConnection == null)
	    		userConnection = dbConnUsr.getConnection();
	    	
	        if( userConnection != null ) {
	            stmt = userConnection.createStatement();
	            
	            // Each name starts as "NAME = NO ACCESS" and keeps that text unless a row of the
	            // tablespace query matches it.
	            String[] tsName = getTablespaceNames();
	            int i;
	            for( i = 0; i < tsName.length; i++ )
	                tsName[i] += " = NO ACCESS";
	            
	            query = props.getProperty(DbConn.DATABASE_STR + "tablespace");
	            if( query != null ) {
	                rs = stmt.executeQuery(query);
	                long s=0;
	                String maxBytes = null;
	                while (rs!=null && rs.next()) {
		            	query = props.getProperty(DbConn.DATABASE_STR + "col_tablespace_name");
		            	if ( query!= null) {
		            		String ts = rs.getString(query);
		                    for( i = 0; i < tsName.length; i++ ) {
		            		
		                        // Matching on the name plus " =" keeps USERS from matching "USERS2
		                        // = NO ACCESS". The comparison is case-sensitive, and only the
		                        // first matching entry is updated.
		                        if( tsName[i].startsWith(ts + " =") ) {
		                            maxBytes = props.getProperty(DbConn.DATABASE_STR + "col_tablespace_max_bytes");
		                            s = rs.getLong(maxBytes);
		                            // A max-bytes value of -1 reads as UNLIMITED and anything else
		                            // as a byte count, e.g. 1048576 gives "USERS = 1048576 bytes".
		                            tsName[i] = tsName[i].replace("NO ACCESS", s == -1 ? "UNLIMITED" : ""+s+ " bytes" );
		                            break;
		                        }
		                    }
		            		
		            	}
	                }

	                for( String supplied : tsName )
	                    sb.append( supplied + ", " );

	                // This removes the trailing ", " left by the loop. tsName always holds one
	                // entry, so there is always one to remove, giving e.g. "privilege = UNLIMITED
	                // TABLESPACE; USERS = UNLIMITED."
	                sb.setLength(sb.length() - 2);
	                sb.append('.');

	                desc = sb.toString();
	            } else
	            {
	                desc = "Table Space Component not supported for " + DbConn.DATABASE_STR.replace('_', ' ');
	                return desc;
	            }
	        }
    	}catch ( SQLException sqlEx ) {
          	// After a failed user query, desc reports the failure regardless of what was built
          	// above.
          	if (this.dbConnUsr != null) this.dbConnUsr.drop();
          	desc = "connection or query failed";
          	log.error(desc, sqlEx);
        } finally{
        	try{
      			if( rs != null && stmt != null ){
      				rs.close();	
      				stmt.close();
      			}
      			userConnection.close();
      		}catch( Exception sqlEx){
      			desc = "connection or query failed";
      			log.error(desc, sqlEx);
      		}
        	userConnection = null; // closed: the next call connects anew
        }
    
        // desc keeps its previous value when no user connection could be obtained.
        return desc;
    }
    

    private String[] getTablespaceNames() {
        List<String> tsNameList = new ArrayList<String>();
        tsNameList.add(getFirstTsName());
        return tsNameList.toArray(new String[0]);
    }
    
    /**
     * The name is asked for once and then cached, and setTableSpaceName overrides it. In
     * interactive mode the input must match \w+; otherwise it comes from the TableSpaceName
     * command-line argument.
     */
    private String getFirstTsName() {
        if(tableSpaceName == null )
        {
        	if( Menu.isInteractiveMode() )
        		tableSpaceName = new CheckedDialog("Enter table space name: ", 2, "\\w+").getInput();
        	else
        		tableSpaceName = Auditor.commandLineArgs.get("TableSpaceName");
        }
        return tableSpaceName;
    }
    
    private String getAnotherTsName() {
        String tmp = new CheckedDialog("Enter another table space name or press Enter to end the list: ", 2, "(\\w+)?").getInput();
        
        if("".equals(tmp))
            return null;
        
        return tmp;
    }

	/**
	 * @return the userConnection
	 */
	public Connection getUserConnection() {
		return userConnection;
	}
	/**
	 * @param userConnection the userConnection to set
	 */
	public void setUserConnection(Connection userConnection) {
		this.userConnection = userConnection;
	}
	/**
	 * @return the sysConnection
	 */
	public Connection getSysConnection() {
		return sysConnection;
	}

	/**
	 * @param sysConnection the sysConnection to set
	 */
	public void setSysConnection(Connection sysConnection) {
		this.sysConnection = sysConnection;
	}
	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}
	/**
	 * @param user the user to set
	 */
	public void setUser(String user) {
		this.user = user;
	}
	/**
	 * @return the tableSpaceName
	 */
	public String getTableSpaceName() {
		return tableSpaceName;
	}
	/**
	 * @param tableSpaceName the tableSpaceName to set
	 */
	public void setTableSpaceName(String tableSpaceName) {
		this.tableSpaceName = tableSpaceName;
	}
    
}
