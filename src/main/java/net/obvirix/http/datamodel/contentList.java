/*
 * Holds one offline content record: a beacon's UUID, major and minor numbers, and device id, plus
 * campaign details, notification text, and a start and end time.
 */
package net.obvirix.http.datamodel;

import java.util.Date;

public class contentList {
    public String UUID;
    public int MAJOR;
    public int MINOR;
    public String DEVICEID;
    public int CAMPAIGNID;
    public String CAMPAIGNTAG;
    public String CAMPAIGNTITLE;
    public String IPROXIMITYID;
    public String OFFLINECONTENT;
    public String NOTIFICATIONTEXT;
    /**
     * The start and end times are java.util.Date objects, not strings like the other text fields.
     */
    public Date DTSSTART;
    public Date DTSEND;
}
