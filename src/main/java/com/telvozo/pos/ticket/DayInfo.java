/*
 * Carries an order count, a turnover and a timestamp, built from a three-column row by
 * getSerializerRead.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

import java.util.Date;

public class DayInfo {

    private int orders;
    /**
     * A boxed Double, so unlike the int count it can hold null, which is its value after the
     * no-argument constructor.
     */
    private Double turnover;
    private Date hour;

    /**
     * The third argument is stored in the hour field even though the parameter is named day.
     */
    public DayInfo(int orders, Double turnover, Date day) {
        this.orders = orders;
        this.hour = day;
        this.turnover = turnover;
    }

    public DayInfo() {

    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }

    public Date getHour() {
        return hour;
    }

    public void setHour(Date hour) {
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
                // The columns are count, turnover, then timestamp, which is the constructor's
                // argument order.
                return new DayInfo(dr.getInt(1), dr.getDouble(2), dr.getTimestamp(3));
            }
        };    
    }
}
