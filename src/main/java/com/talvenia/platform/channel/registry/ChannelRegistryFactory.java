/*
 * Builds the process-wide channel registries as static singletons. The initial registry is filled
 * at class load with twelve demo car channels and their descriptors. The default and remote
 * registries receive copies of it only when Application.isServer() is true, and the local cache
 * holds whatever registry a caller sets. The static block runs once, before any accessor can
 * return, so the initial registry is always populated by the time it is handed out.
 */
package com.talvenia.platform.channel.registry;

import com.talvenia.platform.Application;
import com.talvenia.platform.channel.Channel;
import com.talvenia.platform.channel.meta.ChannelDescriptor;
import com.talvenia.platform.channel.meta.DisplayRange;
import com.talvenia.platform.channel.meta.Unit;
import com.talvenia.platform.channel.registry.demo.DemoRemoteChannelRegistry;

import java.util.Arrays;

public class ChannelRegistryFactory {

	/**
	 * Null until setLocalChannelCache stores a registry; it is read and written only while holding
	 * lock, so a value set on one thread is seen by the others.
	 */
	private static ChannelRegistry localCR;
	/**
	 * Filled by the static block through registerChannel and registerChannelDescriptor, which take
	 * no lock; each channel id comes from this registry's own nextChannelId.
	 */
	private static final SimpleChannelRegistry initialCR = new SimpleChannelRegistry();
	/**
	 * Stays empty unless the application runs as a server, in which case it receives a copy of
	 * every initial channel and descriptor.
	 */
	private static final SimpleChannelRegistry defaultCR = new SimpleChannelRegistry();
    /**
     * These fields must stay declared above the static block: static initialisers run in textual
     * order, so moving them below it would leave them null when the block uses them.
     */
    private static final RemoteChannelRegistry remoteCR = new DemoRemoteChannelRegistry();

