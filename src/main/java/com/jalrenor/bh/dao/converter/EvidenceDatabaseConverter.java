/*
 * Runs the evidence schema conversions when the evidence context is created, but only when the
 * evidence system configuration reports evidence as enabled. It collects the SEQ_SYNC versions
 * from EvidenceDatabaseVersions and hands them to the inherited convertDatabase. The node id,
 * running version, database type and JDBC helper that the base class needs come from the
 * overridden getters, which read from the Artifactory bridge and the evidence configuration
 * service.
 */
package com.jalrenor.bh.dao.converter;

import com.jalrenor.bh.acl.consumer.bridge.EvidenceArtifactoryConsumerBridge;
import com.jalrenor.bh.acl.error.BundleInternalServerException;
import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.listener.EvidenceContextCreatedListener;
import com.jalrenor.bh.service.EvidenceSysConfigService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jfrog.converter.DbVersion;
import org.jfrog.converter.model.ConverterExecutionType;
import org.jfrog.storage.DbType;
import org.jfrog.storage.JdbcHelper;

@Slf4j
@RequiredArgsConstructor
public class EvidenceDatabaseConverter extends BundleDatabaseConverterBase implements EvidenceContextCreatedListener {

    private final EvidenceArtifactoryConsumerBridge bridgeToArtifactory;
    private final EvidenceSysConfigService evidenceSysConfigService;

    @Override
    public void onContextCreated() throws BundleException {
        // When evidence is disabled nothing is converted and neither start nor completion is
        // logged.
        if (!evidenceSysConfigService.isEvidenceEnabled()) {
            return;
        }
        log.info("Starting evidence database conversion ...");
        convertEvidenceDatabase();
        log.info("Completed evidence database conversion");
    }

    /**
     * Applies evidence database conversions.
     *
     * @throws BundleInternalServerException if the conversion fails
     */
    private void convertEvidenceDatabase() throws BundleInternalServerException {
        try {
            // An empty array is passed as the skipped set, and getByTypes(SEQ_SYNC) currently
            // yields ATV001 to ATV004 in declaration order.
            DbVersion[] skippedConvertersVersions = new EvidenceDatabaseVersions[]{};
            DbVersion[] allConvertersVersions = EvidenceDatabaseVersions.getByTypes(ConverterExecutionType.SEQ_SYNC);
            super.convertDatabase(skippedConvertersVersions, allConvertersVersions);
        } catch (BundleInternalServerException e) {
            log.error("Failed evidence database conversion: {}", e.getMessage());
            throw e;
        }
    }

    @Override
    protected @NonNull String getNodeId() {
        return evidenceSysConfigService.getNodeId();
    }

    @Override
    protected @NonNull String getRunningVersion() {
        return bridgeToArtifactory.getRunningVersion().getVersion();
    }

    @Override
    protected @NonNull DbType getDatabaseType() {
        return bridgeToArtifactory.getDatabaseType();
    }

    @Override
    protected @NonNull JdbcHelper getJdbcHelper() {
        return bridgeToArtifactory.getJdbcHelper();
    }
}
