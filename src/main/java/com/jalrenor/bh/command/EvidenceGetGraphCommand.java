/*
 * Builds a tree of evidence rooted at a record that has no target id. All records are first
 * grouped by SHA-256 checksum in encounter order. Each node merges every record with its checksum,
 * taking their ids and repo paths. A node's children are records whose target id is one of that
 * node's ids, and they are built depth first by recursion. The checksum map must be complete
 * before any node is built, because every node reads it.
 */
package com.jalrenor.bh.command;

import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.acl.error.factory.BundleExceptionFactory;
import com.jalrenor.bh.context.request.EvidenceGetContext;
import com.jalrenor.bh.dao.record.EvidenceRecord;
import com.jalrenor.bh.resource.model.response.GetEvidencesGraphResponse;
import com.jalrenor.bh.resource.model.response.element.Evidence;
import com.jalrenor.bh.service.dao.EvidenceRecordService;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Evidence Service's get evidences graph command.
 */
@RequiredArgsConstructor
public class EvidenceGetGraphCommand {

    private final EvidenceRecordService evidenceRecordService;

    @NonNull
    public GetEvidencesGraphResponse get(@NonNull EvidenceGetContext ctx) throws BundleException {
        ctx.validateSearchRequestContext();

        List<EvidenceRecord> evidenceRecords = evidenceRecordService.getEvidenceRecords(ctx);
        // Built once from the full record list and only read afterwards.
        Map<String, Set<EvidenceRecord>> checksumsToEvidences = collectChecksumsToEvidences(evidenceRecords);

        Evidence evidenceRoot = populateEvidenceRoot(evidenceRecords, checksumsToEvidences);
        populateEvidenceLinks(evidenceRoot, evidenceRecords, checksumsToEvidences);

        return GetEvidencesGraphResponse.builder()
                .evidence(evidenceRoot)
                .build();
    }

    @NonNull
    private Map<String, Set<EvidenceRecord>> collectChecksumsToEvidences(@NonNull List<EvidenceRecord> evidenceRecords) {
        Map<String, Set<EvidenceRecord>> checksumsToEvidences = new LinkedHashMap<>();
        for (EvidenceRecord evidenceRecord : evidenceRecords) {
            checksumsToEvidences.computeIfAbsent(evidenceRecord.getSha256(), key -> new LinkedHashSet<>())
                    .add(evidenceRecord);
        }
        return checksumsToEvidences;
    }

    @NonNull
    private Evidence populateEvidenceRoot(
            @NonNull List<EvidenceRecord> evidenceRecords,
            @NonNull Map<String, Set<EvidenceRecord>> checksumsToEvidences
    ) throws BundleException {

        // findAny picks one record without a target id, and any other such record is not used as
        // the root. An empty result, or one where every record has a target id, throws a not-found
        // exception.
        return evidenceRecords.stream()
                .filter(record -> Objects.isNull(record.getEvidenceTargetId()))
                .findAny()
                .map(record -> mapEvidenceWithIds(record, checksumsToEvidences))
                .orElseThrow(() -> BundleExceptionFactory.buildNotFoundException("Evidence not found"));
    }

    private void populateEvidenceLinks(
            @NonNull Evidence targetEvidence,
            @NonNull List<EvidenceRecord> evidenceRecords,
            @NonNull Map<String, Set<EvidenceRecord>> checksumsToEvidences
    ) {
        // Each child is fully expanded before it is added to the parent's links. Recursion stops
        // at a node when no record targets its ids, or when every such record's checksum is
        // already among its links.
        for (EvidenceRecord evidenceRecord : evidenceRecords) {
            if (isNonPopulatedEvidenceLink(targetEvidence, evidenceRecord)) {
                Evidence evidence = mapEvidenceWithIds(evidenceRecord, checksumsToEvidences);
                populateEvidenceLinks(evidence, evidenceRecords, checksumsToEvidences);
                targetEvidence.getLinks().add(evidence);
            }
        }
    }

    private boolean isNonPopulatedEvidenceLink(@NonNull Evidence targetEvidence, @NonNull EvidenceRecord evidenceRecord) {
        // Example: for a node with ids {5, 6}, a record with target 6 and checksum Y is accepted
        // only if no existing link has checksum Y. A later record with checksum Y that targets 5
        // is then skipped.
        return Objects.nonNull(evidenceRecord.getEvidenceTargetId())
                && targetEvidence.getEvidenceIds().contains(evidenceRecord.getEvidenceTargetId())
                && targetEvidence.getLinks().stream()
                .noneMatch(evidence -> evidence.getChecksum().equals(evidenceRecord.getSha256()));
    }

    @NonNull
    private Evidence mapEvidenceWithIds(@NonNull EvidenceRecord evidenceRecord, @NonNull Map<String, Set<EvidenceRecord>> checksumsToEvidences) {
        var evidence = Evidence.mapEvidence(evidenceRecord);
        // Looks up by the mapped evidence's checksum. The map holds an entry for every sha256 in
        // the fetched list, and adding every record under that key merges all of their ids and
        // paths into this node.
        checksumsToEvidences.get(evidence.getChecksum())
                .forEach(record -> {
                    evidence.getEvidenceIds().add(record.getEvidenceId());
                    evidence.getPaths().add(record.getRepoPath());
                });

        return evidence;
    }
}
