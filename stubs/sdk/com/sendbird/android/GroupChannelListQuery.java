// Stand-in for the SendBird Chat SDK 3.x (not served here): no chat server is configured, so next() answers at once with an empty list and a SendBirdException.
package com.sendbird.android;

import java.util.Collections;
import java.util.List;

public class GroupChannelListQuery {

    private int limit = 20;
    private String channelNameContainsFilter;

    public interface GroupChannelListQueryResultHandler {
        void onResult(List<GroupChannel> channels, SendBirdException e);
    }

    GroupChannelListQuery() {
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setChannelNameContainsFilter(String channelNameContainsFilter) {
        this.channelNameContainsFilter = channelNameContainsFilter;
    }

    public void next(GroupChannelListQueryResultHandler handler) {
        if (handler != null) {
            handler.onResult(Collections.<GroupChannel>emptyList(), new SendBirdException(SendBird.NO_SERVER));
        }
    }
}
