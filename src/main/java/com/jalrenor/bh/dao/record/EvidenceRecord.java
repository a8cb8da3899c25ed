/*
 * Immutable evidence row built through its builder; evidenceTargetId is a boxed, nullable Long
 * while the id and timestamp are primitive longs.
 */
package com.jalrenor.bh.dao.record;

import com.jalrenor.bh.model.enums.type.EvidenceType;

import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Value;

/**
 * Evidence database record.
 */
@Value
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class EvidenceRecord {
    long evidenceId;
    long createdAt;
    EvidenceType type;
    String repoPath;
    String sha256;
    @Nullable
    Long evidenceTargetId;
}
