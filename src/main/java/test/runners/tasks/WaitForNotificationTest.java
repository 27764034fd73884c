/*
 * Step that blocks until a channel-state notification for a named channel arrives. _run registers
 * an anonymous listener with the client and then waits on this object's monitor. The listener,
 * possibly called on another thread, sets received and notifies under that same monitor. When the
 * wait ends, the listener is removed and the step returns true.
 */
package test.runners.tasks;

import com.talvenia.platform.application.notification.ChannelStateNotification;
import com.talvenia.platform.application.notification.Notification;
import com.talvenia.platform.application.notification.NotificationListener;
import com.talvenia.platform.utils.log.Logger;

import java.util.List;

import test.runners.BinaryTest;
import test.runners.TestConnectivity;

public class WaitForNotificationTest extends BinaryTest {

	/**
	 * Compared with the channel name of each CHANNEL_STATE notification; the scripts pass a
	 * channel name here.
	 */
	private String notificationName;

	/** Set with the notify, so a notification that comes before the wait is not missed. */
	private boolean received = false;

	public WaitForNotificationTest(String notificationName) {
		super(true);
		this.notificationName = notificationName;
	}

	@Override
	protected boolean _run() {
		Logger.log("Waiting for notification: " + notificationName);

		// A new listener is added on every run, and removed once the notification has come.
		NotificationListener listener = new NotificationListener() {
			@Override
			public void onNotification(Notification notification) {
				// Other notification types and other channels are ignored, so the wait goes on.
				if ((notification.getNotificationType() == Notification.Type.CHANNEL_STATE)
						&& ((ChannelStateNotification) notification).getChannel().getName().equals(notificationName)) {
					Logger.log("Received notification " + notification);
					synchronized (WaitForNotificationTest.this) {
						received = true;
						WaitForNotificationTest.this.notify();
					}
				}
			}

			@Override
			public void onNotifications(List<Notification> notifications) {
				Logger.log("Received notifications: " + notifications);
				// A batch is handled one notification at a time through the same filter.
				for (Notification notification : notifications) {
					onNotification(notification);
				}
			}
		};
		TestConnectivity.getClientInterface().addNotificationListener(listener);

		synchronized (WaitForNotificationTest.this) {
			try {
				// Re-checking received in a loop keeps a spurious wakeup from ending the wait.
				while (!received)
					wait();
			} catch (InterruptedException e) {
			}
			// Reached both after a matching notification and after an interrupt, since an
			// interrupt only breaks out of the loop; either way the listener is removed and the
			// result is true.
			TestConnectivity.getClientInterface().removeNotificationListener(listener);
			return true;
		}
	}
}
