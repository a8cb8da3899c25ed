/*
 * Holds the evidence search parameters bound from the `checksum`, `path` and `max_depth` query
 * parameters. Before a search, the validation requires at least one of checksum or path to be
 * non-blank and requires a depth of 1 or more.
 */
package com.jalrenor.bh.context.request;

import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.acl.error.factory.BundleExceptionFactory;

import java.util.Objects;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.QueryParam;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EvidenceGetContext {

    @QueryParam("checksum")
    private String sha256;

    @QueryParam("path")
    private String repoPath;

    @DefaultValue("1")
    @QueryParam("max_depth")
    private Integer maxDepth;

    public void validateSearchRequestContext() throws BundleException {
        if (StringUtils.isBlank(sha256) && StringUtils.isBlank(repoPath)) {
            throw BundleExceptionFactory.buildBadRequestException("Undefined search criteria for evidences");
        }
        // The default of 1 applies only when JAX-RS binds the query string. An instance made with
        // the builder or the no-args constructor leaves `maxDepth` null, and this check rejects
        // that as a bad request.
        if (Objects.isNull(maxDepth) || maxDepth < 1) {
            throw BundleExceptionFactory.buildBadRequestException("The 'max_depth' parameter must be a positive number");
        }
    }

}
