/*
 * Reads and writes evidence rows, and the `evidence_rel` links between them, through the
 * JdbcHelper fetched from the Artifactory bridge on each call. `EvidenceTypeDao` turns type enums
 * into table ids and back. A search first finds the rows matching a path and/or checksum. It then
 * walks the relationship table one level at a time to collect the evidence that points at those
 * rows, up to `max_depth` levels. Deleting by path removes the single record found there, together
 * with every link naming it.
 */
package com.jalrenor.bh.dao;

import com.jalrenor.bh.acl.consumer.bridge.EvidenceArtifactoryConsumerBridge;
import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.context.request.EvidenceGetContext;
import com.jalrenor.bh.dao.record.EvidenceRecord;
import com.jalrenor.bh.model.enums.type.EvidenceRelType;
import com.jalrenor.bh.model.enums.type.EvidenceType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.apache.commons.lang3.StringUtils;
import org.jfrog.storage.JdbcHelper;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class EvidenceRecordDao {

    EvidenceArtifactoryConsumerBridge bridgeToArtifactory;
    EvidenceTypeDao evidenceTypeDao;

    public long insertEvidenceRecord(@NonNull EvidenceType type, @NonNull String sha256, @NonNull String path,
                                     @NonNull Long createdAt) throws SQLException, BundleException {
        // The id is taken from the bridge before the insert and returned, so callers can link
        // relationships to it. The VALUES list has no column names, so the arguments must follow
        // the table's column order: id, type id, path, checksum, creation time.
        long newId = bridgeToArtifactory.getNextDatabaseId();
        int evidenceTypeId = evidenceTypeDao.getEvidenceTypeId(type);
        JdbcHelper jdbcHelper = bridgeToArtifactory.getJdbcHelper();
        jdbcHelper.executeUpdate("INSERT INTO evidence VALUES(?, ?, ?, ?, ?)",
                newId, evidenceTypeId, path, sha256, createdAt);
        return newId;
    }

    public void insertEvidenceRelationship(@NonNull Long evidenceSourceId, @NonNull Long evidenceTargetId,
                                           @NonNull EvidenceRelType evidenceRelType)
            throws SQLException, BundleException {
        JdbcHelper jdbcHelper = bridgeToArtifactory.getJdbcHelper();
        int evidenceRelTypeId = evidenceTypeDao.getEvidenceRelTypeId(evidenceRelType);
        // Positional insert: the source goes to `evidence_id` and the target to
        // `evidence_target_id`. These are the columns the delete and the source-evidence join
        // read, so swapping the arguments reverses the link.
        jdbcHelper.executeUpdate("INSERT INTO evidence_rel VALUES(?, ?, ?)",
                evidenceSourceId, evidenceTargetId, evidenceRelTypeId);
    }

    public void deleteEvidenceRecords(@NonNull String repoPath) throws SQLException {
        List<EvidenceRecord> records = selectEvidenceRecordsByPath(repoPath);
        // Remove evidence if there is only one evidence referencing the artifact
        if (records.size() == 1) {
            long evidenceId = records.get(0).getEvidenceId();
            deleteEvidenceRecords(evidenceId);
        }
    }

    private void deleteEvidenceRecords(long evidenceId) throws SQLException {
        JdbcHelper jdbcHelper = bridgeToArtifactory.getJdbcHelper();
        // Links naming the id on either side are deleted before the evidence row itself, so no
        // `evidence_rel` row is left pointing at a removed record.
        jdbcHelper.executeUpdate("DELETE FROM evidence_rel WHERE evidence_id = ? OR evidence_target_id = ?",
                evidenceId, evidenceId);
        jdbcHelper.executeUpdate("DELETE FROM evidence WHERE evidence_id = ?",
                evidenceId);
    }

    @NonNull
    public List<EvidenceRecord> selectEvidenceRecords(@NonNull EvidenceGetContext ctx) throws SQLException {
        List<EvidenceRecord> targetEvidences = selectTargetEvidences(ctx);
        List<EvidenceRecord> sourceEvidences;
        List<EvidenceRecord> evidences = new LinkedList<>(targetEvidences);

        // Depth 1 is the direct matches. For `max_depth` 3, the loop runs at depth 1 and at depth
        // 2, adding the sources of the matches and then their sources, and stops when depth
        // reaches 3. It also stops early once a level finds nothing. `maxDepth` is unboxed here,
        // so a context that has not passed validation can throw.
        int depth = 1;
        while (ctx.getMaxDepth() > depth && !targetEvidences.isEmpty()) {
            sourceEvidences = selectSourceEvidences(targetEvidences);
            evidences.addAll(sourceEvidences);
            targetEvidences = sourceEvidences;
            depth++;
        }

        return evidences;
    }

    @NonNull
    private List<EvidenceRecord> selectTargetEvidences(@NonNull EvidenceGetContext ctx) throws SQLException {
        List<EvidenceRecord> targetEvidences = new LinkedList<>();
        StringBuilder queryBuilder = new StringBuilder();
        List<Object> queryParams = buildTargetEvidencesSelectQuery(ctx, queryBuilder);
        JdbcHelper jdbcHelper = bridgeToArtifactory.getJdbcHelper();
        try (ResultSet rs = jdbcHelper.executeSelect(queryBuilder.toString(), queryParams)) {
            while (rs.next()) {
                targetEvidences.add(mapTargetEvidenceRecord(rs).build());
            }
        }
        return targetEvidences;
    }

    @NonNull
    private List<EvidenceRecord> selectSourceEvidences(@NonNull List<EvidenceRecord> evidences) throws SQLException {
        List<EvidenceRecord> sourceEvidences = new LinkedList<>();
        StringBuilder queryBuilder = new StringBuilder();
        Set<Long> ids = buildSourceEvidencesSelectQuery(evidences, queryBuilder);
        JdbcHelper jdbcHelper = bridgeToArtifactory.getJdbcHelper();
        try (ResultSet rs = jdbcHelper.executeSelect(queryBuilder.toString(), ids)) {
            while (rs.next()) {
                sourceEvidences.add(mapSourceEvidenceRecord(rs).build());
            }
        }
        return sourceEvidences;
    }

    @NonNull
    private List<Object> buildTargetEvidencesSelectQuery(@NonNull EvidenceGetContext ctx,
                                                         @NonNull StringBuilder queryBuilder) {
        List<Object> queryParams = new LinkedList<>();

        // Conditions are joined with AND, so giving both a path and a checksum returns only rows
        // matching both. Parameters are added in the same order as their placeholders (path, then
        // checksum). At least one of them must be set, as the validation requires.
        queryBuilder.append("SELECT * FROM evidence WHERE ");

        StringJoiner conditions = new StringJoiner(" AND ");

        if (StringUtils.isNotBlank(ctx.getRepoPath())) {
            conditions.add("evidence_path = ?");
            queryParams.add(ctx.getRepoPath());
        }
        if (StringUtils.isNotBlank(ctx.getSha256())) {
            conditions.add("evidence_sha256 = ?");
            queryParams.add(ctx.getSha256());
        }
        queryBuilder.append(conditions);

        queryBuilder.append(" ORDER BY evidence_created DESC");

        return queryParams;
    }

    @NonNull
    private Set<Long> buildSourceEvidencesSelectQuery(@NonNull List<EvidenceRecord> evidences,
                                                      @NonNull StringBuilder queryBuilder) {
        // Create a String in the format: Question mark (placeholder) separated by a comma
        Set<Long> ids = evidences.stream().map(EvidenceRecord::getEvidenceId).collect(Collectors.toSet());
        // Because the ids form a set, a record reached twice gets one placeholder. The same set is
        // what gets bound, so the placeholder count always equals the parameter count, and order
        // inside IN is irrelevant. An empty set would produce `IN ()`, which the search loop
        // avoids by stopping on an empty level.
        String placeholders = ids.stream()
                .map(v -> "?")
                .collect(Collectors.joining(", "));

        queryBuilder.append("SELECT * FROM evidence ");
        // `evidence_rel.evidence_id` is the source side of a link. Filtering on
        // `evidence_target_id` drops evidence that has no link, and a source linked to two of the
        // current targets comes back once per link.
        queryBuilder.append("LEFT JOIN evidence_rel ON evidence.evidence_id = evidence_rel.evidence_id ");
        queryBuilder.append(String.format("WHERE evidence_target_id IN (%s) ", placeholders));
        queryBuilder.append("ORDER BY evidence_created DESC");
        return ids;
    }

    @NonNull
    public List<EvidenceRecord> selectEvidenceRecordsBySha256(@NonNull String sha256) throws SQLException {
        List<EvidenceRecord> evidences = new LinkedList<>();
        JdbcHelper jdbcHelper = bridgeToArtifactory.getJdbcHelper();
        try (ResultSet rs = jdbcHelper.executeSelect("SELECT * FROM evidence WHERE evidence_sha256 = ?",
                sha256)) {
            while (rs.next()) {
                evidences.add(mapTargetEvidenceRecord(rs).build());
            }
        }
        return evidences;
    }

    @NonNull
    public List<EvidenceRecord> selectEvidenceRecordsByPath(@NonNull String path) throws SQLException {
        List<EvidenceRecord> evidences = new LinkedList<>();
        JdbcHelper jdbcHelper = bridgeToArtifactory.getJdbcHelper();
        try (ResultSet rs = jdbcHelper.executeSelect("SELECT * FROM evidence WHERE evidence_path = ?",
                path)) {
            while (rs.next()) {
                evidences.add(mapTargetEvidenceRecord(rs).build());
            }
        }
        return evidences;
    }

    @NonNull
    private EvidenceRecord.EvidenceRecordBuilder mapTargetEvidenceRecord(@NonNull ResultSet rs) throws SQLException {
        // Returns the builder so the source mapping can add a target id. The column names are
        // unqualified, and in the joined query `evidence_id` exists in both tables. The join
        // condition makes the two values equal there.
        return EvidenceRecord.builder()
                .evidenceId(rs.getLong("evidence_id"))
                .repoPath(rs.getString("evidence_path"))
                .sha256(rs.getString("evidence_sha256"))
                .createdAt(rs.getLong("evidence_created"))
                .type(mapEvidenceType(rs));
    }

    @NonNull
    private EvidenceRecord.EvidenceRecordBuilder mapSourceEvidenceRecord(@NonNull ResultSet rs) throws SQLException {
        long evidenceTargetId = rs.getLong("evidence_target_id");
        return mapTargetEvidenceRecord(rs).evidenceTargetId(evidenceTargetId);
    }

    @NonNull
    private EvidenceType mapEvidenceType(@NonNull ResultSet rs) throws SQLException {
        int evidenceTypeId = rs.getInt("evidence_type_id");
        return evidenceTypeDao.getEvidenceTypeById(evidenceTypeId);
    }

}