	static{
		String appName = Application.getName();
		// Initialise the initialChannelRegistry
		Channel c = initialCR.registerChannel( new Channel(appName + ":demoCar:auto.obdii.speed", initialCR.nextChannelId()) );
		// Each descriptor is built with c.getName(), so its name equals the channel's; the
		// registry joins channels to descriptors only by that name.
		ChannelDescriptor cd = new ChannelDescriptor(
				c.getName(), 
				"Speed", 
				new Unit("Km/h"), 
				"Vehicle Speed",
				"Vehicle Speed",
				0f, 
				255f, 
				0, 
				null,
				20f,
				10f);
		initialCR.registerChannelDescriptor(cd);
		c = initialCR.registerChannel( new Channel(appName + ":demoCar:auto.obdii.temp", initialCR.nextChannelId()) );
		cd = new ChannelDescriptor(
				c.getName(), 
				"Temp", 
				new Unit("deg"), 
				"Engine coolant temperature",
				"Engine coolant temperature",
				-40f, 
				215f, 
				0, 
				null,
				20f,
				10f);
		initialCR.registerChannelDescriptor(cd );
		c = initialCR.registerChannel(new Channel(appName + ":demoCar:auto.obdii.rpm", initialCR.nextChannelId()) );
		// This is the only descriptor here with a display range. getDisplayType matches min <=
		// value < max, so 7000 returns the HIGH range while 5999 and 8000 return null. Precision 1
		// makes formatData render 650 as 650.0.
		cd = new ChannelDescriptor(
				c.getName(), 
				"RPM", 
				new Unit("/min"), 
				"RPM",
				"RPM",
				0f, 
				8000f, 
				1, 
				Arrays.asList(new DisplayRange(DisplayRange.Type.HIGH, 6000f, 8000f)),
				1000f,
				0f);
		initialCR.registerChannelDescriptor(cd );
		c = initialCR.registerChannel(new Channel(appName + ":demoCar:auto.obdii.map", initialCR.nextChannelId()) );
		cd = new ChannelDescriptor(
				c.getName(), 
				"MAP", 
				new Unit("kPa"), 
				"Intake manifold absolute pressure",
				"Intake manifold absolute pressure",
				-0f, 
				255f, 
				0, 
				null,
				10f,
				0f);
		initialCR.registerChannelDescriptor(cd );
		c = initialCR.registerChannel(new Channel(appName + ":demoCar:auto.obdii.advance", initialCR.nextChannelId()) );
		cd = new ChannelDescriptor(
				c.getName(),
				"Advance",
				new Unit("deg"),
				"Ignition advance",
				"Ignition advance",
				-64f,
				63.5f,
				1,
				null,
				10f,
				0f);
		initialCR.registerChannelDescriptor(cd );
		c = initialCR.registerChannel(new Channel(appName + ":demoCar:auto.obdii.tps", initialCR.nextChannelId()) );
		cd = new ChannelDescriptor(
				c.getName(),
				"Throttle",
				new Unit("%"),
				"Throttle position",
				"Throttle position",
				0f,
				100f,
				1,
				null,
				10f,
				0f);
		initialCR.registerChannelDescriptor(cd );
		c = initialCR.registerChannel(new Channel(appName + ":demoCar:auto.obdii.fuel pressure (diesel)", initialCR.nextChannelId()) );
		cd = new ChannelDescriptor(
				c.getName(),
				"Fuel Pressure",
				new Unit("kPa"),
				"Fuel rail pressure (diesel)",
				"Fuel rail pressure",
				0f,
				655350f,
				0,
				null,
				100000f,
				50000f);
		initialCR.registerChannelDescriptor(cd );
		c = initialCR.registerChannel(new Channel(appName + ":demoCar:auto.obdii.load", initialCR.nextChannelId()) );
		cd = new ChannelDescriptor(
				c.getName(),
				"Load",
				new Unit("%"),
				"Engine load",
				"Engine load",
				0f,
				100f,
				1,
				null,
				10f,
				0f);
		initialCR.registerChannelDescriptor(cd );
		// Min, max and both tick hints are zero, so this descriptor gives clients no scale for the
		// value.
		c = initialCR.registerChannel(new Channel(appName + ":demoCar:device.loc", initialCR.nextChannelId()) );
		cd = new ChannelDescriptor(
				c.getName(),
				"Location",
				new Unit("n/a"),
				"Vehicle Location",
				"Vehicle Location",
				0f,
				0f,
				0,
				null,
				0f,
				0f);
		initialCR.registerChannelDescriptor(cd);
		c = initialCR.registerChannel(new Channel(appName + ":demoCar:device.acc", initialCR.nextChannelId()) );
		cd = new ChannelDescriptor(
				c.getName(),
				"Acceleration",
				new Unit("m/s^2"),
				"Acceleration",
				"Acceleration",
				0f,
				100f,
				1,
				null,
				1f,
				0f);
		initialCR.registerChannelDescriptor(cd);
		c = initialCR.registerChannel(new Channel(appName + ":demoCar:device.gyr", initialCR.nextChannelId()) );
		cd = new ChannelDescriptor(
				c.getName(),
				"Gyro",
				new Unit("na"),
				"Gyroscope",
				"Gyroscope",
				0f,
				360f,
				0,
				null,
				90f,
				10f);
		initialCR.registerChannelDescriptor(cd);
		c = initialCR.registerChannel(new Channel(appName + ":demoCar:auto.model.fuel_consumption", initialCR.nextChannelId()) );
		cd = new ChannelDescriptor(
				c.getName(),
				"Fuel",
				new Unit("l/100Km"),
				"Fuel consumption",
				"Fuel consumption",
				0f,
				100f,
				1,
				null,
				10f,
				5f);
		initialCR.registerChannelDescriptor(cd);
		
		// On the server the default and remote registries start as copies of the initial one
		if(Application.isServer()){
			// 	defaultChannelRegistry is a copy of initial
			defaultCR.copyAll(initialCR);
			
			// 	remoteChannelRegistry is a copy of initial
            remoteCR.copyAll(initialCR);
		}
	}
	
	/**
	 * Guards only localCR; it is initialised after the static block, which never touches it.
	 */
	private static Object lock = new Object();

	public static ChannelRegistry defaultChannelRegistry(){
		return defaultCR;
	}
	public static ChannelRegistry initialChannelRegistry(){
		return initialCR;
	}
	/**
	 * Returns null until setLocalChannelCache has been called.
	 */
	public static ChannelRegistry localChannelCache(){
		synchronized (lock) {
			return localCR; 
		}
	};
	/**
	 * Replaces the cached registry for all later callers; passing null clears it.
	 */
	public static void setLocalChannelCache(ChannelRegistry crl){

		synchronized (lock) {
			localCR = crl;
		}	
	};

	/**
	 * sourceIdentifier is ignored: every call returns the same remote registry, which stays empty
	 * outside the server.
	 */
	public static RemoteChannelRegistry remoteChannelRegistry(String sourceIdentifier){
		return remoteCR;
	}
	
}
