/*
 * Static helpers for Vector: an in-place quicksort driven by an ObjectComparator, a bracketed
 * string form, and copying between Vectors and arrays.
 */
package com.braberix.util;

import java.util.Enumeration;
import java.util.Vector;

public class VectorUtil {
    public static void sort(Vector v, ObjectComparator c) {
        // An empty vector gives r = -1, so quickSort returns at once.
        quickSort(v, 0, v.size()-1, c);
    }
    
    /**
     * Sorts the inclusive range l..r around its last element. i moves up past smaller elements, j
     * moves down past larger ones, and misplaced pairs are swapped until the two indexes meet. The
     * pivot is then swapped into position i, and each side is sorted recursively.
     */
    public static void quickSort(Vector v, int l, int r, ObjectComparator c) {
        if (r<=l) return;
        
        Object val = v.elementAt(r);
        int i = l-1;
        int j = r;
        do {
            i++;
            while(c.compare(v.elementAt(i), val) < 0) i++;
            // The j>0 guard keeps j from running below index zero.
            while(j>0) {
                j--;
                if (c.compare(v.elementAt(j), val) <= 0) break;
            }
            if(i>=j) {
                break;
            }
            swap(v, i, j);
        } while(true); 
        swap(v, i, r);
        quickSort(v, l, i-1, c);
        quickSort(v, i+1, r, c);
    }
    
    public static void swap(Vector v, int i, int j) {
        Object a = v.elementAt(i);
        v.setElementAt(v.elementAt(j), i);
        v.setElementAt(a, j);
    }
    
    public static String vectorToString(Vector s) {
        // A null vector gives "null". Elements 1 and null give "Vector [1, null]".
        if(s == null) return "null";
        if(s.size() == 0) return "Vector []";
        
        StringBuffer sb = new StringBuffer("Vector [");
        int i = 0;    
        Enumeration e = s.elements();
        while (e.hasMoreElements()) {
            if (i > 0) sb.append(", ");
            Object o;
            sb.append(   ((o =e.nextElement()) != null? o.toString() : "null") );
            i++;
        }
        
        sb.append(']');
        return sb.toString();
    }
    
    public static Object[] copyInto(Vector v, Object[] a) {
        // Copies only as many elements as both sizes allow, and leaves the rest of a untouched.
        int min = Math.min(v.size(), a.length);
        for (int i=0; i<min; i++) {
            a[i] = v.elementAt(i);
        }
        return a;
    }
    public static Object[] toArray(Vector v) {
        return copyInto(v, new Object[v.size()]);
    }
    public static Vector toVector(Object[] a) {
        Vector v = new Vector(a.length);
        for(int i=0; i<a.length; i++) {
            v.addElement(a[i]);
        }
        return v;
    }
    
    private VectorUtil() {}
}
