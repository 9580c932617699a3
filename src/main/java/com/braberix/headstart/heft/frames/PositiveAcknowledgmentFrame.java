package com.braberix.headstart.heft.frames;

import com.braberix.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Positive Acknowledgment Frame ACK Frame is present when a single Message
 * Frame can successfully be transmitted.
 */
public class PositiveAcknowledgmentFrame extends Frame {
	public static final Class frameClass = PositiveAcknowledgmentFrame.class;

	public String toString() {
		return "PositiveAcknowledgment [DLE ACK]";
	}

	public static class PositiveAcknowledgmentCodec implements DataCodec {

		/**
		 * Consumes no bytes and always yields a new frame.
		 */
		public Object read(InputStream in) throws IOException {
			return new PositiveAcknowledgmentFrame();
		}

		/**
		 * Writes no bytes for this frame.
		 */
		public void write(Object rawFrame, OutputStream out) throws IOException {
		}

	}
}
