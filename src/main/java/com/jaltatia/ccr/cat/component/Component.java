/*
 * Runs one check. A subclass supplies the measured info and an event; check() ranks that info
 * under the component name and compares it with the required rank according to the guideline. It
 * then marks the event passed and crucial, prints corrective text on some failures, and sends the
 * event to the Controller.
 */
package com.jaltatia.ccr.cat.component;

import com.jaltatia.ccr.cat.Controller;
import com.jaltatia.ccr.cat.component.rank.ComponentRank;
import com.jaltatia.ccr.cat.component.rank.Result;
import com.jaltatia.ccr.cat.subscriber.Event;

import java.util.MissingResourceException;

import org.apache.log4j.Logger;

public abstract class Component {
    private static Logger log = Logger.getLogger(Component.class);
    private boolean passed = false;
    private String compName;
    private ComponentRank reqRank;
    /**
     * Criteria name: getResult knows "NoLess", "Equal" and "Pass", and any other value, or null,
     * makes the check fail.
     */
    private String guideline;
    
    protected Component(String compName, ComponentRank reqRank, String criteria) {
        this.compName = compName;
        this.reqRank = reqRank;
        this.guideline = criteria;
    }
    
    protected abstract String getInfo();
    
    private final ComponentRank getMyRank(final String info) {
        return ComponentRank.getComponentRank(compName, info);
    }
    
    protected final ComponentRank getReqRank() {
        return reqRank;
    }
    
    protected abstract Event getEvent();
    
    public void check() {
        Result result = null;
        ComponentRank myRank = getMyRank(getInfo());
        // No rank for the info counts as a failure, and result stays null, so the GREATTHAN test
        // below cannot fire.
        if (myRank == null)
            passed = false;
        else {
          result = myRank.compareTo(reqRank);
          passed = getResult(result);
        }

        Event event = getEvent();
        event.setPassed(passed);
        event.setCrucial(crucial());
        // An event is non-crucial only when the guideline is "Pass", and "Pass" succeeds whenever
        // a rank was found, so this message prints only when no rank was found for the info.
        if(!passed && !event.isCrucial())
          try {
              System.out.println(ComponentFactory.messageResourceFactory.getMessage(this.compName.toLowerCase() + ".correctiveaction.txt"));
          } catch (MissingResourceException e) {
			log.error("Missing Resource" + e);
		}

        else if(!passed && guideline.equals("Equal")){
           // Under "Equal", a value above the requirement gets its own message; a value below it
           // prints nothing here.
           if(result != null && result.name().equals("GREATTHAN")){
                 System.out.println("\n"+ComponentFactory.messageResourceFactory.getMessage("actualvaluegreater.correctiveaction.txt")+"\n");
            }
        }
       
        
        // A required rank whose text is "success" is reported as no requirement (null), as is a
        // missing rank.
        event.setReq(getRankStr(reqRank));
        Controller.instance().sendMessage(event);
    }
    
    private static String getRankStr(ComponentRank rank) {
        if (rank == null || "success".equals(rank.toString()))
            return null;
        else
            return rank.toString();
    }
    
    private boolean getResult(Result result) {
        if (guideline == null)
            return false;
        if (guideline.equals("NoLess")) {
            if (result == Result.EQUAL || result == Result.GREATTHAN)
                return true;
            else
               return false;
        } else if (guideline.equals("Equal")) {
            if (result == Result.EQUAL)
                return true;
            else
               return false;
        } else if(guideline.equals("Pass")) {
            return true;
        } 
        return false;
    }

    private boolean crucial(){
        if ("Pass".equalsIgnoreCase(guideline))
            return false;
        else
            return true;
    }
    /**
     * For a class named LinMemory this gives "Memory", which matches the OS prefix that
     * getComponent adds; a class name shorter than three characters throws.
     */
    public String toString() {
      String fullName = getClass().getSimpleName();
      return fullName.substring(3);    // drops the first three characters of the class name
    }
}
