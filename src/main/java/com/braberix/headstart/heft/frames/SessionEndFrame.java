package com.braberix.headstart.heft.frames;

import com.braberix.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Session End Frame is present when several frames cannot successfully be
 * transmitted
 */
public class SessionEndFrame extends Frame {
    public static final Class frameClass = SessionEndFrame.class;

    public String toString() {
        return "SessionEnd [DLE EOT]";
    }

    /**
     * Codecs are used in Data Transport to encode / decode frames. In this
     * case, the codec encodes / decodes the Session End Frames (DLE + EOT)
     */
    public static class SessionEndCodec implements DataCodec {
        /**
         * Reads nothing from the stream and always returns a new frame.
         */
        public Object read(InputStream in) throws IOException {
            return new SessionEndFrame();
        }

        /**
         * Emits no bytes. Callers still invoke it to end a session.
         */
        public void write(Object rawFrame, OutputStream out) throws IOException {
        }
    }
}
