/*
 * Enum of relation kinds between evidence items, each carrying its stored string key.
 */
package com.jalrenor.bh.model.enums.type;

import lombok.Getter;

@Getter
public enum EvidenceRelType {
    INCLUDES("includes"),
    EXTENDS("extends");

    private final String databaseKey;

    EvidenceRelType(String databaseKey) {
        this.databaseKey = databaseKey;
    }
}
