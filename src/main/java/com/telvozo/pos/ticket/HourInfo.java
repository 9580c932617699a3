/*
 * Carries an order count, a turnover and an integer hour, built from a three-column row by
 * getSerializerRead.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

public class HourInfo {
    
    private int orders;
    /**
     * A boxed Double, so it can be null, as after the no-argument constructor, while orders and
     * hour default to 0.
     */
    private Double turnover;
    /**
     * A plain int taken as read from column 3, with no range check on its value.
     */
    private int hour;
    
    public HourInfo(int orders, Double turnover, int hour){
        this.orders = orders;
        this.hour = hour;
        this.turnover = turnover;
    }
    
    public HourInfo(){
        
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }
    
    public Double getTurnover() {
        return turnover;
    }

    public void setTurnover(Double turnover) {
        this.turnover = turnover;
    }
    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // The column order is count, turnover, hour, matching the constructor parameters.
                return new HourInfo(dr.getInt(1), dr.getDouble(2), dr.getInt(3));
            }
        };    
    }
    
}
