/*
 * Wraps one JDBC connection and turns every SQLException into BasicException. list and exec both
 * go through prepare, which binds parameters through a DataWrite whose setters call setObject with
 * an explicit SQL type. list then reads each row with a SerializerRead through a single
 * JDBCDataRead over the ResultSet. The connection stays open until close is called.
 */
package com.telvozo.data.loader;

import com.telvozo.basic.BasicException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The JDBC connection to the POS database. */
public class Session {

    /**
     * One connection lasts the session's whole life. Statements are prepared on it and closed
     * after each call, but the connection itself is not.
     */
    private final Connection connection;

    /**
     * DriverManager picks the driver matching the URL. If the connection fails, the constructor
     * throws and no Session is built.
     */
    public Session(String url, String user, String password) throws BasicException {
        try {
            connection = DriverManager.getConnection(url, user, password);
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    public Connection getConnection() {
        return connection;
    }

    /** Runs a query with its parameters (or none) and reads each row with the serializer. */
    @SuppressWarnings("unchecked")
    public <T> List<T> list(String sql, SerializableWrite params, SerializerRead reader) throws BasicException {
        // Try-with-resources closes the ResultSet and then the statement, even when reading a row
        // throws. A null params binds nothing.
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            List<T> rows = new ArrayList<>();
            // A single DataRead serves all rows and reads whichever row rs.next last moved to, so
            // the serializer must take its values before returning. For example, three rows give
            // three readValues calls and a list of three; no rows give an empty list, never null.
            DataRead dr = new JDBCDataRead(rs);
            while (rs.next()) {
                // The cast is unchecked, so a wrong T shows only when the caller uses an element.
                rows.add((T) reader.readValues(dr));
            }
            return rows;
        } catch (SQLException e) {
            // A BasicException from readValues is not caught here; it passes through after the
            // resources are closed.
            throw new BasicException(e);
        }
    }

    /** Runs an insert, update or delete; returns the number of rows. */
    public int exec(String sql, SerializableWrite params) throws BasicException {
        // prepare closes its own statement if binding fails, so no statement is left open before
        // try-with-resources takes over.
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    /**
     * After this, further list or exec calls fail with a BasicException wrapping the driver's
     * SQLException.
     */
    public void close() throws BasicException {
        try {
            connection.close();
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    private PreparedStatement prepare(String sql, SerializableWrite params) throws SQLException, BasicException {
        // The statement is prepared before parameters are bound. If binding fails, the catch
        // closes it, because the caller never receives it.
        PreparedStatement ps = connection.prepareStatement(sql);
        if (params != null) {
            try {
                params.writeValues(new DataWrite() {
                    public void setInt(int paramIndex, Integer value) throws BasicException {
                        set(ps, paramIndex, value, Types.INTEGER);
                    }
                    public void setString(int paramIndex, String value) throws BasicException {
                        set(ps, paramIndex, value, Types.VARCHAR);
                    }
                });
            } catch (BasicException e) {
                ps.close();
                throw e;
            }
        }
        return ps;
    }

    /**
     * Passing the SQL type lets setObject bind a null value as a typed NULL. For example,
     * setInt(1, null) binds NULL as Types.INTEGER.
     */
    private static void set(PreparedStatement ps, int paramIndex, Object value, int type) throws BasicException {
        try {
            ps.setObject(paramIndex, value, type);
        } catch (SQLException e) {
            throw new BasicException(e);
        }
    }

    /** A DataRead over the current row of a JDBC ResultSet; SQL NULL reads as null. */
    private static class JDBCDataRead implements DataRead {

        private final ResultSet rs;

        JDBCDataRead(ResultSet rs) {
            this.rs = rs;
        }

        /**
         * getObject(int, Class) converts the column to the requested class and returns null for
         * SQL NULL.
         */
        private <T> T get(int columnIndex, Class<T> type) throws BasicException {
            try {
                return rs.getObject(columnIndex, type);
            } catch (SQLException e) {
                throw new BasicException(e);
            }
        }

        public Integer getInt(int columnIndex) throws BasicException {
            return get(columnIndex, Integer.class);
        }

        public String getString(int columnIndex) throws BasicException {
            return get(columnIndex, String.class);
        }

        public Double getDouble(int columnIndex) throws BasicException {
            return get(columnIndex, Double.class);
        }

        public Boolean getBoolean(int columnIndex) throws BasicException {
            return get(columnIndex, Boolean.class);
        }

        /**
         * Asks for java.sql.Timestamp, which is a subclass of java.util.Date, so the declared
         * return type holds.
         */
        public Date getTimestamp(int columnIndex) throws BasicException {
            return get(columnIndex, Timestamp.class);
        }

        public byte[] getBytes(int columnIndex) throws BasicException {
            return get(columnIndex, byte[].class);
        }
    }
}
