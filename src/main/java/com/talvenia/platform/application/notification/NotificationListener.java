/*
 * Callback for receiving notifications one at a time or in batches.
 */
package com.talvenia.platform.application.notification;

import java.util.List;

public interface NotificationListener {
	public void onNotification(Notification n);
	public void onNotifications(List<Notification> notifications);
}
