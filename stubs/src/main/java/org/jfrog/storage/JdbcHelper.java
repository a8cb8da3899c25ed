// Stand-in for the host's JDBC helper: runs parameterized SQL on a new connection per call.
package org.jfrog.storage;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public class JdbcHelper {

    private final String url;
    private final String user;
    private final String password;

    public JdbcHelper(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public int executeUpdate(String sql, Object... params) throws SQLException {
        try (Connection connection = DriverManager.getConnection(url, user, password);
             PreparedStatement statement = prepare(connection, sql, params)) {
            return statement.executeUpdate();
        }
    }

    /**
     * The rows are read into memory, so the result stays readable after the connection is closed.
     */
    public ResultSet executeSelect(String sql, Object... params) throws SQLException {
        try (Connection connection = DriverManager.getConnection(url, user, password);
             PreparedStatement statement = prepare(connection, sql, params);
             ResultSet resultSet = statement.executeQuery()) {
            CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
            rows.populate(resultSet);
            return rows;
        }
    }

    /**
     * A Collection parameter binds each of its elements in turn.
     */
    private static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        int index = 1;
        for (Object param : params) {
            Collection<?> values = param instanceof Collection ? (Collection<?>) param : Collections.singletonList(param);
            for (Object value : values) {
                statement.setObject(index++, value);
            }
        }
        return statement;
    }
}
