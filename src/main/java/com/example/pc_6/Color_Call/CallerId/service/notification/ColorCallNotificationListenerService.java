package com.example.pc_6.Color_Call.CallerId.service.notification;

import android.service.notification.NotificationListenerService;

/**
 * Notification access for the app: with it enabled, CallerService may reach the telecom media
 * session to answer calls, and MyReceiver shows the caller screen.
 */
public class ColorCallNotificationListenerService extends NotificationListenerService {
}
