/*
 * Empty base type for message, acknowledgment and session-end frames.
 */
package com.braberix.headstart.heft.frames;

public abstract class Frame {
}
