/*
 * One evidence node of the API response, serialized with snake_case names and able to nest other
 * nodes through links. mapEvidence copies the type, creation time and checksum from a database
 * record. It starts paths, links and ids as empty mutable collections, so other code can add to
 * them after construction even though the fields themselves are final.
 */
package com.jalrenor.bh.resource.model.response.element;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.jalrenor.bh.dao.record.EvidenceRecord;
import com.jalrenor.bh.util.BundleDateTimeUtils;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.SuperBuilder;

/**
 * The base entity in evidence API response model.
 */
@JsonDeserialize(builder = Evidence.EvidenceBuilderImpl.class)
@JsonNaming(value = PropertyNamingStrategies.SnakeCaseStrategy.class)
@SuperBuilder
@Getter
public class Evidence {

    private final String type;
    private final String checksum;
    private final String created;
    /**
     * mapEvidence creates a LinkedHashSet here, so duplicate paths collapse and the JSON keeps
     * insertion order.
     */
    private final Set<String> paths;

    // Optional
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    private final List<Evidence> links;

    /**
     * Internal ids are kept on the object but excluded from JSON output and input.
     */
    @JsonIgnore
    private final Set<Long> evidenceIds;

    @NonNull
    public static Evidence mapEvidence(@NonNull EvidenceRecord evidenceRecord) {
        // The type is the record type's toString lowercased, so a value printing as BUNDLE becomes
        // "bundle". The creation time is formatted as ISO text, and the checksum is the record's
        // SHA-256 value.
        return Evidence.builder().
                type(evidenceRecord.getType().toString().toLowerCase()).
                created(BundleDateTimeUtils.formatIsoDateTime(evidenceRecord.getCreatedAt())).
                checksum(evidenceRecord.getSha256()).
                evidenceIds(new HashSet<>()).
                paths(new LinkedHashSet<>()).
                links(new LinkedList<>()).
                build();
    }

    /**
     * Jackson builder; the empty prefix matches Lombok setters such as type(...) and
     * checksum(...), mapped from snake_case keys.
     */
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    static final class EvidenceBuilderImpl extends EvidenceBuilder<Evidence, EvidenceBuilderImpl> {
    }
}
