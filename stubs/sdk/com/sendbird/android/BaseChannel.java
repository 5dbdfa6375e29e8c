// Stand-in for the SendBird Chat SDK 3.x (not served here): a chat channel of the in-memory ChatServer, which keeps
// its messages in the order they were sent.
package com.sendbird.android;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseChannel {

    private final String url;
    private final String name;
    final List<BaseMessage> messages = new ArrayList<>();

    public interface MessageListHandler {
        void onResult(List<BaseMessage> messages, SendBirdException e);
    }

    public interface SendUserMessageHandler {
        void onSent(UserMessage message, SendBirdException e);
    }

    BaseChannel(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    /** The channel's messages, oldest first. */
    public void getMessages(MessageListHandler handler) {
        List<BaseMessage> all;
        synchronized (this) {
            all = new ArrayList<>(messages);
        }
        SendBird.onMain(() -> handler.onResult(all, null));
    }

    /** The connected user sends text to the channel; the channel keeps it and its other members receive it. */
    public void sendUserMessage(String text, SendUserMessageHandler handler) {
        User user = SendBird.getCurrentUser();
        try {
            if (user == null) {
                throw new SendBirdException(SendBird.NOT_CONNECTED);
            }
            UserMessage message = add(user, text);
            SendBird.onMain(() -> handler.onSent(message, null));
        } catch (SendBirdException e) {
            SendBird.onMain(() -> handler.onSent(null, e));
        }
    }

    /** Keeps the message of the member sender, and hands it to the connected user when another member sent it. */
    UserMessage add(User sender, String text) throws SendBirdException {
        if (!hasMember(sender)) {
            throw new SendBirdException(sender.getUserId() + " is not a member of " + url);
        }
        if (text == null || text.trim().isEmpty()) {
            throw new SendBirdException("A message needs a text");
        }
        UserMessage message = new UserMessage(sender, text);
        synchronized (this) {
            messages.add(message);
        }
        User connected = SendBird.getCurrentUser();
        if (connected != null && connected != sender && hasMember(connected)) {
            SendBird.deliver(this, message);
        }
        return message;
    }

    abstract boolean hasMember(User user);
}
