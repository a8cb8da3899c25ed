/*
 * Response body for the list endpoint, holding the matching evidence as a list. Jackson serializes
 * it with snake_case names. Deserialization goes through the builder class declared below.
 */
package com.jalrenor.bh.resource.model.response;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.jalrenor.bh.resource.model.response.element.Evidence;

import java.util.List;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * The evidence list API get response model.
 */
@JsonDeserialize(builder = GetEvidencesResponse.GetEvidencesResponseBuilderImpl.class)
@JsonNaming(value = PropertyNamingStrategies.SnakeCaseStrategy.class)
@SuperBuilder
@Getter
public class GetEvidencesResponse {

    private final List<Evidence> evidences;

    /**
     * Concrete builder that Jackson uses for deserialization. The empty withPrefix matches
     * Lombok's unprefixed evidences(...) setter. The naming strategy maps snake_case JSON keys
     * onto that setter.
     */
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    static final class GetEvidencesResponseBuilderImpl extends GetEvidencesResponseBuilder<GetEvidencesResponse, GetEvidencesResponseBuilderImpl> {
    }
}
