/*
 * Forwards analytics event names to the Facebook app-event logger.
 */
package org.cocos2dx.javascript;

public class Events {
    public static void logEvent(String eventName) {
        Facebook.logEvent(eventName);        
    }
}
