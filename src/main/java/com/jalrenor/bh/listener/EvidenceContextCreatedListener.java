/*
 * Callback for when the evidence context is created; it may throw BundleException.
 */
package com.jalrenor.bh.listener;

import com.jalrenor.bh.acl.error.base.BundleException;

public interface EvidenceContextCreatedListener{
    void onContextCreated() throws BundleException;
}
