/*
 * Two overloads share one try/catch: the SqlRun form wraps its void call in an SqlCall that
 * returns null and delegates, so both wrap failures the same way, keeping the original
 * SQLException as the cause.
 */
package com.jalrenor.bh.dao;

import com.jalrenor.bh.acl.error.BundleInternalServerException;
import com.jalrenor.bh.acl.error.base.BundleException;

import java.sql.SQLException;

/**
 * Runs database calls, turning an SQLException into a BundleInternalServerException with the given
 * message; a BundleException passes through unchanged.
 */
public final class BundleDatabaseExceptionUtils {

    private BundleDatabaseExceptionUtils() {
    }

    public static <T> T interceptSqlException(SqlCall<T> call, String pattern, Object... args) throws BundleException {
        try {
            return call.call();
        } catch (SQLException e) {
            // The message is formatted only when the call fails, so a successful call never runs
            // String.format.
            throw new BundleInternalServerException(String.format(pattern, args), e);
        }
    }

    public static void interceptSqlException(SqlRun run, String pattern, Object... args) throws BundleException {
        interceptSqlException(() -> {
            run.run();
            return null;
        }, pattern, args);
    }

    public interface SqlCall<T> {
        T call() throws SQLException;
    }

    public interface SqlRun {
        void run() throws SQLException;
    }
}
