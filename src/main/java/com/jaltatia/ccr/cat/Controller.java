package com.jaltatia.ccr.cat;

import com.jaltatia.ccr.cat.subscriber.Event;
import com.jaltatia.ccr.cat.subscriber.Listener;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class that dispatches events to its registered Listeners.
 */
public abstract class Controller {
	protected static Controller instance  = null;
	
	private      List<Listener> listenerList = new ArrayList<Listener>();


	public static Controller instance(){
		if( instance == null )
			throw new RuntimeException("A controller must be created before this call.");
		return instance;
	}
	/**
	 * This member adds the listener to the Controller to listen to message Event.
	 */
	public final void addListener(Listener subscriber){
		listenerList.add(subscriber);
	}
	
	/**
	 * This member removes the Listener from the Controller.
	 */
	public final void removeListener(Listener subscriber){
	    subscriber.flush();
	    listenerList.remove( subscriber );
	}
	
	/**
	 * This method sends the message to all registered Listeners.
	 */
    public final void sendMessage(Event msg) {
		for( Listener subscriber: listenerList ){
			//TODO: some how we need to be able to double check that a subscriber
			// wants a specific message
			subscriber.addMessage(msg);
		}
	}
	
	/**
	 * This member publishes the message received by Subscribers. 
	 */
	public final void publish(){
		for( Listener subscriber: listenerList ){
			subscriber.publish();
		}
	}
	
	public final void flush() {
		for( Listener subscriber: listenerList ){
			subscriber.flush();
		}
	}
}
