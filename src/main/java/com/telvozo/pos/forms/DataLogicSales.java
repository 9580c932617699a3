/*
 * Sales queries run through the Session passed to init, which must be called before either query.
 * getMarqueNF maps the company table's columns by position into a MarqueNFC, and
 * loadPaymentByTicket binds the ticket id to parameter 1 and returns its payments in id order.
 */
package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.Session;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.PaymentLine;

import java.util.List;

public class DataLogicSales {

    private Session s;

    public void init(Session s) {
        this.s = s;
    }

    /** The company details row, or null before it is entered. */
    public MarqueNFC getMarqueNF() throws BasicException {
        List<MarqueNFC> rows = s.list("SELECT company, adresse1, zip_code, city, siret, intra_tva, code_naf FROM marque_nf",
                null, dr -> new MarqueNFC(dr.getString(1), dr.getString(2), dr.getString(3), dr.getString(4),
                        dr.getString(5), dr.getString(6), dr.getString(7)));
        // If the table holds several rows, only the first is used.
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<PaymentLine> loadPaymentByTicket(String ticketId) throws BasicException {
        return s.list("SELECT payment, total FROM payments WHERE receipt = ? ORDER BY id",
                dp -> dp.setString(1, ticketId), dr -> new PaymentLine(dr.getString(1), dr.getDouble(2)));
    }
}
