package com.jalrenor.bh.acl.consumer.bridge;

import com.jalrenor.sysconf.SysConfig;

import java.sql.SQLException;

import org.jfrog.storage.DbType;
import org.jfrog.storage.JdbcHelper;

/**
 * What the evidence service uses of the host; the host hands in its implementation.
 */
public interface EvidenceArtifactoryConsumerBridge {

    SysConfig getSysConfig();

    /**
     * A database-wide unique id for a new evidence record.
     */
    long getNextDatabaseId() throws SQLException;

    JdbcHelper getJdbcHelper();

    RunningVersion getRunningVersion();

    DbType getDatabaseType();

    interface RunningVersion {
        String getVersion();
    }
}
