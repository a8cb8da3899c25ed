/*
 * Exposes two admin-only JSON GET endpoints under evidences: one returns the matching evidence as
 * a flat list, the other as a graph. Both bind request parameters into the same context type and
 * pass it through the shared input validator first. They then hand the context to their own
 * command and wrap the result in a 200 response. The validator is called before the command, so if
 * validation throws, no lookup runs.
 */
package com.jalrenor.bh.resource;

import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.command.EvidenceGetCommand;
import com.jalrenor.bh.command.EvidenceGetGraphCommand;
import com.jalrenor.bh.context.request.EvidenceGetContext;
import com.jalrenor.bh.resource.model.response.GetEvidencesGraphResponse;
import com.jalrenor.bh.resource.model.response.GetEvidencesResponse;
import com.jalrenor.bh.validator.EvidenceApiInputValidator;

import javax.annotation.security.RolesAllowed;
import javax.inject.Inject;
import javax.ws.rs.BeanParam;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import lombok.NonNull;

import org.springframework.stereotype.Controller;

/**
 * Resource class that handles Immutable Evidence related REST resources.
 */
@Controller
@Path("evidences")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
@RolesAllowed("admin")
public class EvidenceResource {

    /**
     * Injected once and shared by every request; the resource keeps no other state.
     */
    private final EvidenceApiInputValidator apiInputValidator;
    private final EvidenceGetGraphCommand evidenceGetGraphCommand;
    private final EvidenceGetCommand evidenceGetCommand;

    /**
     * Constructor injection; Lombok's NonNull check makes a missing dependency fail when the
     * resource is constructed, not on the first request.
     */
    @Inject
    public EvidenceResource(@NonNull EvidenceApiInputValidator apiInputValidator,
                            @NonNull EvidenceGetGraphCommand evidenceGetGraphCommand,
                            @NonNull EvidenceGetCommand evidenceGetCommand
    ) {
        this.apiInputValidator = apiInputValidator;
        this.evidenceGetGraphCommand = evidenceGetGraphCommand;
        this.evidenceGetCommand = evidenceGetCommand;
    }

    /**
     * The API to get the evidences matching the request as a list.
     */
    @GET
    public Response getEvidences(@BeanParam @NonNull EvidenceGetContext ctx) throws BundleException {
        // An exception thrown here skips the lookup and propagates out of the method.
        apiInputValidator.validate(ctx);
        // The command returns the whole list response; this method only wraps it as the entity of
        // a 200 response.
        GetEvidencesResponse response = evidenceGetCommand.get(ctx);
        return Response.ok()
                .entity(response)
                .build();
    }


    /**
     * The API to get the evidences matching the request as a graph.
     */
    @GET
    @Path("/graph")
    public Response getEvidencesGraph(@BeanParam @NonNull EvidenceGetContext ctx) throws BundleException {
        // Same validation as the list endpoint; only the command and the response shape differ.
        apiInputValidator.validate(ctx);
        GetEvidencesGraphResponse response = evidenceGetGraphCommand.get(ctx);
        return Response.ok()
                .entity(response)
                .build();
    }
}
