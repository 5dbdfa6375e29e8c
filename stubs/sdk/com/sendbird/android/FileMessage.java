// Stand-in for the SendBird Chat SDK 3.x (not served here): a file chat message.
package com.sendbird.android;

public class FileMessage extends BaseMessage {

    FileMessage() {
    }
}
