package com.jalrenor.bh.dao.converter;

import lombok.experimental.UtilityClass;

/**
 * These names also serve as converter names and tableNotExists checks, so renaming one changes
 * which table a conversion looks for.
 */
@UtilityClass
public class EvidenceDatabaseConstants {

    /**
     * Evidence table name
     */
    public static final String TABLE_EVIDENCE = "evidence";

    /**
     * Evidence type table name
     */
    public static final String TABLE_EVIDENCE_TYPE = "evidence_type";

    /**
     * Evidence relation table name
     */
    public static final String TABLE_EVIDENCE_REL = "evidence_rel";

    /**
     * Evidence relation type table name
     */
    public static final String TABLE_EVIDENCE_REL_TYPE = "evidence_rel_type";
}
