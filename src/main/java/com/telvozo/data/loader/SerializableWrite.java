/*
 * Writes an object's values into a statement's parameters.
 */
package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

public interface SerializableWrite {

    void writeValues(DataWrite dp) throws BasicException;
}
