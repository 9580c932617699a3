package com.braberix.headstart.heft.frames;

import java.io.IOException;

public class InvalidFrameException extends IOException {

	final public Frame2 frame;

	public InvalidFrameException(Frame2 frame) {
		this.frame = frame;
	}

	public String getMessage() {
		return "Invalid frame: " + frame.toString();
	}

}
