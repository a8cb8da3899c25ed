/*
 * Guards evidence API calls. When the config service reports evidence enabled, the parameters go
 * to the shared resource-input validation. Otherwise every call fails with a not-implemented
 * exception naming the flag.
 */
package com.jalrenor.bh.validator;

import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.acl.error.factory.BundleExceptionFactory;
import com.jalrenor.bh.service.EvidenceSysConfigService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EvidenceApiInputValidator {
    private final EvidenceSysConfigService evidenceSysConfigService;

    public void validate(@NonNull Object... params) throws BundleException {
        if (evidenceSysConfigService.isEvidenceEnabled()) {
            BundleApiBaseValidator.validateResourceInput(params);
        } else {
            throw BundleExceptionFactory.buildNotImplementedException("Evidence features are disabled, %s: false",
                    EvidenceSysConfigService.EVIDENCE_ENABLED);
        }
    }

}
