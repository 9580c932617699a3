/*
 * Receives one message as a chain of message frames. Each frame is read by the codec on a
 * background thread within timeoutMillis, answered with ACK and appended, until a frame without
 * the partial flag arrives. The joined bytes are then DLE-unescaped into the result. A CRC failure
 * is answered with NAK and read again, while a session end, a null frame, a timeout or any other
 * read failure ends the exchange with an exception.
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ReadFrameExchange {
	private static final Logger logger = ApplicationLogger.getLogger("com.braberix.headstart.heft.frames.ReadFrameExchange");

	private final InputStream input;
	private final OutputStream output;
	private final DataCodec codec;

	private ByteArrayOutputStream received;
	private byte[] result;
	// one worker at a time, ended once idle
	private ExecutorService executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
	private final long timeoutMillis;

	public ReadFrameExchange(InputStream input, OutputStream output,
			DataCodec codec, long timeoutMillis) {
		this.input = input;
		this.output = output;
		this.codec = codec;
		this.timeoutMillis = timeoutMillis;
	}

	public byte[] exchange() throws Exception {
		received = new ByteArrayOutputStream();
		readAllFrames();
		assembleResult();
		return result;
	}

	private void readAllFrames() throws Exception {
		MessageFrame f;
		do {
			f = readFrame();
			received.write(f.message);
		} while (f.partial);
	}

	/**
	 * Kept across calls: a TimeoutException from get is not caught, so this read stays pending and
	 * the next readFrame waits on it instead of starting a second read of the stream.
	 */
	Future pendingRead = null;
	private MessageFrame readFrame() throws Exception {
		while (true) {
			try {
				if (null == pendingRead) {
					pendingRead = submitRead();
				}
				Frame frame;
				try {
					frame = (Frame) pendingRead.get(timeoutMillis, TimeUnit.MILLISECONDS);
				} catch (ExecutionException ex) {
					pendingRead = null;
					// Unwrapping a CRC failure lets the outer catch send NAK and loop; any other
					// cause propagates still wrapped.
					throw ex.getCause() instanceof InvalidFrameException ? (InvalidFrameException) ex.getCause() : ex;
				}
				pendingRead = null;
				if (null != frame) {
					logFrameReceived(frame);
					if (frame instanceof SessionEndFrame) {
						throw new Exception("Session ended by the remote side.");
					}
					if (!(frame instanceof PositiveAcknowledgmentFrame)
							&& !(frame instanceof NegativeAcknowledgmentFrame)) {
						// Anything besides ACK or NAK is taken to be a MessageFrame and is
						// acknowledged before being returned.
						sendControlFrame(new PositiveAcknowledgmentFrame());
						return (MessageFrame) frame;
					}
					// only expected while a transaction is being cancelled
					logger
							.log(
									Level.WARNING,
									"Acknowledgement received instead of data frame, this is only OK in case of transaction cancelling");
				} else {
					// Thrown outside the InvalidFrameException catch, so a null frame ends the
					// exchange instead of drawing a NAK.
					throw new ExecutionException(new NullPointerException(
							"Frame is NULL"));
				}
			} catch (InvalidFrameException ex) {
				logger.log(
						Level.WARNING,
						"Received invalid frame: " + (ex.getMessage() != null ? ex.getMessage() : ex.toString()));
				sendControlFrame(new NegativeAcknowledgmentFrame());
			}
		}

	}

	private Future submitRead() {
		return executor.submit(new Callable() {
			public Object call() throws Exception {
				return codec.read(input);
			}
		});
	}

	private void sendControlFrame(Frame f) throws Exception {
		codec.write(f, output);
		logAckSent(f);
	}

	private void assembleResult() {
		// Unescaping runs once over the joined frames; the sender never splits a DLE pair across
		// frames.
		result = DleEscaping.unescape(received.toByteArray());
	}

	private void logFrameReceived(Frame frame) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "Frame received: " + frame);
		}
	}

	private void logAckSent(Frame frame) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "Acknowledgment sent: " + frame);
		}
	}

}
