/*
 * Provides localized messages from one shared factory. getInstance records the locale on every
 * call but creates the factory, and so loads its bundles, only on the first call. getMessage looks
 * a key up first in the optional "MessageResources-ext" bundle and then in "MessageResources".
 */
package com.jaltatia.ccr.cat;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class MessageResourceFactory {

	private static Logger logger = Logger.getLogger(MessageResourceFactory.class);
	
	private static Locale locale = null;
	
	public static MessageResourceFactory getInstance(Locale countryLocale){
		locale = countryLocale;
		if(resourceFactory==null)
			resourceFactory = new MessageResourceFactory();

		return resourceFactory;
	}

	private static MessageResourceFactory resourceFactory = null;

	private ResourceBundle messages = null;

	/** The extension bundle's messages, looked up before the main bundle's. */
	private ResourceBundle extMessages = null;

	/**
	 * Constructor.
	 */
	private MessageResourceFactory() {

		loadMessages();

	}
	
	public Locale getLocale(){
		return locale;
	}
	
	public String getMessage(String key){
		// A key found in neither bundle makes ResourceBundle.getString throw
		// MissingResourceException.
		if (extMessages != null && extMessages.containsKey(key))
			return extMessages.getString(key);
		return messages.getString(key);
	}
	
	/**
	 * Load the messages contained in the message bundles associated with this
	 * application.
	 */
	public void loadMessages() {

		// load the default bundle (MessageResources)
		messages = ResourceBundle.getBundle("MessageResources", locale);
		logger.info("Message Bundle : MessageResources.properties loaded for locale: " + locale);
		
		// load other bundles
		
		try {
			// The extension bundle is optional; when it cannot be loaded, this is logged and
			// lookups use the main bundle alone.
			extMessages = ResourceBundle.getBundle("MessageResources-ext", locale);
			logger.info("Message Bundle : MessageResources-ext.properties loaded for locale: " + locale);
		} catch (Exception e) {
			logger.info("Message Bundle : MessageResources-ext.properties not found. Ensure that it is bundled within the CAF-ext.jar");
		}
	}

}
