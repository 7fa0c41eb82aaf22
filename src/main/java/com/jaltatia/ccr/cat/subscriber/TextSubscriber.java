/*
 * Prints each event to standard output as it arrives; publish and flush do nothing.
 */
package com.jaltatia.ccr.cat.subscriber;

public class TextSubscriber implements Listener {

	@Override
	public void addMessage(Event msg) {
		System.out.println(FileSubscriber.format(msg));
	}

	@Override
	public void publish() {
	}

	@Override
	public void flush() {
	}
}
