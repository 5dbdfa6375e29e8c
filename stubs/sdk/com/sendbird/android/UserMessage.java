// Stand-in for the SendBird Chat SDK 3.x (not served here): a text chat message.
package com.sendbird.android;

public class UserMessage extends BaseMessage {

    UserMessage() {
    }
}
