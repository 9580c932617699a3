package com.braberix.headstart.heft.frames;

import com.braberix.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Frames: 
 * 
 * Frames are used in Data Transport to mark / mask / delineate the data being
 * sent from / to the vendor computer. The Frames should be organized in such a
 * way that there will be single Message Frames, Chained Message Frames and
 * Acknowledgement Frames (Positive and Negative).
 * 
 * The frames should be Identified and Handled by their Codecs.
 * 
 * Negative Acknowledgment Frame NAK Frame is present when a single Message
 * Frame cannot successfully be transmitted.
 */
public class NegativeAcknowledgmentFrame extends Frame {
	public static final Class frameClass = NegativeAcknowledgmentFrame.class;

	public String toString() {
		return "NegativeAcknowledgment [DLE NAK]";
	}

	/**
	 * Codecs are used in Data Transport to encode / decode frames. In this
	 * case, the codec encodes / decodes the NAK Frames (DLE + NAK)
	 */
	public static class NegativeAcknowledgmentCodec implements DataCodec {

		/**
		 * Consumes no bytes from the stream and always returns a new frame.
		 */
		public Object read(InputStream in) throws IOException {
			return new NegativeAcknowledgmentFrame();
		}

		/**
		 * Writes no bytes. The frame must reach the wire by some other path.
		 */
		public void write(Object rawFrame, OutputStream out) throws IOException {
		}

	}

}
