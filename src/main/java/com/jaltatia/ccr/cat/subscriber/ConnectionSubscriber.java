/*
 * Collects events whose parcel is a ConnectionStr and, on publish, writes each parcel's text to a
 * file on its own line. flush does nothing, and events are never removed, so every publish
 * rewrites the file with all events kept so far.
 */
package com.jaltatia.ccr.cat.subscriber;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ConnectionSubscriber implements Listener {
	private static Logger log = Logger.getLogger(ConnectionSubscriber.class);
	private File file;
	private List<Event> messageList= new ArrayList<Event>();
	
	public ConnectionSubscriber(String filename){
		 file = new File(filename);		
	}

	@Override
	public void addMessage(Event msg) {
		if(!(msg.getParcel() instanceof ConnectionStr)){
			return;
		}	
		messageList.add(msg);
	}

	@Override
	public void publish() {
		// FileWriter opened without append truncates the file, which is why the whole list is
		// written again each time.
		try (FileWriter writer = new FileWriter(file)) {
			for(Event msg : messageList){
				writer.write(msg.getParcel() + "\n");
			}
			writer.flush(); 
		} catch (IOException e) {
			String msg = "error, writing to file " + file.getName();
			log.error(msg, e);
		} 
	}

	@Override
	public void flush() {
	}
}
