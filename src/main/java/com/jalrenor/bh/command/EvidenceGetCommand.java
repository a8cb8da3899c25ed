/*
 * Builds a flat evidence response for a search context that is validated first. Records that share
 * a SHA-256 checksum are merged into one evidence that carries all of their ids and repo paths.
 * Then, for each merged evidence, records whose target id is one of its ids are grouped by
 * checksum into its links. Merging must finish before linking, because links are matched against
 * the complete id sets.
 */
package com.jalrenor.bh.command;

import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.context.request.EvidenceGetContext;
import com.jalrenor.bh.dao.record.EvidenceRecord;
import com.jalrenor.bh.resource.model.response.GetEvidencesResponse;
import com.jalrenor.bh.resource.model.response.element.Evidence;
import com.jalrenor.bh.service.dao.EvidenceRecordService;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EvidenceGetCommand {

    private final EvidenceRecordService evidenceRecordService;

    @NonNull
    public GetEvidencesResponse get(@NonNull EvidenceGetContext ctx) throws BundleException {
        ctx.validateSearchRequestContext();

        List<EvidenceRecord> evidenceRecords = evidenceRecordService.getEvidenceRecords(ctx);
        List<Evidence> evidences = populateEvidences(evidenceRecords);
        // Mutates the evidences built above in place, adding to their link lists.
        populateEvidenceLinks(evidences, evidenceRecords);

        return GetEvidencesResponse.builder()
                .evidences(evidences)
                .build();
    }

    @NonNull
    private List<Evidence> populateEvidences(@NonNull List<EvidenceRecord> evidenceRecords) {
        List<Evidence> evidences = new LinkedList<>();

        for (EvidenceRecord evidenceRecord : evidenceRecords) {
            // Example: records with id 1 and id 2 that both have checksum X produce one evidence
            // with ids [1, 2] and both repo paths.
            Evidence evidence = populateEvidence(evidenceRecord, evidences);
            evidence.getEvidenceIds().add(evidenceRecord.getEvidenceId());
            evidence.getPaths().add(evidenceRecord.getRepoPath());
        }

        return evidences;
    }

    private void populateEvidenceLinks(@NonNull List<Evidence> evidences, @NonNull List<EvidenceRecord> evidenceRecords) {
        for (var evidence : evidences) {
            for (EvidenceRecord evidenceRecord : evidenceRecords) {
                Long evidenceTargetId = evidenceRecord.getEvidenceTargetId();
                // Every record is scanned for every evidence, so the cost is evidences times
                // records. A record with no target id is never a link.
                if (Objects.nonNull(evidenceTargetId) && evidence.getEvidenceIds().contains(evidenceTargetId)) {
                    Evidence link = populateEvidence(evidenceRecord, evidence.getLinks());
                    link.getPaths().add(evidenceRecord.getRepoPath());
                }
            }
        }
    }

    @NonNull
    private Evidence populateEvidence(@NonNull EvidenceRecord evidenceRecord, @NonNull List<Evidence> evidences) {
        String sha256 = evidenceRecord.getSha256();

        // Linear search by checksum that reuses the match it finds. Otherwise it maps a new
        // evidence from the record and appends it to the given list, so the caller's list grows.
        return evidences.stream()
                .filter(evidence -> evidence.getChecksum().equals(sha256))
                .findAny()
                .orElseGet(() -> {
                    var evidence = Evidence.mapEvidence(evidenceRecord);
                    evidences.add(evidence);
                    return evidence;
                });
    }
}
