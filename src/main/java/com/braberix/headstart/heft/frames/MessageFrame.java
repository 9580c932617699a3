/*
 * Holds one chunk of DLE-escaped message bytes plus a flag choosing its trailer: DLE ETB when more
 * chunks follow, or DLE ETX for the last. Its nested codec reads and writes that layout followed
 * by a 16-bit CRC. The CRC covers the message and trailer, so write and verifyCrc both build those
 * bytes through writeFrameBody. toString decodes a command header for logging when it can and
 * otherwise dumps a hex preview.
 */
package com.braberix.headstart.heft.frames;

import com.braberix.headstart.heft.messages.MessageCodec;
import com.braberix.util.HexFormat;
import com.braberix.util.IOTools;
import com.braberix.util.io.ByteArrayOutputStream;
import com.braberix.util.io.DataCodec;
import com.braberix.util.io.binary.BinaryCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message Frames: PED shall accept and distinguish DLE
 * ETX (final Message Frame) and DLE ETB (intermediate Message Frame)
 */
public class MessageFrame extends Frame {
	public static final Class frameClass = MessageFrame.class;
	private static final byte[] etxTrailer = { 0x10, 0x03 };
	private static final byte[] etbTrailer = { 0x10, 0x17 };
	/**
	 * Widths in bytes of the command, status and hex length fields parsed by describe;
	 * previewLength caps each hex dump.
	 */
	private static final int commandLength = 4;
	private static final int lengthFieldLength = 6;
	private static final int statusLength = 4;
	private static final int previewLength = 20;
	public final byte[] message;
	public final boolean partial;

	public MessageFrame(byte[] message, boolean isPartial) {
		this.message = message;
		this.partial = isPartial;
	}

	public String toString() {
		try {
			return describe(message);
		} catch (Throwable e) {
			// Reached on any failure in describe, such as a frame under four bytes or a non-hex
			// field; the dump covers min(length, 20) bytes.
			int describeLength = message.length < previewLength ? message.length : previewLength;
			return new StringBuilder().append("MessageFrame {message=[")
			.append(HexFormat.formatData(message, 0, describeLength)).append("]")
			.append(", partial=").append(partial).append("}").toString();
		}

	}

	private String describe(byte[] frame) {
		StringBuffer buffer = new StringBuffer();
		MessageCodec codec = new MessageCodec();
		int dataStart = 0;
		byte[] commandBuffer = new byte[commandLength];
		System.arraycopy(frame, 0, commandBuffer, 0, commandLength);
		String command = new String(commandBuffer);
		int dataLength = 0;
		try {
			// Used only as a lookup check: an IOException means an unknown command, so the catch
			// dumps the frame from offset 0 without a header.
			codec.getEntry(command);
			// printing command code
			buffer.append("DLE STX ").append("[COMMAND:").append("[CODE:")
					.append(command).append(']');
			dataStart += commandLength;

			// if command is response, then printing status as well
			int responseFlag = frame[commandLength - 1] - 0x30;
			// A fourth command byte of '1' (0x31 - 0x30) marks a response carrying a 4-hex-digit
			// status, so its data starts at offset 14 instead of 10.
			if (responseFlag == 1) {
				buffer.append("[STATUS:")
						.append(Integer.parseInt(new String(frame, dataStart, statusLength), 16))
						.append("]");
				dataStart += statusLength;
			}

			// printing length of represented by command
			dataLength = Integer.parseInt(new String(frame, dataStart, lengthFieldLength), 16);
			buffer.append("[LENGTH:").append(dataLength).append("]");
			dataStart += lengthFieldLength;
		} catch (IOException e) {
			buffer.append('[');
			dataLength = frame.length;
		}

		// printing data limiting "preview-length"
		dataLength = dataLength < previewLength ? dataLength : previewLength;
		buffer.append("[DATA:").append(HexFormat.formatData(frame, dataStart, dataLength))
				.append("]");

		buffer.append("]");
		if (partial) {
			buffer.append(" DLE ETB"); // end of intermediate Message Frame
		} else {
			buffer.append(" DLE ETX"); // end of message (ETX)
		}

		return buffer.toString();

	}

