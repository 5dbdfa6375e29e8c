/*
 * Static front for notification state: every method forwards to the single
 * NotificationRepository.INSTANCE and returns its result unchanged. The current list, per-topic
 * lists, full list and its ids, the new-notification count and the server-validated flag therefore
 * live in the repository and are shared by every caller. No method here adds logic of its own, so
 * any rule about this data lies in the repository.
 */
package net.norlario.colmapp.utils.notification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norlario.colmapp.clean.data.source.repositories.NotificationRepository;
import net.norlario.colmapp.model.entities.Notification;

public class NotificationUtility {

    /**
     * Update notification list content
     */
    public static void updateNotificationList(List<Notification> update) {
        NotificationRepository.INSTANCE.updateNotificationList(update);
    }

    /**
     * Save notifications per topic
     */
    public static void setSubNotificaciones(HashMap<String, List<Notification>> listNotifications) {
        NotificationRepository.INSTANCE.setSubNotifications(listNotifications);
    }

    /**
     * Counterpart of setSubNotificaciones. The declared return type is the wider Map interface, so
     * callers can't count on getting a HashMap back.
     */
    public static Map<String, List<Notification>> getSubNotificaciones() {
        return NotificationRepository.INSTANCE.getSubNotifications();
    }

    /**
     * Delete notification from list
     */
    public static void deleteNotificationFromList(final String pushId) {
        NotificationRepository.INSTANCE.deleteNotificationFromList(pushId);
    }

    //Insert notification in list at position
    public static void insertElementAt(int order, Notification notification) {
        // order is the list position passed straight through; any range check is left to the
        // repository.
        NotificationRepository.INSTANCE.insertElementAt(order, notification);
    }

    //Get notifications
    public static List<Notification> getNotification() {
        return NotificationRepository.INSTANCE.getNotifications();
    }

    public static void setNotification(List<Notification> notification) {
        NotificationRepository.INSTANCE.setNotifications(notification);
    }

    public static boolean isServerValidated() {
        // Reads the same repository instance that setServerValidated writes to.
        return NotificationRepository.INSTANCE.getServerValidated();
    }

    public static void setServerValidated(boolean serverValidated) {
        NotificationRepository.INSTANCE.setServerValidated(serverValidated);
    }

    /*
    Get all notifications list
    * */
    public static List<Notification> getAllNotificationsList() {
        return NotificationRepository.INSTANCE.getAllNotificationsList();
    }

    public static List<String> getAllNotificationsListIds() {
        // Only the ids, in contrast to getAllNotificationsList, which returns the full objects.
        return NotificationRepository.INSTANCE.getAllNotificationsListIds();
    }

    public static void setAllNotificationsList(List<Notification> allNotificationsList) {
        NotificationRepository.INSTANCE.setAllNotificationsList(allNotificationsList);
    }

    /*
    Get count of new notifications
    * */
    public static int getNewNotiCount() {
        return NotificationRepository.INSTANCE.getNewNotiCount();
    }

    public static void setNewNotiCount(int newNotiCount) {
        // Pairs with getNewNotiCount; both go through the same repository instance.
        NotificationRepository.INSTANCE.setNewNotiCount(newNotiCount);
    }

}
