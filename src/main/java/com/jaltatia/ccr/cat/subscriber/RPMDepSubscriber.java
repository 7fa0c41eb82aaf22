/*
 * Writes the latest RPMDependency event to a file opened at construction. addMessage keeps only
 * the newest such event, publish writes it once and then clears it, and flush closes the writer,
 * so flush must come after the last publish.
 */
package com.jaltatia.ccr.cat.subscriber;

import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;

public class RPMDepSubscriber implements Listener {
	private static Logger log = Logger.getLogger(RPMDepSubscriber.class);
	private Event msg = null;
	private FileWriter writer;
	
	public RPMDepSubscriber(String file){
		try {
			writer = new FileWriter(file);
		} catch (IOException e) {
			String msg = "error, creating file," + file; 
			log.error(msg, e);
			// If the file cannot be opened, construction fails instead of leaving a null writer
			// for publish and flush.
			throw new RuntimeException(msg, e);
		}
	}

	@Override
	public void addMessage(Event msg) {
		if(!(msg.getParcel() instanceof RPMDependency))
			return;
		
		this.msg = msg;
	}

	@Override
	public void flush() {
		try {
			writer.flush();
			writer.close(); 	
		} catch (IOException e) {
			log.error("error, closing file", e);
		} 
	}

	@Override
	public void publish() {
		if(this.msg == null)
			return;
		
		try {
			writer.write(this.msg.getParcel().toString()); 
		} catch (IOException e) {
			String msg = "error, writing to file";
			log.error(msg, e);
		}finally{
			this.msg = null;
		}
	}

}
