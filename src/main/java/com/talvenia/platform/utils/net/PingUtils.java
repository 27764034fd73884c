package com.talvenia.platform.utils.net;

import com.talvenia.platform.utils.log.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * The <code>PingUtils</code> class encapsulates an asynchronous ping query, to
 * check responsiveness of a network host on TCP/IP port 80 (or any specified).
 */
public final class PingUtils {

	private static final int DEFAULT_PORT = 80;

	private static final long TIMEOUT = 2000;

	/**
	 * A Thread can be started once, so each PingUtils instance supports one getPingTimes call; a
	 * second call throws IllegalThreadStateException.
	 */
	private Connector connector = new Connector();

	/**
	 * Returns a list ping times, in milliseconds, to the specified list of web
	 * sites on TCP/IP port 80. If a host is unresponsive within {@link #TIMEOUT}
	 * then <code>-1</code> will be placed in the list, corresponding to that host.
	 * 
	 * @param URLs
	 *            the set of URLs to be polled.
	 * @return the list of ping times.
	 */
	public final List<Long> getPingTimes(List<String> URLs) {
		return getPingTimes(DEFAULT_PORT, URLs);
	}

	/**
	 * Returns a list ping times, in milliseconds, to the specified list of web
	 * sites on the specified port. If a host is unresponsive within
	 * {@link #TIMEOUT} then <code>-1</code> will be placed in the list,
	 * corresponding to that host.
	 * 
	 * @param port
	 *            the port to use to poll
	 * 
	 * @param URLs
	 *            the set of URLs to be polled.
	 * @return the list of ping times.
	 */
	public final ArrayList<Long> getPingTimes(int port, List<String> URLs) {
		List<Target> targets = new ArrayList<Target>(URLs.size());
		for (String url : URLs) {
			// Resolves the host at once; a lookup failure is stored on the Target and later
			// reported as -1.
			targets.add(new Target(url, port));
		}
		// Started before targets are added; run waits on pending until add notifies it.
		connector.start();
		connector.add(targets);
		// Returns when all targets finish or after TIMEOUT (2000 ms), whichever comes first.
		connector.waitTillCompletion(TIMEOUT);
		connector.shutdown();
		// Results follow the input order. Failed, unresolved or unfinished hosts give -1.
		ArrayList<Long> ret = new ArrayList<Long>(targets.size());
		for (Target t : targets) {
			ret.add(t.getPing());
		}
		return ret;
	}

	/**
	 * Runs the class as a command line utility.
	 * 
	 * @param args
	 *            the optional port and list of URLs.
	 * @throws InterruptedException
	 *             in {@link Thread#sleep(long)} was interrupted.
	 */
	public static void main(String[] args) throws InterruptedException, IOException {
		Logger.startLogging();
		int port = DEFAULT_PORT;
		if (args.length >= 1) {
			int firstArg = 0;
			// An all-digit first argument is taken as the port; one beyond int range makes
			// parseInt throw.
			if (Pattern.matches("[0-9]+", args[0])) {
				port = Integer.parseInt(args[0]);
				++firstArg;
			}
			List<String> targets = new LinkedList<String>();
			for (int i = firstArg; i < args.length; ++i) {
				targets.add(args[i]);
			}
			PingUtils pu = new PingUtils();
			List<Long> ret = pu.getPingTimes(port, targets);
			Logger.log(ret);
			// Gives the daemon logger thread time to write the result before the JVM exits.
			Thread.sleep(300);
		} else {
			System.err.println("Usage: java PingUtils [port] host...");
		}
	}

	/**
	 * The private, special interface worker instance for the ping utils
	 * encapsulated by the containing class.
	 */
	private final class Connector extends Thread {

		private LinkedList<Target> pending = new LinkedList<Target>();

		private Selector sel;

		private int processedCount = 0;

		private volatile boolean shutdown = false;

		private Lock lock = new ReentrantLock();
		private Condition awaitingTermination = lock.newCondition();

		// set with the signal, so a wait that starts after it does not miss it
		private boolean completed = false;

