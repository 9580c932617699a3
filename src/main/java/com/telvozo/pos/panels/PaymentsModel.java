/*
 * Declares a public class with no fields or methods of its own.
 */
package com.telvozo.pos.panels;

public class PaymentsModel {
}
