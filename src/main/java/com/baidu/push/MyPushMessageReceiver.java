package com.baidu.push;

/**
 * TAG comes from the simple class name, so renaming the class changes the log tag.
 */
public class MyPushMessageReceiver {
    /**
     * TAG to Log
     */
    public static final String TAG = MyPushMessageReceiver.class
            .getSimpleName();

    private final String customContentKey = "customContentString";


}
