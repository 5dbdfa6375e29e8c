// Stand-in for the SendBird Chat SDK 3.x (not served here): a file chat message (the app sends none).
package com.sendbird.android;

public class FileMessage extends BaseMessage {

    FileMessage(User sender) {
        super(sender);
    }
}
