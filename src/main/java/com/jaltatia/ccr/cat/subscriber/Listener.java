/*
 * Event sink: addMessage collects each event, publish emits them, flush finalises.
 */
package com.jaltatia.ccr.cat.subscriber;

public interface Listener {
	public void addMessage(Event msg);
	public void publish();
	public void flush();
}
