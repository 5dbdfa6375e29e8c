/*
 * Holds four on/off flags for notifications and three social options.
 */
package net.obvirix.http.datamodel;

public class SettingInfo {
    public boolean notificationStatus;
    public boolean twitterStatus;
    public boolean facebookStatus;
    public boolean googleStatus;
}
