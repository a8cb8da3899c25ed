/*
 * Rejects a request with a 400 when any resource input passed to it is null.
 */
package com.jalrenor.bh.validator;

import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.acl.error.factory.BundleExceptionFactory;

import java.util.Arrays;
import java.util.Objects;

import lombok.experimental.UtilityClass;

@UtilityClass
public class BundleApiBaseValidator {

    /**
     * A missing (null) resource input is a bad request.
     */
    public static void validateResourceInput(Object... params) throws BundleException {
        // Zero arguments pass, while one null among several, as in validateResourceInput(path,
        // null), already fails.
        if (Arrays.stream(params).anyMatch(Objects::isNull)) {
            throw BundleExceptionFactory.buildBadRequestException("Missing resource input");
        }
    }
}
