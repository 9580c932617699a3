package com.telvozo.pos.ticket;

/** A payment of a ticket: its type (cash, card...) and amount. */
public class PaymentLine {

    private final String m_PaymentType;
    private final Double m_PaymentValue;

    public PaymentLine(String paymentType, Double paymentValue) {
        m_PaymentType = paymentType;
        m_PaymentValue = paymentValue;
    }

    public String getM_PaymentType() {
        return m_PaymentType;
    }

    public Double getM_PaymentValue() {
        return m_PaymentValue;
    }
}
