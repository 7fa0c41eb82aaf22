/*
 * Collects events, appends their formatted report lines to a file and tracks whether every event
 * passed. addMessage queues an event and folds its pass flag into a running result. publish writes
 * the queued lines and an optional conclusion with pass or fail text, then empties the queue.
 * flush stamps the date and closes the writer. publish does not reset the running result, so it
 * covers all events since construction.
 */
package com.jaltatia.ccr.cat.subscriber;

import com.jaltatia.ccr.cat.component.ComponentFactory;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class FileSubscriber implements Listener {
	private static Logger log = Logger.getLogger(FileSubscriber.class);
	private FileWriter writer;
	private List<Event> messageList = new ArrayList<Event>();
	private boolean res = true;
	private boolean hasResult = false;
	private String conclusion;
	
	public FileSubscriber(String filename, String conclusion){		
		this.conclusion = conclusion;
		try{
			// Opens in append mode, so earlier reports in the file are kept; a failure to open
			// becomes an unchecked exception.
			writer = new FileWriter(filename, true);
		}catch(IOException e){
			String msg = "error, creating file," + filename;
			log.error(msg, e);
			throw new RuntimeException(msg, e);
		}
	}

	public FileSubscriber(String filename){
		this(filename, null);
	}

	@Override
	public void addMessage(Event msg) {
		messageList.add(msg);
		// A single failed event makes res false for good.
		res &= msg.isPassed();
		hasResult = true;
	}

	@Override
	public void publish() {
		try {
			for(Event msg : messageList){
				writer.write(format(msg)+"\n"); 
			}
			// A pass adds one line break and a fail three, which sets failed runs apart.
			if(conclusion != null)
				writer.write("\n" + conclusion + ", " +
						(result() ? ComponentFactory.messageResourceFactory.getMessage("filesubscriber.pass.txt") + "\n" :
							ComponentFactory.messageResourceFactory.getMessage("filesubscriber.fail.txt") + "\n\n\n"));
		}catch (IOException e) {
			String msg = "error, writing to file";
			log.error(msg, e);
		}
		
		messageList = new ArrayList<Event>();
	}

	@Override
	public void flush() {
		try {
			Date date = new Date();
			writer.write(date.toString()+"\n"); 
			writer.flush(); 
			writer.close(); 	
		} catch (IOException e) {
			log.error("error, closing file", e);
		} 

	}

	/**
	 * Formats an event as a report line.
	 */
	static String format(Event msg){
		String res = msg.getName();

		if(msg.isCrucial()){
			res += ":";
			// Pads the name and colon out to column 65, e.g. "Disk:" (5 chars) gets 60 blanks;
			// names of 65 chars or more get none.
			res += getBlanks(res);
			res += msg.isPassed() ? ComponentFactory.messageResourceFactory.getMessage("filesubscriber.pass.txt") : (
					ComponentFactory.messageResourceFactory.getMessage("filesubscriber.fail.txt") + "\n" +
							ComponentFactory.messageResourceFactory.getMessage(msg.getComponentName()
									.toLowerCase() + ".correctiveaction.txt"));


			// A set requirement produces required and actual lines; otherwise a non-blank
			// description is shown in parentheses.
			if(msg.getReq() == null && (msg.getDesc() != null && !"".equals(msg.getDesc().trim()))){
				res += "\n" + "    (" + msg.getDesc() + ")";
			}else if(msg.getReq() != null){
				res += "\n" + "    " + ComponentFactory.messageResourceFactory
						.getMessage("filesubscriber.required.txt") +
						msg.getReq() + "\n" + "    " + ComponentFactory.messageResourceFactory
						.getMessage("filesubscriber.actual.txt") +
						msg.getDesc();
			}
			return res;
		}


		// Non-crucial events show no pass or fail text, only the description when no requirement
		// is set.
		if(msg.getReq() == null && (msg.getDesc() != null &&  !"".equals(msg.getDesc().trim())))
			res += ":\n    (" + msg.getDesc() + ")";

		return res;
	}

	private static String getBlanks(String msg){ 
		String blanks = "";
		for(int i = 0; i < 65 - msg.length(); i++){
			blanks += " ";
		}
		return blanks;
	}

	public boolean result(){
		// With no events added the result is false, not true.
		if(hasResult)
			return res;

		return false;
	}
}
