/*
 * Enumerates the kinds of evidence subject, each paired with the string key it is stored under.
 * byDatabaseKey maps a stored key back to its constant.
 */
package com.jalrenor.bh.model.enums.type;

import com.jalrenor.bh.acl.error.BundleInternalServerException;
import com.jalrenor.bh.acl.error.factory.BundleExceptionFactory;

import java.util.Arrays;

import lombok.Getter;
import lombok.NonNull;

/**
 * Represents an evidence type of the Immutable Evidence.
 */
@Getter
public enum EvidenceType {
    ARTIFACT("artifact"),
    BUNDLE("release-bundle"),
    PROMOTION("release-bundle-promotion"),
    PROPERTIES("release-bundle-properties");

    private final String databaseKey;

    EvidenceType(String databaseKey) {
        this.databaseKey = databaseKey;
    }

    /**
     * Returns an {@link EvidenceType} by its databaseKey, throws error if not found.
     */
    @NonNull
    public static EvidenceType byDatabaseKey(@NonNull String databaseKey) throws BundleInternalServerException {
        // Scans all four constants using exact, case-sensitive equals, so "release-bundle" yields
        // BUNDLE but "Release-Bundle" matches nothing. Because every key is distinct, findAny
        // returns at most one match. An unmatched key becomes an internal server exception, not a
        // null.
        return Arrays.stream(EvidenceType.values())
                .filter(evidenceType -> evidenceType.databaseKey.equals(databaseKey))
                .findAny()
                .orElseThrow(() -> BundleExceptionFactory.buildInternalServerException("Invalid evidence key: %s", databaseKey));
    }
}
