/*
 * Builds BundleExceptions for the REST statuses 400, 404, 500 and 501 from a format pattern and
 * its arguments, always without a cause; the message also becomes the plain-text response body.
 */
package com.jalrenor.bh.acl.error.factory;

import com.jalrenor.bh.acl.error.BundleInternalServerException;
import com.jalrenor.bh.acl.error.base.BundleException;

import lombok.experimental.UtilityClass;

/**
 * Each builder formats its message with {@link String#format}.
 */
@UtilityClass
public class BundleExceptionFactory {

    public static BundleException buildBadRequestException(String pattern, Object... args) {
        // Even with no args the pattern goes through String.format, so a literal % in it must be
        // written %%.
        return new BundleException(String.format(pattern, args), null, 400);
    }

    public static BundleException buildNotFoundException(String pattern, Object... args) {
        return new BundleException(String.format(pattern, args), null, 404);
    }

    public static BundleInternalServerException buildInternalServerException(String pattern, Object... args) {
        return new BundleInternalServerException(String.format(pattern, args), null);
    }

    public static BundleException buildNotImplementedException(String pattern, Object... args) {
        return new BundleException(String.format(pattern, args), null, 501);
    }
}
