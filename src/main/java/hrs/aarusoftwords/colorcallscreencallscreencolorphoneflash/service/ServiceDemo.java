package hrs.aarusoftwords.colorcallscreencallscreencolorphoneflash.service;

import android.service.notification.NotificationListenerService;

/**
 * Notification listener. Its enabled access is what the permission screen waits for, and its
 * component is the one named when asking for the active media sessions.
 */
public class ServiceDemo extends NotificationListenerService {
}
