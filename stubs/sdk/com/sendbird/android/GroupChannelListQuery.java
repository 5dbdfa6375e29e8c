// Stand-in for the SendBird Chat SDK 3.x (not served here): the connected user's group channels on the in-memory
// ChatServer, a page of at most limit channels at each next().
package com.sendbird.android;

import java.util.ArrayList;
import java.util.List;

/**
 * next() rebuilds the name-filtered channel list on every call, returns the slice from offset and
 * advances offset by its size, so an exhausted query answers empty pages.
 */
public class GroupChannelListQuery {

    private int limit = 20;
    private String channelNameContainsFilter;
    private int offset;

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
        User user = SendBird.getCurrentUser();
        if (user == null) {
            SendBird.onMain(() -> handler.onResult(null, new SendBirdException(SendBird.NOT_CONNECTED)));
            return;
        }
        List<GroupChannel> found = new ArrayList<>();
        for (GroupChannel channel : ChatServer.channelsOf(user)) {
            if (channelNameContainsFilter == null || channel.getName() != null && channel.getName().contains(channelNameContainsFilter)) {
                found.add(channel);
            }
        }
        List<GroupChannel> page = new ArrayList<>(found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size())));
        offset += page.size();
        SendBird.onMain(() -> handler.onResult(page, null));
    }
}
