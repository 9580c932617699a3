/*
 * Turns a script-engine name into a ScriptEngine. Only "velocity" is known, and it yields an
 * engine that renders a template against values put into it. Callers put their values first, then
 * eval. Each lookup builds a fresh engine and context.
 */
package com.telvozo.pos.scripting;

import com.telvozo.basic.BasicException;

import java.io.StringWriter;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.app.event.implement.EscapeXmlReference;
import org.apache.velocity.exception.VelocityException;
import org.apache.velocity.runtime.RuntimeConstants;

public class ScriptFactory {

    public static final String VELOCITY = "velocity";

    private ScriptFactory() {
    }

    /**
     * The name match is exact and case-sensitive. Any other name, null included, throws
     * BasicException.
     */
    public static ScriptEngine getScriptEngine(String name) throws BasicException {
        if (VELOCITY.equals(name)) {
            return new ScriptEngineVelocity();
        }
        throw new BasicException("Script engine not found: " + name);
    }

    /** Evaluates a Velocity template with the values put into it; gives the text it writes, values escaped for XML. */
    private static class ScriptEngineVelocity implements ScriptEngine {

        private final VelocityEngine engine = new VelocityEngine();
        /**
         * One context serves each engine instance. Put values stay for every later eval on that
         * instance, and a put with an existing key replaces the old value.
         */
        private final VelocityContext context = new VelocityContext();

        ScriptEngineVelocity() {
            // the templates give ticket XML: what they insert is escaped for it
            engine.setProperty(RuntimeConstants.EVENTHANDLER_REFERENCEINSERTION, EscapeXmlReference.class.getName());
            // Properties must be set before init for the escaping handler to take effect.
            engine.init();
        }

        public void put(String key, Object value) {
            context.put(key, value);
        }

        public Object eval(String src) throws BasicException {
            StringWriter out = new StringWriter();
            try {
                // "script" is the log tag Velocity uses in its error messages. Template errors
                // arrive as VelocityException and are rewrapped below.
                engine.evaluate(context, out, "script", src);
            } catch (VelocityException e) {
                throw new BasicException(e);
            }
            return out.toString();
        }
    }
}
