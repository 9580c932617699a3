/*
 * Turns frames into bytes and back: each frame is DLE, a control byte, then whatever the codec
 * registered for that control writes. register fills two tables at once, control to codec for
 * reading and frame class to control for writing, so the two directions stay in step. Reading
 * resynchronises by dropping bytes until a DLE and a known control byte appear.
 */
package com.braberix.headstart.heft.frames;

import com.braberix.util.IOTools;
import com.braberix.util.io.ByteArrayOutputStream;
import com.braberix.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Reads and writes every frame: DLE and the control byte, then the frame's own
 * codec (DLE STX message, DLE ACK, DLE NAK, DLE EOT session end).
 */
public class FrameCodec implements DataCodec {
	private static final int DLE = 0x10;
	private final Hashtable codecs = new Hashtable();
	private final Hashtable controls = new Hashtable();

	public FrameCodec(Crc crc) {
		register(0x02, MessageFrame.frameClass, new MessageFrame.MessageFrameCodec(crc));
		register(0x06, PositiveAcknowledgmentFrame.frameClass, new PositiveAcknowledgmentFrame.PositiveAcknowledgmentCodec());
		register(0x15, NegativeAcknowledgmentFrame.frameClass, new NegativeAcknowledgmentFrame.NegativeAcknowledgmentCodec());
		register(0x04, SessionEndFrame.frameClass, new SessionEndFrame.SessionEndCodec());
	}

	private void register(int control, Class frameClass, DataCodec codec) {
		codecs.put(Integer.valueOf(control), codec);
		controls.put(frameClass, Integer.valueOf(control));
	}

	public Object read(InputStream in) throws IOException {
		DataCodec codec = null;
		// A control byte with no codec leaves codec null, so that DLE pair is dropped and the scan
		// goes on.
		while (codec == null) {
			// skip anything up to DLE and a known control byte
			if (DleEscaping.isDle(IOTools.read(in))) {
				codec = (DataCodec) codecs.get(Integer.valueOf(IOTools.read(in)));
			}
		}
		return codec.read(in);
	}

	public void write(Object frame, OutputStream out) throws IOException {
		// The lookup is by exact class, so only the four registered frame classes can be written.
		Integer control = (Integer) controls.get(frame.getClass());
		if (control == null) {
			throw new IOException("Unknown frame: " + frame);
		}
		// The frame is built in memory so it leaves in one write, and then flush pushes it out.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		buffer.write(DLE);
		buffer.write(control.intValue());
		((DataCodec) codecs.get(control)).write(frame, buffer);
		out.write(buffer.getBuffer(), 0, buffer.getPosition());
		out.flush();
	}
}
