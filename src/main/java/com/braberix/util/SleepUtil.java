/*
 * Blocks the calling thread for at least the given number of milliseconds. After an interruption,
 * it sleeps again for whatever time is left. An interval of zero or less returns at once.
 */
package com.braberix.util;

public class SleepUtil {
    
    public static void sleepFor(long interval) {
        long deadline = System.currentTimeMillis()+interval;
        long timeLeft;
        while( (timeLeft = (deadline-System.currentTimeMillis())) > 0) {
            try {
                Thread.sleep(timeLeft);
            } catch(InterruptedException e) {
            }
        }
    }
    
    private SleepUtil() {}
}
