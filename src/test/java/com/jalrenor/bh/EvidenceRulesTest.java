/*
 * Calls EvidenceGetContext.validateSearchRequestContext and EvidenceType.byDatabaseKey directly
 * and checks the HTTP status carried by the Response of each BundleException thrown.
 */
package com.jalrenor.bh;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.context.request.EvidenceGetContext;
import com.jalrenor.bh.model.enums.type.EvidenceType;

import org.junit.jupiter.api.Test;

/**
 * Rules that need no database.
 */
class EvidenceRulesTest {

    /**
     * Fails the test unless validation throws, then reads the status from the Response built into
     * the exception.
     */
    private static int status(EvidenceGetContext ctx) {
        return assertThrows(BundleException.class, ctx::validateSearchRequestContext).getResponse().getStatus();
    }

    @Test
    void searchNeedsChecksumOrPathAndPositiveDepth() {
        // A blank key beside a null one is a 400 even with depth 1.
        assertEquals(400, status(new EvidenceGetContext(" ", null, 1)));
        // Depth 0 is refused even with a key, and a null depth is refused too; 1 passes.
        assertEquals(400, status(new EvidenceGetContext("abc", null, 0)));
        assertEquals(400, status(new EvidenceGetContext(null, "repo/a", null)));
        assertDoesNotThrow(() -> new EvidenceGetContext(null, "repo/a", 1).validateSearchRequestContext());
    }

    @Test
    void unknownDatabaseKeyIsInternalServerError() {
        assertEquals(EvidenceType.BUNDLE, EvidenceType.byDatabaseKey("release-bundle"));
        // Artifact with a capital A matches no key, and an unknown key gives 500 rather than 400.
        BundleException e = assertThrows(BundleException.class, () -> EvidenceType.byDatabaseKey("Artifact"));
        assertEquals(500, e.getResponse().getStatus());
    }
}
