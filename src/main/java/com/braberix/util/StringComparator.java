/*
 * Orders strings with String.compareTo. Any argument that is not a String throws
 * ClassCastException.
 */
package com.braberix.util;

public class StringComparator implements ObjectComparator {
    public int compare(Object a, Object b) {
        return ((String)a).compareTo((String)b);
    }
}
