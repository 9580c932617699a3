/*
 * Holds one caisse session record: its open and close dates, the ids of the users at each end, the
 * caisse number and four amounts. The static getSerializerRead returns a reader that passes ten
 * columns, in order, to the ten-argument constructor. The loader key is the integer id. Neither
 * that reader nor the constructor sets the UserInfo fields, so they stay null until setUser_open
 * or setUser_close is called, while the matching string ids come from the row.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.IKeyed;
import com.telvozo.data.loader.SerializerRead;

import java.util.Date;

public class CaisseZ implements IKeyed{

    private int id;
    private Date dateOpen;
    private Date dateClose;
    /**
     * Set only through its setter; a record built from a row carries just user_open_id.
     */
    private UserInfo user_open;
    private UserInfo user_close;

    /**
     * Integer caisse number, read from column 4 by the reader.
     */
    private int caisse;
    private String user_open_id;
    private String user_close_id;
    private double htAmount;
    private double taxAmount;
    private double ttcAmount;
    private double cumul;
    /**
     * The parameter order matches the column order in getSerializerRead, so reordering parameters
     * means reordering the dr calls as well.
     */
    public CaisseZ(int id, Date dateOpen, Date dateClose, int caisse, String user_open_id, String user_close_id, double htAmount, double taxAmount, double ttcAmount, double cumul) {
        this.id = id;
        this.dateOpen = dateOpen;
        this.dateClose = dateClose;
        this.caisse = caisse;
        this.user_open_id = user_open_id;
        this.user_close_id = user_close_id;
        this.htAmount = htAmount;
        this.taxAmount = taxAmount;
        this.ttcAmount = ttcAmount;
        this.cumul = cumul;
    }

    /**
     * Leaves the ints and doubles at 0 and the dates, users and ids null.
     */
    public CaisseZ() {
    
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDateOpen() {
        return dateOpen;
    }

    public void setDateOpen(Date dateOpen) {
        this.dateOpen = dateOpen;
    }

    public Date getDateClose() {
        return dateClose;
    }

    public void setDateClose(Date dateClose) {
        this.dateClose = dateClose;
    }

    public UserInfo getUser_open() {
        return user_open;
    }

    public void setUser_open(UserInfo user_open) {
        this.user_open = user_open;
    }

    public UserInfo getUser_close() {
        return user_close;
    }

    public void setUser_close(UserInfo user_close) {
        this.user_close = user_close;
    }

    

    public String getUser_open_id() {
        return user_open_id;
    }

    public void setUser_open_id(String user_open_id) {
        this.user_open_id = user_open_id;
    }

    public String getUser_close_id() {
        return user_close_id;
    }

    public void setUser_close_id(String user_close_id) {
        this.user_close_id = user_close_id;
    }

    public int getCaisse() {
        return caisse;
    }

    public void setCaisse(int caisse) {
        this.caisse = caisse;
    }

    public double getHtAmount() {
        return htAmount;
    }

    public void setHtAmount(double htAmount) {
        this.htAmount = htAmount;
    }

    public double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public double getTtcAmount() {
        return ttcAmount;
    }

    public void setTtcAmount(double ttcAmount) {
        this.ttcAmount = ttcAmount;
    }

    public double getCumul() {
        return cumul;
    }

    public void setCumul(double cumul) {
        this.cumul = cumul;
    }

    @Override
    public Object getKey() {
            // The int id is boxed to an Integer, so two records with equal ids give equal keys.
            return id;
    }
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // Columns 2 and 3 are read as timestamps for the open and close dates, 5 and 6 as
                // the user ids, and 7 to 10 as htAmount, taxAmount, ttcAmount and cumul. For
                // example, the row (4, t1, t2, 1, "a", "b", 10.0, 2.0, 12.0, 500.0) yields caisse
                // 1, htAmount 10.0, taxAmount 2.0, ttcAmount 12.0 and cumul 500.0.
                return new CaisseZ (
                        dr.getInt(1),
                        dr.getTimestamp(2),
                        dr.getTimestamp(3),
                        dr.getInt(4),
                        dr.getString(5),
                        dr.getString(6),
                        dr.getDouble(7),
                        dr.getDouble(8),
                        dr.getDouble(9),
                        dr.getDouble(10)
                );
            }
        };    
    }

}
