/*
 * Declares a public class that has no fields or methods.
 */
package com.telvozo.pos.sales;

public class TicketsEditor {
}
