/*
 * Subclasses supply the node id, running version, database type and JDBC helper, and these are
 * read again for each version run: one log line, then that version's converter gets the helper and
 * database type. A checked SQL or IO failure becomes a 500 that names the failed version and keeps
 * the original as cause.
 */
package com.jalrenor.bh.dao.converter;

import com.jalrenor.bh.acl.error.BundleInternalServerException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.jfrog.converter.DbVersion;
import org.jfrog.storage.DbType;
import org.jfrog.storage.JdbcHelper;

/**
 * Runs database conversion versions in order, on the node's database.
 */
@Slf4j
public abstract class BundleDatabaseConverterBase {

    protected abstract String getNodeId();

    protected abstract String getRunningVersion();

    protected abstract DbType getDatabaseType();

    protected abstract JdbcHelper getJdbcHelper();

    /**
     * Runs each version of allVersions that is not in skippedVersions; the first failure stops the run.
     */
    protected void convertDatabase(DbVersion[] skippedVersions, DbVersion[] allVersions)
            throws BundleInternalServerException {
        List<DbVersion> skipped = Arrays.asList(skippedVersions);
        for (DbVersion version : allVersions) {
            // contains uses equals on DbVersion, so a skipped entry must be the same object or an
            // equal one; with an empty skip array every version runs, in array order.
            if (skipped.contains(version)) {
                continue;
            }
            log.info("Node {} (version {}): running database conversion {}, {}", getNodeId(),
                    getRunningVersion(), version.version(), version.description());
            try {
                version.converter().convert(getJdbcHelper(), getDatabaseType());
            } catch (SQLException | IOException e) {
                throw new BundleInternalServerException(String.format("Failed database conversion %s: %s",
                        version.version(), e.getMessage()), e);
            }
        }
    }
}
