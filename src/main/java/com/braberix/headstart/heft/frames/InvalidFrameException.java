/*
 * Checked I/O exception holding the rejected frame, whose toString forms the message.
 */
package com.braberix.headstart.heft.frames;

import java.io.IOException;

public class InvalidFrameException extends IOException {

	final public Frame frame;

	public InvalidFrameException(Frame frame) {
		this.frame = frame;
	}

	public String getMessage() {
		return "Invalid frame: " + frame.toString();
	}

}
