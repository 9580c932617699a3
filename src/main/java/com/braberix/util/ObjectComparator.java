/*
 * Comparison used by VectorUtil.quickSort, which places a before b when the result is negative.
 */
package com.braberix.util;

public interface ObjectComparator {
    public int compare(Object a, Object b);
}
