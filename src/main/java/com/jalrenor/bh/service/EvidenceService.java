/*
 * Records evidence for bundles, promotions and property extensions, but only while
 * EvidenceSysConfigService reports evidence as enabled; otherwise each public method returns
 * without touching storage. Each create method inserts one typed evidence record through
 * EvidenceRecordService, then links it to earlier evidence with EXTENDS relationships whose source
 * is the earlier record and whose target is the new one. Bundle and promotion evidence also get
 * one ARTIFACT record per map entry, tied by INCLUDES. The linked evidence must already exist,
 * since lookups by sha-256 or path throw unless exactly one record matches.
 */
package com.jalrenor.bh.service;

import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.model.enums.type.EvidenceRelType;
import com.jalrenor.bh.model.enums.type.EvidenceType;
import com.jalrenor.bh.service.dao.EvidenceRecordService;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class EvidenceService {

    private final EvidenceRecordService evidenceRecordService;
    private final EvidenceSysConfigService evidenceSysConfigService;

    public void createBundleEvidence(@NonNull String path, @NonNull String bundleSha256,
                                     @NonNull Map<String, String> repoPathsToSha256,
                                     @NonNull List<String> sourceBundleRepoPaths,
                                     @NonNull Long createdAt) {
        if (this.evidenceSysConfigService.isEvidenceEnabled()) {
            // The returned id owns the artifact records and is the target of each source-bundle
            // link added below.
            long evidenceId = this.evidenceRecordService.createEvidenceRecord(EvidenceType.BUNDLE, bundleSha256,
                    path, createdAt);
            this.evidenceRecordService.createEvidenceArtifactRecords(repoPathsToSha256, evidenceId, createdAt);
            // For example, two source paths yield two EXTENDS links, each from that path's
            // existing record to this bundle; an empty list adds none.
            createSourceBundleEvidenceRelationships(sourceBundleRepoPaths, evidenceId);
        }
    }

    public void createPromotionEvidence(@NonNull String path, @NonNull String bundleSha256,
                                        @NonNull String promotionSha256,
                                        @NonNull Map<String, String> repoPathsToSha256,
                                        @NonNull Long createdAt) {
        if (this.evidenceSysConfigService.isEvidenceEnabled()) {
            long evidenceId = this.evidenceRecordService.createEvidenceRecord(EvidenceType.PROMOTION,
                    promotionSha256, path, createdAt);

            long bundleEvidenceId = evidenceRecordService.getEvidenceIdBySha256(bundleSha256);
            this.evidenceRecordService.createEvidenceRelationship(bundleEvidenceId, evidenceId,
                    EvidenceRelType.EXTENDS);
            evidenceRecordService.createEvidenceArtifactRecords(repoPathsToSha256, evidenceId, createdAt);
        }
    }

    public void createPropertiesEvidence(@NonNull String path, @NonNull String bundleSha256,
                                         @NonNull String extensionSha256, @NonNull Long createdAt) {
        if (this.evidenceSysConfigService.isEvidenceEnabled()) {
            long evidenceId = this.evidenceRecordService.createEvidenceRecord(EvidenceType.PROPERTIES,
                    extensionSha256, path, createdAt);

            // Fails unless exactly one record carries bundleSha256, so properties evidence can
            // only attach to a bundle already recorded.
            long bundleEvidenceId = evidenceRecordService.getEvidenceIdBySha256(bundleSha256);
            this.evidenceRecordService.createEvidenceRelationship(bundleEvidenceId, evidenceId,
                    EvidenceRelType.EXTENDS);
        }
    }

    public void deleteEvidenceRecords(@NonNull String repoPath) throws BundleException {
        if (this.evidenceSysConfigService.isEvidenceEnabled()) {
            this.evidenceRecordService.deleteEvidenceRecords(repoPath);
        }
    }

    private void createSourceBundleEvidenceRelationships(@NonNull List<String> repoPaths,
                                                         @NonNull Long evidenceId) throws BundleException {
        // Each path must resolve to exactly one existing record; the first one that doesn't throws
        // and stops the loop, and links made for earlier paths stay in place.
        repoPaths.forEach(repoPath -> {
            Long sourceEvidenceId = this.evidenceRecordService.getEvidenceIdByPath(repoPath);
            this.evidenceRecordService.createEvidenceRelationship(sourceEvidenceId, evidenceId,
                    EvidenceRelType.EXTENDS);
        });
    }
}
