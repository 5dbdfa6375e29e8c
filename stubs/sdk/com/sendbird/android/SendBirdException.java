// Stand-in for the SendBird Chat SDK 3.x (not served here): the error its handlers receive.
package com.sendbird.android;

public class SendBirdException extends Exception {

    public SendBirdException(String message) {
        super(message);
    }
}
