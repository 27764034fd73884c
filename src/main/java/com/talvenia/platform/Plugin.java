package com.talvenia.platform;

import com.talvenia.platform.application.RequestHandler;

import java.util.Properties;

/**
 * An Application Plugin.
 */
public interface Plugin {

    /**
     * Get the name of the plugin instance. Must be unique for a given Application.
     * @return name
     */
    String getName();

    /**
     * Initialise the Plugin.
     * @param properties
     */
	void init(final Properties properties);

    /**
     * Close the Plugin.
     */
	void close();

    /**
     * Returns the Plugin request handler.
     * @return RequestHandler
     */
	RequestHandler getRequestHandler();
	
}
