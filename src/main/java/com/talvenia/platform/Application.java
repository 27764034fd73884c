package com.talvenia.platform;

import com.talvenia.platform.application.RequestHandler;
import com.talvenia.platform.utils.log.ILog;
import com.talvenia.platform.utils.log.Logger;
import com.talvenia.web.platform.mail.MailService;

import java.util.HashMap;
import java.util.Properties;

/**
 * Application main class.
 * 
 */
public class Application {
	
	private static final String PLUGIN_NAME_DELIMITER = ":";
	private static final String KEY_SERVER = "app.server";
    public static final String KEY_NAME = "app.name";
    private static final String KEY_LOG_LEVEL = "log.level";
    private static final String KEY_MAIL_ENABLED = "mail.enabled";
    public static final String KEY_PLUGINS = "app.plugin";
	private static volatile boolean server = false;
	private static String name;
    private static Object lock = new Object();
    private static HashMap<String, Plugin> plugins;
    private static String defaultPluginName;
    
	public static void init(final Properties props) {
        /*LOGGER INITIALISATION*/
        String sLogLevel = props.getProperty(Application.KEY_LOG_LEVEL);
        if (sLogLevel == null || "".equals(sLogLevel)) {
            sLogLevel = ILog.Level.LOG.name();
        }
        // valueOf is case-sensitive and throws IllegalArgumentException for a name that is not an
        // ILog.Level constant.
        Logger.startLogging(ILog.Level.valueOf(sLogLevel));

        /*LOAD APP NAME*/
        final String sName = props.getProperty(Application.KEY_NAME);
        if (sName == null || "".equals(sName)) {
            throw new IllegalArgumentException("Invalid value for: " + Application.KEY_NAME);
        }
        Logger.log("Starting Application: " + sName);

        /*CHECK IS APPLICATION IS SERVER*/
        final String sServer = props.getProperty(Application.KEY_SERVER);
        synchronized (lock) {
            // Any value starting with "t" in any case, such as "true" or "T", makes this a server.
            server = (sServer != null) && (sServer.toLowerCase().startsWith("t"));
            name = sName.toLowerCase();
        }
        Logger.log("Application is server: " + server);

        /*LOAD PLUGINS*/
        final String pluginNames = props.getProperty(Application.KEY_PLUGINS);
        HashMap<String, Plugin> myPlugins = null;
        if (pluginNames != null && !"".equals(pluginNames)) {
            Logger.log("Loading Plugins.");
            // The property lists fully qualified class names separated by ":"; each class needs a
            // public no-argument constructor.
            final String[] pluginNameArray = pluginNames.split(Application.PLUGIN_NAME_DELIMITER);
            myPlugins = new HashMap<String, Plugin>();
            for (final String pluginName:pluginNameArray) {
                Plugin myPlugin = null;
                try {
                    myPlugin = (Plugin) Class.forName(pluginName).newInstance();
                } catch (InstantiationException e) {
                	Logger.error(e);
                } catch (IllegalAccessException e) {
                	Logger.error(e);
                } catch (ClassNotFoundException e) {
                	Logger.error(e);
                }
                // A plugin that cannot be loaded stops the whole init; the cause was logged just
                // before.
                if (myPlugin == null) {
                    throw new IllegalStateException("FATAL. Application Plugin could not be initialised:" + pluginName);
                }
                //Try to init it
                myPlugin.init(props);
                //If ok is available for others...
                myPlugins.put(myPlugin.getName(), myPlugin);
            	// The first listed plugin's name becomes the default used when getPlugin gets null.
            	if (defaultPluginName == null){
            		defaultPluginName = myPlugin.getName();
            	}
            }/*End For next plugin*/
        } else {
            Logger.warn("No Plugins!");
        }

        /*MAIL SERVICE*/
        final String mail = props.getProperty(Application.KEY_MAIL_ENABLED);
        if (mail != null && mail.toLowerCase().startsWith("t")) {
            Logger.log("Loading Mail Service.");
            MailService.init(props);
        } else {
            Logger.log("No Mail Service.");
        }
        
        Logger.log("Application loaded");
        // Plugins are published only at the end, so getPlugin throws until init finishes; with no
        // plugins configured the map stays null and it keeps throwing.
        synchronized (lock) {
            plugins = myPlugins;
        }
	}

	public static boolean isServer(){
		synchronized(lock){
			return server;
		}
	}

	public static String getName(){
		synchronized (lock){
            if (name == null) {
                throw new IllegalStateException("Application not initialised");
            }
			return name;
        }
	}

	/**
	 * Get the Request Handler for a given Plugin, or the default one if {@code name} is not informed.
	 * @param name
     * @return RequestHandler or <b>null</b> if the {@code name} is a wrong plugin.
	 */
    public static RequestHandler getRequestHandler(final String name) {
        final Plugin p = getPlugin(name);
        return p == null ? null : p.getRequestHandler();
    }

    /**
     * Get a Plugin by name, or the default one if {@code name} is not informed.
     * @param pluginName
     * @return Plugin or <b>null</b> if the {@code name} is a wrong plugin.
     */
    public static Plugin getPlugin(final String pluginName) {
        final String sName = pluginName == null ? defaultPluginName : pluginName;
        synchronized (lock) {
            if (plugins == null) {
                throw new IllegalStateException("Application not initialised");
            }
            return plugins.get(sName);
        }
    }

}
