/*
 * Persists evidence records and the relationships between them through EvidenceRecordDao, sending
 * each DAO call through interceptSqlException along with a message naming the operation and its
 * arguments. Creation returns the new record's id, which callers pass as source or target when
 * inserting relationships. Artifact evidence is built from a path-to-hash map, one record and one
 * INCLUDES link per entry. Id lookups by sha-256 or by path require exactly one matching record,
 * throwing a not-found error for none and an internal-server error for several.
 */
package com.jalrenor.bh.service.dao;

import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.acl.error.factory.BundleExceptionFactory;
import com.jalrenor.bh.context.request.EvidenceGetContext;
import com.jalrenor.bh.dao.EvidenceRecordDao;
import com.jalrenor.bh.dao.record.EvidenceRecord;
import com.jalrenor.bh.model.enums.type.EvidenceRelType;
import com.jalrenor.bh.model.enums.type.EvidenceType;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static com.jalrenor.bh.dao.BundleDatabaseExceptionUtils.interceptSqlException;

@RequiredArgsConstructor
public class EvidenceRecordService {

    private final EvidenceRecordDao evidenceRecordDao;

    public long createEvidenceRecord(@NonNull EvidenceType type, @NonNull String sha256, @NonNull String path,
                                     @NonNull Long createdAt) throws BundleException {
        // Returns the id produced by the DAO insert; EvidenceService uses it as the anchor for
        // every relationship it adds next.
        return interceptSqlException(() ->
                        this.evidenceRecordDao.insertEvidenceRecord(type, sha256, path, createdAt),
                "Failed to create an evidence record for type: %s, sha-256: %s, path: %s", type, sha256, path);
    }

    public void createEvidenceRelationship(@NonNull Long evidenceSourceId, @NonNull Long evidenceTargetId,
                                           @NonNull EvidenceRelType evidenceRelType) throws BundleException {
        interceptSqlException(() ->
                        this.evidenceRecordDao.insertEvidenceRelationship(evidenceSourceId,
                                evidenceTargetId, evidenceRelType),
                "Failed to create an evidence relationship record %d/%d, type: %s",
                evidenceSourceId, evidenceTargetId, evidenceRelType);
    }

    public void createEvidenceArtifactRecords(@NonNull Map<String, String> repoPathsToSha256,
                                              @NonNull Long evidenceSourceId,
                                              @NonNull Long createdAt) throws BundleException {
        // For example, a map of two paths to their hashes creates two ARTIFACT records, each
        // linked from evidenceSourceId with INCLUDES; an empty map writes nothing. Map iteration
        // order decides insertion order.
        repoPathsToSha256.forEach((repoPath, sha256) -> {
            long evidenceTargetId = this.createEvidenceRecord(EvidenceType.ARTIFACT, sha256, repoPath, createdAt);
            this.createEvidenceRelationship(evidenceSourceId, evidenceTargetId, EvidenceRelType.INCLUDES);
        });
    }

    /**
     * Deletion is keyed only by path; which related records the DAO also removes is decided there.
     */
    public void deleteEvidenceRecords(@NonNull String repoPath) throws BundleException {
        interceptSqlException(() -> this.evidenceRecordDao.deleteEvidenceRecords(repoPath),
                "Failed to delete evidence records for path: %s", repoPath);
    }

    @NonNull
    public List<EvidenceRecord> getEvidenceRecords(@NonNull EvidenceGetContext ctx) throws BundleException {
        // Filtering by the context's sha-256 and repo path is left to the DAO; both values are
        // used here only in the failure message.
        return interceptSqlException(() -> this.evidenceRecordDao.selectEvidenceRecords(ctx),
                "Failed to retrieve evidence records for sha-256: %s, path: %s",
                ctx.getSha256(), ctx.getRepoPath());
    }

    @NonNull
    private List<EvidenceRecord> getEvidencesRecordsBySha256(@NonNull String sha256) {
        return interceptSqlException(() -> this.evidenceRecordDao.selectEvidenceRecordsBySha256(sha256),
                "Failed to retrieve evidence records for sha-256: %s", sha256);
    }

    @NonNull
    private List<EvidenceRecord> getEvidencesRecordsByPath(@NonNull String path) {
        return interceptSqlException(() -> this.evidenceRecordDao.selectEvidenceRecordsByPath(path),
                "Failed to retrieve evidence records for path: %s", path);
    }

    @NonNull
    public Long getEvidenceIdBySha256(@NonNull String sha256) throws BundleException {
        List<EvidenceRecord> evidenceRecords = this.getEvidencesRecordsBySha256(sha256);
        // Zero matches throws a not-found error and two or more throw an internal-server error, so
        // the returned id is always that of the single match.
        if (evidenceRecords.isEmpty()) {
            throw BundleExceptionFactory.buildNotFoundException("Evidence record not found, sha-256: %s",
                    sha256);
        }

        if (evidenceRecords.size() > 1) {
            throw BundleExceptionFactory.buildInternalServerException("Failed to retrieve unique evidence record for sha-256: %s",
                    sha256);
        }

        return evidenceRecords.get(0).getEvidenceId();
    }

    @NonNull
    public Long getEvidenceIdByPath(@NonNull String path) throws BundleException {
        // Same rule as the sha-256 lookup, applied to a repository path; EvidenceService relies on
        // it to find each source bundle's record.
        List<EvidenceRecord> evidenceRecords = this.getEvidencesRecordsByPath(path);
        if (evidenceRecords.isEmpty()) {
            throw BundleExceptionFactory.buildNotFoundException("Evidence record not found, path: %s",
                    path);
        }

        if (evidenceRecords.size() > 1) {
            throw BundleExceptionFactory.buildInternalServerException("Failed to retrieve unique evidence record for path: %s",
                    path);
        }

        return evidenceRecords.get(0).getEvidenceId();
    }
}
