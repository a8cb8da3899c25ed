/*
 * Forwards one context-created notification to each injected listener, in the order the list holds
 * them.
 */
package com.jalrenor.bh.bridge;

import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.acl.producer.bridge.EvidenceArtifactoryProducerBridge;
import com.jalrenor.bh.listener.EvidenceContextCreatedListener;

import java.util.List;

import lombok.RequiredArgsConstructor;

/**
 * Evidence Service's implementation for Evidence Artifactory Producer Bridge.
 */
@RequiredArgsConstructor
public class EvidenceArtifactoryProducerBridgeImpl implements EvidenceArtifactoryProducerBridge {

    private final List<EvidenceContextCreatedListener> contextCreatedListeners;

    @Override
    public void onContextCreated() throws BundleException {
        // An exception thrown by one listener ends forEach, so listeners after it in the list are
        // not called.
        contextCreatedListeners.forEach(EvidenceContextCreatedListener::onContextCreated);
    }
}
