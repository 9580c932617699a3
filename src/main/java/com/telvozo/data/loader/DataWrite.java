package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

/** The parameters of a statement; numbered from 1. */
public interface DataWrite {

    void setInt(int paramIndex, Integer value) throws BasicException;

    void setString(int paramIndex, String value) throws BasicException;
}
