// Stand-in for the SendBird Chat SDK 3.x (not served here): a chat message (none arrives here).
package com.sendbird.android;

public abstract class BaseMessage {

    BaseMessage() {
    }
}
