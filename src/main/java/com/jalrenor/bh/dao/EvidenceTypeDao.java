/*
 * Maps evidence type and relationship type keys to their database ids, and type ids back to keys,
 * using `BiMap`s loaded from the `evidence_type` and `evidence_rel_type` tables. Each map is
 * loaded on first use and kept for the life of the instance. Concurrent first calls are serialized
 * by a synchronized re-check, so normally one query fills each map.
 */
package com.jalrenor.bh.dao;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.jalrenor.bh.acl.consumer.bridge.EvidenceArtifactoryConsumerBridge;
import com.jalrenor.bh.model.enums.type.EvidenceRelType;
import com.jalrenor.bh.model.enums.type.EvidenceType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.experimental.NonFinal;

import org.jfrog.storage.JdbcHelper;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class EvidenceTypeDao {

    EvidenceArtifactoryConsumerBridge bridgeToArtifactory;

    @NonFinal
    BiMap<String, Integer> evidenceTypes;

    @NonFinal
    BiMap<String, Integer> evidenceRelTypes;

    public int getEvidenceTypeId(@NonNull EvidenceType evidenceType) throws SQLException {
        // A key missing from the table makes `get` return null, and unboxing that to int throws
        // `NullPointerException`.
        return getEvidenceTypes().get(evidenceType.getDatabaseKey());
    }

    public int getEvidenceRelTypeId(@NonNull EvidenceRelType evidenceRelType) throws SQLException {
        return getEvidenceRelTypes().get(evidenceRelType.getDatabaseKey());
    }

    @NonNull
    public EvidenceType getEvidenceTypeById(int evidenceTypeId) throws SQLException {
        // The inverse view maps an id back to its key, so only the one cached map is needed for
        // both directions.
        String evidenceTypeKey = getEvidenceTypes().inverse().get(evidenceTypeId);
        return EvidenceType.byDatabaseKey(evidenceTypeKey);
    }

    @NonNull
    private BiMap<String, Integer> getEvidenceTypes() throws SQLException {
        // This unsynchronized null check lets calls after loading skip the lock. Only a null map
        // falls through to the synchronized path.
        if (Objects.isNull(evidenceTypes)) {
            initEvidenceTypesSync();
        }
        return evidenceTypes;
    }

    @NonNull
    private BiMap<String, Integer> getEvidenceRelTypes() throws SQLException {
        if (Objects.isNull(evidenceRelTypes)) {
            initEvidenceRelTypesSync();
        }
        return evidenceRelTypes;
    }

    /**
     * This second null check inside the lock stops a thread that waited on the lock from querying
     * the table again after another thread has loaded it.
     */
    private synchronized void initEvidenceTypesSync() throws SQLException {
        if (Objects.isNull(evidenceTypes)) {
            initEvidenceTypes();
        }
    }

    private synchronized void initEvidenceRelTypesSync() throws SQLException {
        if (Objects.isNull(evidenceRelTypes)) {
            initEvidenceRelTypes();
        }
    }

    private void initEvidenceTypes() throws SQLException {
        ImmutableBiMap.Builder<String, Integer> types = new ImmutableBiMap.Builder<>();
        JdbcHelper jdbcHelper = bridgeToArtifactory.getJdbcHelper();
        try (ResultSet rs = jdbcHelper.executeSelect("SELECT * FROM evidence_type")) {
            while (rs.next()) {
                Integer typeId = rs.getInt("evidence_type_id");
                String typeKey = rs.getString("evidence_type");
                types.put(typeKey, typeId);
            }
            // `ImmutableBiMap`'s `build()` throws if two rows share a key or an id. The field is
            // assigned only after a complete, successful read, so a failed query leaves it null
            // and the next call retries.
            evidenceTypes = types.build();
        }
    }

    private void initEvidenceRelTypes() throws SQLException {
        ImmutableBiMap.Builder<String, Integer> types = new ImmutableBiMap.Builder<>();
        JdbcHelper jdbcHelper = bridgeToArtifactory.getJdbcHelper();
        try (ResultSet rs = jdbcHelper.executeSelect("SELECT * FROM evidence_rel_type")) {
            while (rs.next()) {
                Integer typeId = rs.getInt("evidence_rel_type_id");
                String typeKey = rs.getString("evidence_rel_type");
                types.put(typeKey, typeId);
            }
            evidenceRelTypes = types.build();
        }
    }

}
