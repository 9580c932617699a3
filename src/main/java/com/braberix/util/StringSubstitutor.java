/*
 * Replaces placeholders such as {0} or {name} with values from an array or a Hashtable, using a
 * two-state machine. run links a text state and a placeholder state to each other. It then feeds
 * each character to the current state, which may append output and returns the state for the next
 * character. The text state copies characters until it sees the start character. The placeholder
 * state gathers a key until the end character and then appends the key's value.
 */
package com.braberix.util;

import java.util.Hashtable;

public class StringSubstitutor {
    public interface State {
        /**
         * Writes any output for ch into out and returns the state that handles the next character.
         */
        State next(char ch, StringBuffer out);
        
        void setNext(State state);
    }
    
    public static class TextState implements State {
        private final char lookahead;
        private State next;

        public TextState(char lookindForThis) {
            super();
            lookahead = lookindForThis;
        }
        
        public State next(char ch, StringBuffer out) {
            // The start character itself is not copied; control passes to the placeholder state.
            if (ch == lookahead) {
                return next;
            }
            out.append(ch);
            return this;
        }

        public void setNext(State state) {
            next = state;
        }
    }
    
    public static class MapPlaceholderState implements State {
        private final char start;
        private final char end;
        private final Hashtable map;
        private final StringBuffer shortcut;
        private State next;

        public MapPlaceholderState(char start, char end, Hashtable map) {
            super();
            this.start = start;
            this.end = end;
            this.map = map;
            this.shortcut = new StringBuffer();
        }
        
        public State next(char ch, StringBuffer out) {
            // a doubled start character emits the start character itself
            if (ch == start && shortcut.length() == 0) {
                out.append(ch);
                return next;
            }
            if (ch == end) {
                // For example, "{name}" with name mapped to "Ann" emits "Ann", and an unknown key
                // emits the bare key without braces. The buffer is cleared for the next
                // placeholder.
                out.append(lookup(shortcut.toString()));
                shortcut.setLength(0);
                return next;
            }
            // If the string ends before the end character, these buffered characters are never
            // written out.
            shortcut.append(ch);
            return this;
        }

        protected String lookup(String string) {
            // The map's values must be Strings, or the cast throws ClassCastException.
            String value = (String) map.get(string);
            return value != null ? value : string;
        }

        public void setNext(State state) {
            next = state;
        }
    }
    
    public static class ArrayPlaceholderState implements State {
        private final char start;
        private final char end;
        private final Object[] array;
        private final StringBuffer shortcut;
        private State next;

        public ArrayPlaceholderState(char start, char end, Object[] array) {
            super();
            this.start = start;
            this.end = end;
            this.array = array;
            this.shortcut = new StringBuffer();
        }
        
        public State next(char ch, StringBuffer out) {
            // a doubled start character emits the start character itself
            if (ch == start && shortcut.length() == 0) {
                out.append(ch);
                return next;
            }
            if (ch == end) {
                out.append(lookup(shortcut.toString()));
                shortcut.setLength(0);
                return next;
            }
            shortcut.append(ch);
            return this;
        }

        protected String lookup(String string) {
            // "{1}" with the array {"a","b"} gives "b". A non-numeric key throws
            // NumberFormatException, an index out of range throws ArrayIndexOutOfBoundsException,
            // and a null element throws NullPointerException.
            return array[Integer.parseInt(string)].toString();
        }

        public void setNext(State state) {
            next = state;
        }
    }
    
    public static String substitute(String string, char start, char end, Hashtable map) {
        return run(string, new TextState(start), new MapPlaceholderState(start, end, map));
    }

    public static String substitute(String string, char start, char end, Object[] array) {
        return run(string, new TextState(start), new ArrayPlaceholderState(start, end, array));
    }
    
    public static String substitute(String string, Object[] array) {
        return substitute(string, '{', '}', array);
    }
    
    public static String substitute(String string, Hashtable map) {
        return substitute(string, '{', '}', map);
    }

    public static String run(String string, State startState, State alternateState) {
        // Links the two states in a cycle so that each can hand control back to the other.
        startState.setNext(alternateState);
        alternateState.setNext(startState);
        State state = startState;
        StringBuffer out = new StringBuffer();
        // Trace of "Hi {0}!" with {"Bo"}: "Hi " is copied, '{' switches state, '0' is buffered,
        // '}' emits "Bo", and '!' is copied, giving "Hi Bo!".
        for (int i=0, length=string.length(); i<length; i++) {
            state = state.next(string.charAt(i), out);
        }
        return out.toString();
    }
}
