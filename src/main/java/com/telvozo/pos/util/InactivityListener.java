/*
 * A public class whose body declares nothing.
 */
package com.telvozo.pos.util;

public class InactivityListener {
}
