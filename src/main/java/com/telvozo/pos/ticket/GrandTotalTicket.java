/*
 * Holds an id with a timestamp and two running figures, cumul and cumulPerpetual, and builds it
 * from a four-column row. The reader passes the columns straight to the four-argument constructor,
 * so column order equals parameter order: id, timestamp, cumul, cumulPerpetual.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

import java.util.Date;

public class GrandTotalTicket {

    private String id;
    private Date timestampGDH;
    private double cumul;
    private double cumulPerpetual;
    /**
     * Sets all four fields; the no-argument constructor instead leaves id and timestamp null and
     * both doubles 0.0.
     */
    public GrandTotalTicket(String id, Date timestampGDH, double cumul, double cumulPerpetual) {
        this.id = id;
        this.timestampGDH = timestampGDH;
        this.cumul = cumul;
        this.cumulPerpetual = cumulPerpetual;
    }
    public GrandTotalTicket() {
    }
    public String getId() {
        return id; 
    }
    public void setId(String id) {
        this.id = id;
    }
    public Date getTimestampGDH() {
        return timestampGDH;
    }
    public void setTimestampGDH(Date timestampGDH) {
        this.timestampGDH = timestampGDH;
    }
    public double getCumul() {
        return cumul;
    }
    public void setCumul(double cumul) {
        this.cumul = cumul;
    }
    public double getCumulPerpetual() {
        return cumulPerpetual;
    }
    public void setCumulPerpetual(double cumulPerpetual) {
        this.cumulPerpetual = cumulPerpetual;
    }
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // A row ("t1", d, 12.5, 3400.0) yields cumul 12.5 and cumulPerpetual 3400.0.
                return new GrandTotalTicket(
                        dr.getString(1),
                        dr.getTimestamp(2),
                        dr.getDouble(3), 
                        dr.getDouble(4)
                );
            }
        };    
    }
    
}
