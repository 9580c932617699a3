/*
 * Sends one message as a chain of message frames, each of which must be acknowledged. send cuts
 * the data into frames holding at most bufferSize bytes of DLE-escaped data, flagging all but the
 * last as partial. sendFrame writes each frame through the codec and waits up to timeout ms for an
 * answer read on a background thread. It resends up to maxAttempts times before writing a session
 * end and throwing.
 */
package com.braberix.headstart.heft.frames;

import com.braberix.util.io.DataCodec;
import com.braberix.util.logging.ApplicationLogger;
import com.braberix.util.logging.Level;
import com.braberix.util.logging.Logger;

import edu.emory.mathcs.backport.java.util.concurrent.Callable;
import edu.emory.mathcs.backport.java.util.concurrent.ExecutionException;
import edu.emory.mathcs.backport.java.util.concurrent.ExecutorService;
import edu.emory.mathcs.backport.java.util.concurrent.Future;
import edu.emory.mathcs.backport.java.util.concurrent.LinkedBlockingQueue;
import edu.emory.mathcs.backport.java.util.concurrent.ThreadPoolExecutor;
import edu.emory.mathcs.backport.java.util.concurrent.TimeUnit;
import edu.emory.mathcs.backport.java.util.concurrent.TimeoutException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class WriteFrameExchange {
	private static final Logger logger = ApplicationLogger.getLogger("com.braberix.headstart.heft.frames.WriteFrameExchange");
	private final InputStream input;
	private final OutputStream output;
	private final DataCodec codec;
	/**
	 * Cap on a frame's escaped payload, trailer and CRC excluded; each DLE takes two bytes of it.
	 */
	private final int bufferSize;
	private final long timeout;
	private final int maxAttempts;
	// one worker at a time, ended once idle
	private ExecutorService executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
	private ByteArrayInputStream pending;
	// a read that timed out is kept, to take a late acknowledgment
	private Future pendingRead;

	public WriteFrameExchange(InputStream input, OutputStream output,
			DataCodec codec, int bufferSize, long timeout, int maxAttempts) {
		this.input = input;
		this.output = output;
		this.codec = codec;
		this.timeout = timeout;
		this.bufferSize = bufferSize;
		this.maxAttempts = maxAttempts;
	}

	/**
	 * An empty message still produces one final frame with no data, because the do-while sends
	 * before checking available.
	 */
	public void send(byte[] message) throws Exception {
		pending = new ByteArrayInputStream(message);
		do {
			MessageFrame frame = nextFrame();
			sendFrame(frame);
		} while (pending.available() > 0);
	}

	private MessageFrame nextFrame() {
		ByteArrayOutputStream frameData = new ByteArrayOutputStream(bufferSize);
		int v;
		do {
			pending.mark(0);
			v = pending.read();
			if (v == -1) {
				break;
			}

			if (DleEscaping.isDle(v)) {
				// A doubled DLE is never split: with bufferSize 4 and data 01 02 03 10, size 3 > 2
				// pushes the DLE back, so the frame holds 01 02 03 and the next one 10 10. Since
				// size grows by one or two without passing bufferSize, the loop's equality test is
				// enough.
				if (frameData.size() > bufferSize - (2 /* length of escaped DLE */)) {
					// we have no room to write escaped DLE
					pending.reset();
					break;
				}
				DleEscaping.writeEscapedDle(frameData);
			} else {
				frameData.write(v);
			}

		} while (frameData.size() != bufferSize);
		byte[] frameBytes = frameData.toByteArray();
		boolean isPartial = (pending.available() > 0);
		return new MessageFrame(frameBytes, isPartial);
	}

	private void sendFrame(MessageFrame frame) throws Exception {
		Frame response;
		// A NAK, any other frame or a timeout (response null) leads to a resend; an
		// ExecutionException aborts at once, with no session end written.
		for (int i = 0; i < maxAttempts; i++) {
			codec.write(frame, output);
			logFrameSent(frame);
			response = null;
			try {
				response = receiveAck();
			} catch (ExecutionException ex) {
				throw new Exception(ex.getCause());
			} catch (TimeoutException ex) {
				logAckTimeout();
			}
			if (isAck(response)) {
				return;
			}
		}
		// Reached after maxAttempts failed tries, or at once if maxAttempts is zero or less.
		throwAttemptsExceeded();
	}

	private Frame receiveAck() throws Exception {
		if (null == pendingRead) {
			pendingRead = executor.submit(new Callable() {
				public Object call() throws Exception {
					return codec.read(input);
				}
			});
		}
		Frame response;
		try {
			// On TimeoutException pendingRead stays set, so after a resend this wait may return
			// the answer to an earlier copy of the frame.
			response = (Frame) pendingRead.get(timeout, TimeUnit.MILLISECONDS);
		} catch (ExecutionException ex) {
			pendingRead = null;
			throw ex;
		}
		pendingRead = null;
		logAckReceived(response);
		return response;
	}

	private boolean isAck(Frame response) {
		return response instanceof PositiveAcknowledgmentFrame;
	}

	private void throwAttemptsExceeded() throws Exception {
		codec.write(new SessionEndFrame(), output);
		throw new Exception("Error sending frame: attempts exceeded.");
	}

	private void logAckTimeout() {
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "Error sending frame: ACK timeout is expired");
		}
	}

	public static void logFrameSent(Frame frame) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "Frame sent: " + frame);
		}
	}

	public static void logAckReceived(Frame ack) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "Acknowledgment received: " + ack);
		}

	}

}
