/*
 * Response body for the graph endpoint, wrapping a single root evidence whose nested links carry
 * related evidence. Jackson serializes its fields with snake_case names. Deserialization goes
 * through the builder class declared below.
 */
package com.jalrenor.bh.resource.model.response;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.jalrenor.bh.resource.model.response.element.Evidence;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * The evidence graph API get response model.
 */
@JsonDeserialize(builder = GetEvidencesGraphResponse.GetEvidencesGraphResponseBuilderImpl.class)
@JsonNaming(value = PropertyNamingStrategies.SnakeCaseStrategy.class)
@SuperBuilder
@Getter
public class GetEvidencesGraphResponse {

    private final Evidence evidence;

    /**
     * Concrete builder that Jackson uses for deserialization. The empty withPrefix matches
     * Lombok's unprefixed setters such as evidence(...). The naming strategy maps snake_case JSON
     * keys onto those setters.
     */
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    static final class GetEvidencesGraphResponseBuilderImpl extends GetEvidencesGraphResponseBuilder<GetEvidencesGraphResponse, GetEvidencesGraphResponseBuilderImpl> {
    }
}
