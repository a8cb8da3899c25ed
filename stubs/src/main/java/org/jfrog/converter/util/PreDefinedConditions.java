// Stand-in for the host's converter conditions, checked against the database before a converter runs.
package org.jfrog.converter.util;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jfrog.storage.JdbcHelper;

public final class PreDefinedConditions {

    private PreDefinedConditions() {
    }

    public static Condition tableNotExists(String table) {
        return jdbcHelper -> {
            try (ResultSet rs = jdbcHelper.executeSelect("SELECT 1 FROM information_schema.tables "
                    + "WHERE table_schema = current_schema() AND table_name = ?", table)) {
                return !rs.next();
            }
        };
    }

    public interface Condition {
        boolean holds(JdbcHelper jdbcHelper) throws SQLException;
    }
}
