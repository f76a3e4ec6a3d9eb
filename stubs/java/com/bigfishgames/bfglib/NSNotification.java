/*
 * Stand-in for the Big Fish SDK's NSNotification: what an observer gets, with the object that
 * the notification was posted with.
 */
package com.bigfishgames.bfglib;

public class NSNotification {
    private final Object mObject;

    NSNotification(Object object) {
        mObject = object;
    }

    public Object getObject() {
        return mObject;
    }
}
