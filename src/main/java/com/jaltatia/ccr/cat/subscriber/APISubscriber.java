package com.jaltatia.ccr.cat.subscriber;

public class APISubscriber implements Listener {
	private Event msg;
	public APISubscriber(){
	}
	@Override
	public void addMessage(Event msg) {
		this.msg = msg;
	}

	/* API subscriber has no intentions to publish
	 * of course the return the message added
	 */
	@Override
	public void publish() {
	}

	@Override
	public void flush() {
	}
	
	public Event getEvent(){
		return msg; 
	}
}
