// Stand-in for the SendBird Chat SDK 3.x (not served here): no chat server is configured, so channel creation answers at once with a SendBirdException.
package com.sendbird.android;

import java.util.List;

public class GroupChannel extends BaseChannel {

    private final int unreadMessageCount;

    public interface GroupChannelCreateHandler {
        void onResult(GroupChannel channel, SendBirdException e);
    }

    GroupChannel(String url, String name, int unreadMessageCount) {
        super(url, name);
        this.unreadMessageCount = unreadMessageCount;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public static void createChannelWithUserIds(List<String> userIds, boolean isDistinct, String name, String coverUrl,
                                                String data, String customType, GroupChannelCreateHandler handler) {
        if (handler != null) {
            handler.onResult(null, new SendBirdException(SendBird.NO_SERVER));
        }
    }

    public static GroupChannelListQuery createMyGroupChannelListQuery() {
        return new GroupChannelListQuery();
    }
}