		private Connector() {
			setName("Connector");
			setDaemon(true);
			try {
				sel = Selector.open();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * Waits until all targets are processed, or the timeout is reached,
		 * whichever is sooner, before returning.
		 * 
		 * @param timeout
		 *            the timeout, in milliseconds.
		 */
		public void waitTillCompletion(long timeout) {
			try {
				lock.lock();
				if (!completed) {
					awaitingTermination.await(timeout, TimeUnit.MILLISECONDS);
				}
			} catch (InterruptedException e) {
				Logger.error(e);
			} finally {
				lock.unlock();
			}
		}

		private void add(List<Target> targets) {

			synchronized (pending) {
				for (Target t : targets) {
					add(t);
				}
				// Wakes run, which waits until pending is non-empty.
				pending.notify();
			}
			// Makes a blocked select return so it sees the newly registered channels.
			sel.wakeup();
		}

		private void add(Target t) {

			// Added before connecting, so a failed target still counts toward the completion
			// total.
			pending.add(t);
			if (t.address == null) {
				return;
			}

			SocketChannel sc = null;

			try {

				sc = SocketChannel.open();
				sc.configureBlocking(false);

				// Record time and initiate connect
				t.connectStart = System.currentTimeMillis();
				// Timing starts just before the non-blocking connect, so the ping covers the TCP
				// handshake.
				sc.connect(t.address);

				// Make socket channel available to main loop
				t.channel = sc;
				t.channel.register(sel, SelectionKey.OP_CONNECT, t);

			} catch (IOException x) {
				if (sc != null) {
					try {
						sc.close();
					} catch (IOException xx) {
						;
					}
				}
				t.failure = x;
			}

		}

		private void processPendingTargets() throws IOException {
		}

		private void processSelectedKeys() throws IOException {

			for (Iterator<SelectionKey> i = sel.selectedKeys().iterator(); i.hasNext();) {

				SelectionKey sk = i.next();
				// Removed by hand; otherwise the key stays in the selected set and is processed
				// again.
				i.remove();

				// Retrieve current target
				Target t = (Target) sk.attachment();
				SocketChannel sc = (SocketChannel) sk.channel();

				// Finish connection, if necessary, and compute elapsed time
				try {
					// On success the elapsed time is finish minus start, e.g. 1045 - 1000 = 45 ms.
					// The socket is closed immediately, so only the handshake is measured.
					if (sc.finishConnect()) {
						sk.cancel();
						t.connectFinish = System.currentTimeMillis();
						sc.close();
					}
				} catch (IOException x) {
					sc.close();
					t.failure = x;
				}
				// Counts successes and failures alike; completion is reached when this equals
				// pending.size().
				++processedCount;
			}
		}

		void shutdown() {
			shutdown = true;
			sel.wakeup();
		}

		@Override
		public void run() {

			while (!shutdown) {
				try {
					synchronized (pending) {
						while (pending.size() == 0)
							pending.wait();
					}
					int n = sel.select();
					if (n > 0) {
						processSelectedKeys();
					}
					processPendingTargets();
					if (processedCount == pending.size() || shutdown) {
						try {
							lock.lock();
							completed = true;
							awaitingTermination.signalAll();
						} finally {
							lock.unlock();
						}
						// The selector is closed after signalling, so this Connector cannot
						// process more targets. Closing it leaves the channels of unfinished
						// targets open, so they are closed first.
						for (Target t : pending) {
							if (t.channel != null)
								t.channel.close();
						}
						sel.close();
						return;
					}
				} catch (IOException x) {
					x.printStackTrace();
				} catch (InterruptedException e) {
					Logger.error(e);
					return;
				}
			}

		}

	}

	/**
	 * The internal target class encapsulates the host target name and other
	 * related information.
	 */
	private static final class Target {

		private SocketChannel channel;
		private long connectStart = 0;
		private volatile long connectFinish = 0;
		private boolean shown = false;
		private InetSocketAddress address;
		private Exception failure;

		private Target(String host, int port) {
			try {
				address = new InetSocketAddress(InetAddress.getByName(host), port);
			} catch (IOException x) {
				failure = x;
			}
		}

		private void show() {
			String result;
			if (connectFinish != 0) {
				result = Long.toString(connectFinish - connectStart) + "ms";
			} else if (failure != null) {
				result = failure.toString();
			} else
				result = "Timed out";
			Logger.error(address + " : " + result);
			shown = true;
		}

		private long getPing() {
			// connectFinish stays 0 unless a connect completed, so 0 maps to -1.
			return connectFinish == 0 ? -1 : connectFinish - connectStart;
		}

	}

}
