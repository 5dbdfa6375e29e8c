// Stand-in for the SendBird chat server (not served here): a small working chat server kept in memory in the app's own
// JVM, with its users, their group channels and each channel's messages. The SDK stand-in beside it (SendBird,
// GroupChannel, GroupChannelListQuery, BaseChannel) is its client for the user the app connects; the other side of a
// chat (a store or the call centre) posts to a channel through post().
package com.sendbird.android;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ChatServer {

    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, GroupChannel> channels = new LinkedHashMap<>();

    private ChatServer() {
    }

    /** The user with this id, who is made on first use, as a user is on a first connection. */
    static synchronized User user(String userId) {
        return users.computeIfAbsent(userId, User::new);
    }

    static synchronized GroupChannel create(List<User> members, String name) {
        GroupChannel channel = new GroupChannel("group_channel_" + (channels.size() + 1), name, members);
        channels.put(channel.getUrl(), channel);
        return channel;
    }

    /** The channel at this url, or null. */
    public static synchronized GroupChannel channel(String url) {
        return channels.get(url);
    }

    /** The channels that the user is a member of, oldest first. */
    static synchronized List<GroupChannel> channelsOf(User user) {
        List<GroupChannel> mine = new ArrayList<>();
        for (GroupChannel channel : channels.values()) {
            if (channel.hasMember(user)) {
                mine.add(channel);
            }
        }
        return mine;
    }

    /** The messages that the channel at channelUrl keeps, oldest first, as the other side of the chat reads them. */
    public static List<BaseMessage> messages(String channelUrl) {
        GroupChannel channel = channel(channelUrl);
        synchronized (channel) {
            return new ArrayList<>(channel.messages);
        }
    }

    /**
     * The member userId sends text to the channel at channelUrl from another device, as the store's or the call
     * centre's side of the chat does; the connected user's channel handlers receive it.
     */
    public static UserMessage post(String channelUrl, String userId, String text) throws SendBirdException {
        GroupChannel channel = channel(channelUrl);
        if (channel == null) {
            throw new SendBirdException("No channel at " + channelUrl);
        }
        return channel.add(user(userId), text);
    }
}
