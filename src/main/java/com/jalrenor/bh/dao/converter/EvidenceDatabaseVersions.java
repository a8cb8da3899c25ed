/*
 * Declares the ordered evidence schema conversions as enum constants, each carrying an execution
 * type and a script-file converter guarded by a tableNotExists condition on one evidence table
 * name. The DbVersion accessors expose the constant name as the version and delegate the
 * description to the converter. getByTypes filters the constants by execution type and returns
 * them in declaration order.
 */
package com.jalrenor.bh.dao.converter;

import static com.jalrenor.bh.dao.converter.EvidenceDatabaseConstants.TABLE_EVIDENCE;
import static com.jalrenor.bh.dao.converter.EvidenceDatabaseConstants.TABLE_EVIDENCE_REL;
import static com.jalrenor.bh.dao.converter.EvidenceDatabaseConstants.TABLE_EVIDENCE_REL_TYPE;
import static com.jalrenor.bh.dao.converter.EvidenceDatabaseConstants.TABLE_EVIDENCE_TYPE;
import static org.jfrog.converter.model.ConverterExecutionType.SEQ_SYNC;
import static org.jfrog.converter.util.PreDefinedConditions.tableNotExists;

import java.util.Comparator;
import java.util.Set;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jfrog.converter.DbConverter;
import org.jfrog.converter.DbVersion;
import org.jfrog.converter.model.ConverterExecutionType;
import org.jfrog.converter.predefined.CommonScriptFileDbConverter;

/**
 * <p>Evidence database conversion versions, incremental, of form {@code ATV###}.</p>
 * <p>Create new enum instance for each conversion upgrade.</p>
 */
@Slf4j
@RequiredArgsConstructor
public enum EvidenceDatabaseVersions implements DbVersion {
    /**
     * Constant order is the order getByTypes returns, so appending a new constant after ATV004
     * places it last.
     */
    ATV001(SEQ_SYNC,
            new CommonScriptFileDbConverter(TABLE_EVIDENCE_TYPE,
                    tableNotExists(TABLE_EVIDENCE_TYPE))),
    ATV002(SEQ_SYNC,
            new CommonScriptFileDbConverter(TABLE_EVIDENCE_REL_TYPE,
                    tableNotExists(TABLE_EVIDENCE_REL_TYPE))),
    ATV003(SEQ_SYNC,
            new CommonScriptFileDbConverter(TABLE_EVIDENCE,
                    tableNotExists(TABLE_EVIDENCE))),
    ATV004(SEQ_SYNC,
            new CommonScriptFileDbConverter(TABLE_EVIDENCE_REL,
                    tableNotExists(TABLE_EVIDENCE_REL))),
    ;

    /**
     * Execution type, whether the db conversion should be executed sync / async on Artifactory start up.
     */
    private final ConverterExecutionType type;

    /**
     * Enclosed converter implementation that does the database scheme update or data migration.
     */
    private final DbConverter converter;

    @Override
    public String version() {
        // The version string is the constant name, for example "ATV003".
        return name();
    }

    @Override
    public String description() {
        return converter.description();
    }

    @Override
    public ConverterExecutionType type() {
        return type;
    }

    @Override
    public DbConverter converter() {
        return converter;
    }

    @Override
    public String systemVersion() {
        // irrelevant for evidence db conversion
        return "";
    }

    @NonNull
    public static DbVersion[] getByTypes(@NonNull ConverterExecutionType... execTypes) {
        // Set.of throws on duplicate or null elements, so passing SEQ_SYNC twice fails here rather
        // than being collapsed into one entry.
        Set<ConverterExecutionType> uniqueExecTypes = Set.of(execTypes);
        // values() is already in ordinal order and the sort keeps it, so a SEQ_SYNC request yields
        // ATV001, ATV002, ATV003, ATV004 in that order.
        return Stream.of(values())
                .filter(version -> uniqueExecTypes.contains(version.type))
                .sorted(Comparator.comparing(Enum::ordinal))
                .toArray(DbVersion[]::new);
    }
}
