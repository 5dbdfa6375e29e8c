// Stand-in for the SendBird Chat SDK 3.x (not served here): a text chat message.
package com.sendbird.android;

public class UserMessage extends BaseMessage {

    private final String message;

    UserMessage(User sender, String message) {
        super(sender);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
