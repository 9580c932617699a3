/*
 * Reads one named row of the resources table through the Session from init, decoding its bytes as
 * UTF-8.
 */
package com.telvozo.pos.forms;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.Session;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class DataLogicSystem {

    private Session s;

    public void init(Session s) {
        this.s = s;
    }

    /** The text of that row of the resources table, or null. */
    public String getResourceAsXML(String name) throws BasicException {
        List<byte[]> rows = s.list("SELECT content FROM resources WHERE name = ?",
                dp -> dp.setString(1, name), dr -> dr.getBytes(1));
        // A missing row and a row with null content both give null.
        return rows.isEmpty() || rows.get(0) == null ? null : new String(rows.get(0), StandardCharsets.UTF_8);
    }
}
