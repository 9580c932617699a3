/*
 * Holds an absolute time, delay milliseconds after construction. It can test whether that time has
 * passed, or block the calling thread until it passes through SleepUtil.
 */
package com.braberix.util;

public class Deadline {
    private final long deadline;
    
    public Deadline(long delay) {
        deadline = System.currentTimeMillis()+delay;
    }
    
    public boolean isExpired() {
        return System.currentTimeMillis() > deadline;
    }
    
    public void waitUntilExpired() {
        SleepUtil.sleepFor(deadline-System.currentTimeMillis());
    }
}
