/*
 * Gives the node id by reading the node.id key of the SysConfig that each subclass supplies.
 */
package com.jalrenor.bh.service;

import com.jalrenor.sysconf.SysConfig;

public abstract class BundleSysConfigBaseService {

    public static final String NODE_ID = "node.id";

    protected abstract SysConfig getSysConfig();

    public String getNodeId() {
        return getSysConfig().getString(NODE_ID);
    }
}
