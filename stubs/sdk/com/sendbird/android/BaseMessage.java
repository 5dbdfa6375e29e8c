// Stand-in for the SendBird Chat SDK 3.x (not served here): a message kept on a channel of the in-memory ChatServer.
package com.sendbird.android;

public abstract class BaseMessage {

    private final User sender;

    BaseMessage(User sender) {
        this.sender = sender;
    }

    public User getSender() {
        return sender;
    }
}
