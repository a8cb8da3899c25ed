package com.jalrenor.bh.acl.producer.bridge;

import com.jalrenor.bh.acl.error.base.BundleException;

/**
 * What the host calls on the evidence service.
 */
public interface EvidenceArtifactoryProducerBridge {

    /**
     * Called by the host once its context is created.
     */
    void onContextCreated() throws BundleException;
}
