/*
 * Lazily creates one shared TrackerClientInterface and hands that same instance to every caller,
 * with all access going through a single lock.
 */
package com.talvenia.platform.client;

import com.talvenia.platform.client.comms.RemoteException;
import com.talvenia.platform.client.comms.application.ApplicationClientInterface;
import com.talvenia.platform.client.comms.application.tracker.TrackerClientInterface;

import java.io.IOException;

/**
 * The main client application class.
 * Uses lock for synchronisation
 *
 */
public class ClientApplication 
{
	private static ApplicationClientInterface localEndpoint = null;
	/**
	 * Guards both the null check and the assignment, so concurrent first calls cannot each create
	 * an endpoint.
	 */
	private static Object lock = new Object();
	
	/**
	 * Retrieves the local ApplicationClientInterface
	 *
	 * @return	The local ApplicationClientInterface
	 * @throws IOException
	 */
	public static ApplicationClientInterface getApplicationClientInterface() throws IOException, InterruptedException, RemoteException
	{
		synchronized (lock) 
		{
			initialiseIfNecessary();
			return localEndpoint;
		}
	}
	
	/**
	 * Called only with the lock held; if the constructor throws, the field stays null and the next
	 * call tries again.
	 */
	private static void initialiseIfNecessary() throws IOException, InterruptedException, RemoteException
	{
		if (localEndpoint == null)
		{
			localEndpoint = new TrackerClientInterface();
		}
	}
}
