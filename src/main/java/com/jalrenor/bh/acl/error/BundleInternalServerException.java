/*
 * A BundleException fixed to HTTP 500, so callers give only a message and an optional cause.
 */
package com.jalrenor.bh.acl.error;

import com.jalrenor.bh.acl.error.base.BundleException;

import javax.annotation.Nullable;

public class BundleInternalServerException extends BundleException {

    public BundleInternalServerException(String message, @Nullable Throwable cause) {
        super(message, cause, 500);
    }
}
