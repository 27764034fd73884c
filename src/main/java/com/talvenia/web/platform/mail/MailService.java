/*
 * Sends mail off the caller's thread. init builds the single shared service, and its constructor
 * loads the MailTransport class named by the "mail.transport" property and starts a daemon runner
 * thread. sendAddUserEmail builds a request from ContentProvider text and puts it on an unbounded
 * queue, and the runner takes requests one at a time and hands each to the transport. close drops
 * waiting requests, queues a shutdown marker, waits briefly and interrupts the runner if it still
 * reports being alive. init must be called before any send, or the send throws
 * IllegalStateException.
 */
package com.talvenia.web.platform.mail;

import com.talvenia.platform.user.User;
import com.talvenia.platform.utils.log.Logger;

import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MailService {

	private static final String TRANSPORT_CLASS = "mail.transport";

	// placed on the queue to tell the runner thread to end
	private static final MailRequest SHUTDOWN_REQUEST = new MailRequest(null, null, null);

	/**
	 * Volatile, so a service set by init on one thread is seen by senders on other threads.
	 */
	private static volatile MailService service;
	
	private final BlockingQueue<MailRequest> taskQueue = new LinkedBlockingQueue<MailRequest>();
	
	private MailTransport transport;
	
	private MailServiceRunner runnerThread;
	
	public MailService(Properties props) {
		String transportClz = props.getProperty(TRANSPORT_CLASS);
		if (transportClz == null)
			throw new IllegalArgumentException("Mail Transport not specified");
		try {
			// The named class needs a public no-argument constructor and must implement
			// MailTransport; a missing class, a failed constructor or a failed cast is logged and
			// becomes IllegalArgumentException.
			transport = (MailTransport)Class.forName(transportClz).newInstance();
		} catch (Exception e) {
			Logger.error(e);
			throw new IllegalArgumentException("Mail Transport could not be instantiated");
		}
		runnerThread = new MailServiceRunner();
		runnerThread.start();
	}

	public static final void init(Properties props) {
		service = new MailService(props);
	}

	public static void sendAddUserEmail(User requestor, String email)
			throws MailException {
		if (service == null)
			throw new IllegalStateException(
					"MailService not initialised");
		MailRequest request = new MailRequest(email, 
				ContentProvider.getRequestUserSubject(requestor), 
				ContentProvider.getRequestUserContent(requestor));
		// add on an unbounded LinkedBlockingQueue does not block, and the mail is sent later on
		// the runner thread, so send errors are logged there and never reach this caller.
		service.taskQueue.add(request);
	}
	
	public void close() {
		// Clearing first discards requests not yet taken, so at most the request in progress is
		// sent before the marker is reached.
		taskQueue.clear();
		runnerThread.cleanShutdown();
		try {
			// Gives the runner 100 ms to take the marker and leave its loop; an interrupt during
			// this wait is ignored.
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		// If the runner has not finished by now, the interrupt ends a blocked take, and the
		// runner's InterruptedException handler stops the loop.
		if (runnerThread.isAlive)
			runnerThread.interrupt();
	}
	
	private static final class MailRequest {
		private final String toEmail;
		private final String subject;
		private final String messageText;
		
		public MailRequest(String toEmail, String subject, String messageText) {
			this.toEmail = toEmail;
			this.subject = subject;
			this.messageText = messageText;
		}
		
		public final String getSubject() { return subject; }
		public final String getToEmail() { return toEmail; }
		public final String getMessageText() { return messageText; }
		@Override
		public String toString() {
			StringBuilder bldr = new StringBuilder();
			bldr.append("MailRequest [toEmail=");
			bldr.append(toEmail);
			bldr.append(", subject=");
			bldr.append(subject);
			bldr.append(", messageText=");
			bldr.append(messageText);
			bldr.append("]");
			return bldr.toString();
		}
	}
	
	private class MailServiceRunner extends Thread {
		/**
		 * Both flags are volatile because close reads and writes them from another thread.
		 */
		private volatile boolean shouldRun = true;
		private volatile boolean isAlive = false;

		private MailServiceRunner() {
			super.setName("MailService Runner Thread");
			super.setDaemon(true);
		}

		public void run() {
			Logger.log(getName() + " starting...");
			isAlive = true;
			// shouldRun is checked only between requests, so a send already in progress runs to
			// completion before the thread stops.
			while (shouldRun) {
				try {
					MailRequest mr = taskQueue.take();
					// The check compares references, so only the SHUTDOWN_REQUEST instance itself
					// stops the loop, not some other request with null fields.
					if (mr != SHUTDOWN_REQUEST) {
						if (Logger.isDebug())
							Logger.debug("Sending mail: " + mr);
						transport.sendRequestEmail(mr.getToEmail(),
								mr.getSubject(), mr.getMessageText());
					}
					else 
						// taking the shutdown request from the queue is the
						// indication from the other thread that we are to end this thread
						shouldRun = false;
				} catch (InterruptedException e) {
					Logger.warn(getName() + " interrupted!");
					// An interrupt ends the runner even if requests are still waiting on the
					// queue.
					shouldRun = false;
				} catch (RuntimeException e) {
					// A failed send is logged and the runner goes on to the next request.
					Logger.error(e);
				}
			}
			Logger.log(getName() + " exiting...");
			isAlive = false;
		}
		
		// places the shutdown request on the queue, so that it gets
		// processed after any requests already waiting on it
		private void cleanShutdown() {
			// Clearing the flag alone would not wake a runner blocked in take, so the marker is
			// also put on the queue to release it.
			shouldRun = false;
			try {
				taskQueue.put(SHUTDOWN_REQUEST);
			} catch (InterruptedException e) {
				// will not get to that!
			}
		}
	}
}
