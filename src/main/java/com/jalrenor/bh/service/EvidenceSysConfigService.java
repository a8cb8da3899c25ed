/*
 * Reads whether evidence recording is on from the system configuration that the Artifactory
 * consumer bridge supplies, overriding the base service's configuration source.
 */
package com.jalrenor.bh.service;

import com.jalrenor.bh.acl.consumer.bridge.EvidenceArtifactoryConsumerBridge;
import com.jalrenor.sysconf.SysConfig;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EvidenceSysConfigService extends BundleSysConfigBaseService {

    public static final String EVIDENCE_ENABLED = "artifactory.evidence.enabled";
    private final EvidenceArtifactoryConsumerBridge bridgeToArtifactory;

    public boolean isEvidenceEnabled() {
        // Passes false as the fallback, so evidence stays off unless the key is set.
        return getSysConfig().getBoolean(EVIDENCE_ENABLED, false);
    }

    @NonNull
    @Override
    protected SysConfig getSysConfig() {
        return this.bridgeToArtifactory.getSysConfig();
    }
}
