/*
 * Email address for notifications, plus four per-category opt-in flags that all default to false.
 */
package dk.velberel.bnet.models;

public class EmailNotificationSetting {
    public String NotificationEmail;
    public boolean ReceiveNewsNotifications;
    public boolean ReceiveBulletinNotifications;
    public boolean ReceiveDairiesNotifications;
    public boolean ReceiveMediaNotifications;
}
