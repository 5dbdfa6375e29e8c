// Stand-in for the SendBird Chat SDK 3.x (not served here): a group channel of the in-memory ChatServer, with its
// members and how many of its messages each member has read.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupChannel extends BaseChannel {

    private final List<User> members;
    private final Map<User, Integer> read = new HashMap<>();

    public interface GroupChannelCreateHandler {
        void onResult(GroupChannel channel, SendBirdException e);
    }

    public interface GroupChannelGetHandler {
        void onResult(GroupChannel channel, SendBirdException e);
    }

    GroupChannel(String url, String name, List<User> members) {
        super(url, name);
        this.members = members;
    }

    @Override
    boolean hasMember(User user) {
        return members.contains(user);
    }

    /** The messages that the other members sent since the connected user last read the channel. */
    public synchronized int getUnreadMessageCount() {
        User user = SendBird.getCurrentUser();
        int unread = 0;
        for (BaseMessage message : messages.subList(read.getOrDefault(user, 0), messages.size())) {
            if (message.getSender() != user) {
                unread++;
            }
        }
        return unread;
    }

    /** The connected user has read every message of the channel. */
    public synchronized void markAsRead() {
        read.put(SendBird.getCurrentUser(), messages.size());
    }

    /** Makes a channel of the connected user with the users of userIds (a new one each time: isDistinct is not kept). */
    public static void createChannelWithUserIds(List<String> userIds, boolean isDistinct, String name, String coverUrl,
                                                String data, String customType, GroupChannelCreateHandler handler) {
        User user = SendBird.getCurrentUser();
        if (user == null) {
            SendBird.onMain(() -> handler.onResult(null, new SendBirdException(SendBird.NOT_CONNECTED)));
            return;
        }
        List<User> members = new ArrayList<>();
        members.add(user);
        for (String userId : userIds) {
            User member = ChatServer.user(userId);
            if (!members.contains(member)) {
                members.add(member);
            }
        }
        GroupChannel channel = ChatServer.create(members, name);
        SendBird.onMain(() -> handler.onResult(channel, null));
    }

    /** The channel at url, if the connected user is one of its members. */
    public static void getChannel(String url, GroupChannelGetHandler handler) {
        GroupChannel channel = ChatServer.channel(url);
        User user = SendBird.getCurrentUser();
        SendBirdException e = user == null ? new SendBirdException(SendBird.NOT_CONNECTED)
                : channel == null || !channel.hasMember(user) ? new SendBirdException("No channel of yours at " + url) : null;
        SendBird.onMain(() -> handler.onResult(e == null ? channel : null, e));
    }

    public static GroupChannelListQuery createMyGroupChannelListQuery() {
        return new GroupChannelListQuery();
    }
}