	public static class MessageFrameCodec implements DataCodec {
		private final Crc crc;

		public MessageFrameCodec(Crc crc) {
			this.crc = crc;
		}

		public Object read(InputStream in) throws IOException {

			// reading payload and trailer up to
			// 1) ETX (DLE + 0x03) // final data frame
			// 2) ETB (DLE + 0x17) // intermediate
			// followed by the CRC

			MessageFrame frame = readFrame(in);
			int crcOnReceive = readCrc(in);
			verifyCrc(frame, crcOnReceive);
			return frame;
		}

		public void write(Object rawFrame, OutputStream rawOut) throws IOException {
			MessageFrame messageFrame = (MessageFrame) rawFrame;
			ByteArrayOutputStream messageStream = new ByteArrayOutputStream();
			writeFrameBody(messageFrame, messageStream);
			// The CRC is taken over the message plus trailer already in the buffer and appended
			// there, so rawOut gets one write.
			writeCrc(messageStream);
			flushTo(messageStream, rawOut);
		}

		private MessageFrame readFrame(InputStream in) throws IOException {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int v;
			// toggled on every DLE; a trailer only counts after an unpaired DLE
			boolean afterDle = false;
			// afterDle flips on each DLE, so escaped data, where DLEs come in pairs, leaves it
			// false. A payload ending 0x10 0x10 then 0x03 matches the ETX bytes but reading goes
			// on, while a trailer's lone DLE sets afterDle and the next 0x03 or 0x17 stops the
			// loop.
			do {
				v = IOTools.read(in);
				baos.write(v);
				if (DleEscaping.isDle(v)) {
					afterDle = !afterDle;
				}
			} while (!afterDle || !endsWithTrailer(baos));
			// stripTrailer rewinds the write position by the two trailer bytes and returns the
			// matched constant array, which is why isEtbTrailer can compare by identity.
			boolean isPartial = isEtbTrailer(stripTrailer(baos));
			return new MessageFrame(baos.toByteArray(), isPartial);

		}

		private void writeFrameBody(MessageFrame messageFrame,
				ByteArrayOutputStream messageStream) throws IOException {
			messageStream.write(messageFrame.message);
			messageStream.write(messageFrame.partial ? etbTrailer
					: etxTrailer);
		}

		private int readCrc(InputStream in) throws IOException {
			// Masked to 0..65535 to compare with the checksum as an unsigned value.
			return BinaryCodec.readShort(in) & 0xffff; // read all 16 bits as number
		}

		private void writeCrc(ByteArrayOutputStream messageStream) throws IOException {
			BinaryCodec.writeShort((short) (computeCrc(messageStream) & 0xffff), messageStream);
		}

		private void flushTo(ByteArrayOutputStream messageStream, OutputStream rawOut)
				throws IOException {
			rawOut.write(messageStream.getBuffer(), 0, messageStream.getPosition());
		}

		private void verifyCrc(MessageFrame messageFrame, int crcOnReceive)
				throws IOException {
			ByteArrayOutputStream payload = new ByteArrayOutputStream();
			writeFrameBody(messageFrame, payload);
			// A mismatch throws InvalidFrameException, which ReadFrameExchange answers with a NAK
			// and another read.
			if (computeCrc(payload) != crcOnReceive) {
				throw new InvalidFrameException(messageFrame);
			}
		}

		private int computeCrc(ByteArrayOutputStream payload) {
			return crc.checksum(payload.getBuffer(), 0, payload.size());
		}

		private boolean endsWithTrailer(ByteArrayOutputStream baos) {
			return baos.endsWith(etxTrailer) || baos.endsWith(etbTrailer);
		}

		private byte[] stripTrailer(ByteArrayOutputStream baos) {
			byte[] trailer = baos.endsWith(etxTrailer) ? etxTrailer : etbTrailer;
			baos.setPosition(baos.getPosition() - trailer.length);
			return trailer;
		}

		private boolean isEtbTrailer(byte[] trailer) {
			return trailer == etbTrailer; // identity comparison
		}

	}

}
