package com.jalrenor.bh.acl.error.base;

import javax.annotation.Nullable;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Unchecked, so it passes through lambdas; the REST caller gets its status with its message as the body.
 */
public class BundleException extends WebApplicationException {

    public BundleException(String message, @Nullable Throwable cause, int status) {
        super(message, cause, Response.status(status).entity(message).type(MediaType.TEXT_PLAIN).build());
    }
}
