/*
 * Spring configuration that builds the evidence components with explicit constructors. One
 * consumer bridge, received through the constructor, is passed to the type DAO, the record DAO,
 * the system config service and the database converter. The record service wraps the record DAO
 * and is shared by the evidence service and both query commands. The system config service is
 * shared by the evidence service, the input validator and the converter. The resource combines the
 * validator with both commands.
 */
package com.jalrenor.bh.config;

import com.jalrenor.bh.acl.consumer.bridge.EvidenceArtifactoryConsumerBridge;
import com.jalrenor.bh.acl.producer.bridge.EvidenceArtifactoryProducerBridge;
import com.jalrenor.bh.bridge.EvidenceArtifactoryProducerBridgeImpl;
import com.jalrenor.bh.command.EvidenceGetCommand;
import com.jalrenor.bh.command.EvidenceGetGraphCommand;
import com.jalrenor.bh.dao.EvidenceRecordDao;
import com.jalrenor.bh.dao.EvidenceTypeDao;
import com.jalrenor.bh.dao.converter.EvidenceDatabaseConverter;
import com.jalrenor.bh.listener.EvidenceContextCreatedListener;
import com.jalrenor.bh.resource.EvidenceResource;
import com.jalrenor.bh.service.EvidenceService;
import com.jalrenor.bh.service.EvidenceSysConfigService;
import com.jalrenor.bh.service.dao.EvidenceRecordService;
import com.jalrenor.bh.validator.EvidenceApiInputValidator;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Evidence Service beans configuration.
 */
@Configuration
@RequiredArgsConstructor
public class EvidenceBeansConfig {

    /**
     * Supplied by Spring through the Lombok-generated constructor and reused by every bean method
     * below that talks to the bridge.
     */
    private final EvidenceArtifactoryConsumerBridge bridgeToArtifactory;

    @Bean
    public EvidenceTypeDao evidenceTypeDao() {
        return new EvidenceTypeDao(bridgeToArtifactory);
    }

    @Bean
    public EvidenceRecordDao evidenceRecordDao(@NonNull EvidenceTypeDao evidenceTypeDao) {
        // The type DAO arrives as a parameter, so Spring passes its singleton instead of building
        // a second one.
        return new EvidenceRecordDao(bridgeToArtifactory, evidenceTypeDao);
    }

    @Bean
    public EvidenceRecordService evidenceRecordService(@NonNull EvidenceRecordDao evidenceRecordDao) {
        return new EvidenceRecordService(evidenceRecordDao);
    }

    @Bean
    public EvidenceService evidenceService(
            @NonNull EvidenceRecordService evidenceRecordService,
            @NonNull EvidenceSysConfigService evidenceSysConfigService
    ) {
        return new EvidenceService(evidenceRecordService, evidenceSysConfigService);
    }

    @Bean
    public EvidenceSysConfigService evidenceSysConfigService() {
        return new EvidenceSysConfigService(bridgeToArtifactory);
    }

    @Bean
    public EvidenceApiInputValidator evidenceApiInputValidator(@NonNull EvidenceSysConfigService evidenceSysConfigService) {
        return new EvidenceApiInputValidator(evidenceSysConfigService);
    }

    @Bean
    public EvidenceDatabaseConverter evidenceDatabaseConverter(@NonNull EvidenceSysConfigService evidenceSysConfigService) {
        return new EvidenceDatabaseConverter(bridgeToArtifactory, evidenceSysConfigService);
    }

    @Bean
    public EvidenceGetCommand evidenceGetCommand(@NonNull EvidenceRecordService evidenceRecordService) {
        return new EvidenceGetCommand(evidenceRecordService);
    }

    @Bean
    public EvidenceGetGraphCommand evidenceGetGraphCommand(@NonNull EvidenceRecordService evidenceRecordService) {
        return new EvidenceGetGraphCommand(evidenceRecordService);
    }

    /**
     * Both commands are injected as the same singletons that the other bean methods register.
     */
    @Bean
    public EvidenceResource evidenceResource(
            @NonNull EvidenceApiInputValidator apiInputValidator,
            @NonNull EvidenceGetGraphCommand evidenceGetGraphCommand,
            @NonNull EvidenceGetCommand evidenceGetCommand
    ) {
        return new EvidenceResource(apiInputValidator, evidenceGetGraphCommand, evidenceGetCommand);
    }

    /**
     * Spring collects every EvidenceContextCreatedListener bean into this list. Its order sets the
     * order in which the producer bridge notifies the listeners.
     */
    @Bean
    public EvidenceArtifactoryProducerBridge evidenceArtifactoryProducerBridge(
            @NonNull List<EvidenceContextCreatedListener> contextCreatedListeners
    ) {
        return new EvidenceArtifactoryProducerBridgeImpl(contextCreatedListeners);
    }
}
