/*
 * Starts one Host with evidence enabled on a freshly recreated jobs schema, creates and deletes
 * records by calling EvidenceService directly, and checks the outcome both with SQL helpers over
 * the evidence tables and with HTTP calls to the two read endpoints. The tests share that host and
 * schema with no cleanup between them, so each test uses its own path and checksum prefix; the
 * restart and disabled tests start extra hosts beside it.
 */
package com.jalrenor.bh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrenor.bh.acl.error.base.BundleException;
import com.jalrenor.bh.dao.EvidenceRecordDao;
import com.jalrenor.bh.service.EvidenceService;
import com.jalrenor.bh.service.EvidenceSysConfigService;

import host.Host;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Every job through the host stand-in, on the test database that .ci/run creates.
 */
class EvidenceJobsTest {

    /**
     * Must match the header Host.start builds from admin.user and admin.password in
     * host.properties, or every admin call gets 403.
     */
    private static final String ADMIN = "Basic " + Base64.getEncoder().encodeToString("admin:password".getBytes());
    private static Host host;
    private static EvidenceService evidenceService;

    @BeforeAll
    static void startHost() throws Exception {
        // Recreating the schema first makes conversion start from empty, so the counts below see
        // only this run's data.
        host = start(freshSchema("jobs"), true);
        evidenceService = host.context.getBean(EvidenceService.class);
    }

    @AfterAll
    static void stopHost() {
        host.stop();
    }

    /**
     * Uses an unstarted Host only for its JdbcHelper; CASCADE also drops the tables and sequence
     * left by an earlier run. The name is concatenated because a schema name cannot be a bound
     * parameter.
     */
    private static String freshSchema(String schema) throws Exception {
        Host unstarted = new Host(settings(schema, true));
        unstarted.getJdbcHelper().executeUpdate("DROP SCHEMA IF EXISTS " + schema + " CASCADE");
        unstarted.getJdbcHelper().executeUpdate("CREATE SCHEMA " + schema);
        return schema;
    }

    private static Properties settings(String schema, boolean evidenceEnabled) throws Exception {
        Properties settings = Host.settings(null);
        // currentSchema makes the unqualified table names, both the module's and those in the
        // count queries, resolve to this schema.
        settings.setProperty("db.url", "jdbc:postgresql://localhost:5432/evidence_test?currentSchema=" + schema);
        // Port 0 lets the system pick a free port, which port() reads back, so the extra hosts can
        // run beside the shared one.
        settings.setProperty("http.port", "0");
        settings.setProperty(EvidenceSysConfigService.EVIDENCE_ENABLED, String.valueOf(evidenceEnabled));
        return settings;
    }

    private static Host start(String schema, boolean evidenceEnabled) throws Exception {
        return new Host(settings(schema, evidenceEnabled)).start();
    }

    /**
     * A null authorization sends no header; the status is left to the caller to assert.
     */
    private static HttpResponse<String> get(Host host, String pathAndQuery, String authorization) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + host.port() + pathAndQuery));
        if (authorization != null) {
            request.header("Authorization", authorization);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static JsonNode json(String pathAndQuery) throws Exception {
        HttpResponse<String> response = get(host, pathAndQuery, ADMIN);
        // The body is the failure message, so a BundleException's plain-text error shows when the
        // status is not 200.
        assertEquals(200, response.statusCode(), response.body());
        return new ObjectMapper().readTree(response.body());
    }

    private static int tables(Host host) throws SQLException {
        // current_schema() is the schema in that host's db.url, so tables(disabled) counts the
        // disabled schema, not jobs.
        try (ResultSet rs = host.getJdbcHelper().executeSelect("SELECT count(*) FROM information_schema.tables "
                + "WHERE table_schema = current_schema() AND table_name LIKE ?", "evidence%")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    private static int records(String path) throws SQLException {
        return host.context.getBean(EvidenceRecordDao.class).selectEvidenceRecordsByPath(path).size();
    }

    /**
     * The relationships from the record with one checksum to the record with another, each as
     * "relationship type, target type".
     */
    private static List<String> links(String sourceSha256, String targetSha256) throws SQLException {
        List<String> links = new ArrayList<>();
        // Matches records by evidence_sha256, where the tests' checksum arguments are stored as
        // given; no relationship gives an empty list, two rows give two entries.
        try (ResultSet rs = host.getJdbcHelper().executeSelect("SELECT rt.evidence_rel_type, tt.evidence_type"
                + " FROM evidence_rel r JOIN evidence s ON s.evidence_id = r.evidence_id"
                + " JOIN evidence t ON t.evidence_id = r.evidence_target_id"
                + " JOIN evidence_rel_type rt ON rt.evidence_rel_type_id = r.evidence_rel_type_id"
                + " JOIN evidence_type tt ON tt.evidence_type_id = t.evidence_type_id"
                + " WHERE s.evidence_sha256 = ? AND t.evidence_sha256 = ?", sourceSha256, targetSha256)) {
            while (rs.next()) {
                links.add(rs.getString(1) + ", " + rs.getString(2));
            }
        }
        return links;
    }

    @Test
    void startConvertsTheSchemaOnceAndStartsAgainUnchanged() throws Exception {
        // Exactly the four tables that links joins exist right after start.
        assertEquals(4, tables(host));
        evidenceService.createBundleEvidence("start/bundle", "start-bundle", Map.of(), List.of(), 1L);
        // A second host on the same schema, without freshSchema, runs start-up conversion again;
        // the count staying 4 and the record surviving show it neither adds tables nor clears
        // data.
        start("jobs", true).stop();
        assertEquals(4, tables(host));
        assertEquals(1, records("start/bundle"));
    }

    @Test
    void bundleIncludesItsArtifactsAndExtendsItsSources() throws Exception {
        evidenceService.createBundleEvidence("repo/source", "b-source", Map.of(), List.of(), 1L);
        // The map goes from artifact path to checksum, and the list holds source paths; the last
        // argument is the creation time in epoch milliseconds.
        evidenceService.createBundleEvidence("repo/bundle", "b-bundle",
                Map.of("repo/b-a1", "b-a1", "repo/b-a2", "b-a2"), List.of("repo/source"), 2L);
        assertEquals(List.of("includes, artifact"), links("b-bundle", "b-a1"));
        assertEquals(List.of("includes, artifact"), links("b-bundle", "b-a2"));
        // The source record holds the extends relationship, and the new bundle is its target.
        assertEquals(List.of("extends, release-bundle"), links("b-source", "b-bundle"));
    }

    @Test
    void promotionExtendsItsBundleAndIncludesItsArtifacts() throws Exception {
        evidenceService.createBundleEvidence("repo/p-bundle", "p-bundle", Map.of(), List.of(), 1L);
        evidenceService.createPromotionEvidence("repo/promotion", "p-bundle", "p-promotion",
                Map.of("repo/p-a", "p-a"), 2L);
        assertEquals(List.of("extends, release-bundle-promotion"), links("p-bundle", "p-promotion"));
        assertEquals(List.of("includes, artifact"), links("p-promotion", "p-a"));

        // A promotion that names a bundle checksum with no record is refused with 404.
        BundleException unknownBundle = assertThrows(BundleException.class, () -> evidenceService
                .createPromotionEvidence("repo/promotion", "p-unknown", "p-promotion-2", Map.of(), 3L));
        assertEquals(404, unknownBundle.getResponse().getStatus());
    }

    @Test
    void propertiesExtendTheirBundle() throws Exception {
        evidenceService.createBundleEvidence("repo/x-bundle", "x-bundle", Map.of(), List.of(), 1L);
        // Path, checksum of the bundle to extend, the properties record's own checksum, creation
        // time.
        evidenceService.createPropertiesEvidence("repo/properties", "x-bundle", "x-properties", 2L);
        assertEquals(List.of("extends, release-bundle-properties"), links("x-bundle", "x-properties"));
    }

    @Test
    void deleteRemovesOnlyTheSingleRecordAtAPath() throws Exception {
        evidenceService.createBundleEvidence("repo/d-bundle", "d-bundle",
                Map.of("repo/d-a", "d-a", "repo/d-shared", "d-shared-1"), List.of(), 1L);
        evidenceService.createBundleEvidence("repo/d-bundle-2", "d-bundle-2",
                Map.of("repo/d-shared", "d-shared-2"), List.of(), 2L);

        // repo/d-a has exactly one record, so it goes, and with it the bundle's includes
        // relationship to it.
        evidenceService.deleteEvidenceRecords("repo/d-a");
        assertEquals(0, records("repo/d-a"));
        assertEquals(List.of(), links("d-bundle", "d-a"));

        // repo/d-shared has two records, one from each bundle, so nothing is deleted and the first
        // bundle's link stays.
        evidenceService.deleteEvidenceRecords("repo/d-shared");
        assertEquals(2, records("repo/d-shared"));
        assertEquals(List.of("includes, artifact"), links("d-bundle", "d-shared-1"));
    }

    @Test
    void listMergesByChecksumWithLinksThroughMaxDepth() throws Exception {
        // Two paths with the same checksum l-a give two artifact records, which the checksum
        // search merges into one entry.
        evidenceService.createBundleEvidence("repo/l-bundle", "l-bundle",
                Map.of("repo/l-a", "l-a", "repo/l-a-copy", "l-a"), List.of(), 5L);

        // Two entries come back: the merged artifact, then the bundle it links to within depth 2.
        JsonNode evidences = json("/evidences?checksum=l-a&max_depth=2").get("evidences");
        assertEquals(2, evidences.size());
        JsonNode artifact = evidences.get(0);
        assertEquals("artifact", artifact.get("type").asText());
        // Instant.ofEpochMilli(5) prints as 1970-01-01T00:00:00.005Z.
        assertEquals("1970-01-01T00:00:00.005Z", artifact.get("created").asText());
        // Compared as a set, so either order of the two paths passes.
        assertEquals(Set.of("repo/l-a", "repo/l-a-copy"), Set.of(artifact.get("paths").get(0).asText(),
                artifact.get("paths").get(1).asText()));
        // Both artifact records are included by the same bundle, yet the merged entry lists it
        // once.
        assertEquals(1, artifact.get("links").size());
        assertEquals("l-bundle", artifact.get("links").get(0).get("checksum").asText());
        // The API names the type bundle, while the stored evidence_type of bundle records reads
        // release-bundle.
        assertEquals("bundle", evidences.get(1).get("type").asText());

        // Without max_depth, a path search returns the one record there and no links field.
        JsonNode direct = json("/evidences?path=repo/l-a").get("evidences");
        assertEquals(1, direct.size());
        assertFalse(direct.get(0).has("links"));
    }

    @Test
    void graphNestsLinksUnderOneRoot() throws Exception {
        evidenceService.createBundleEvidence("repo/g-source", "g-source", Map.of(), List.of(), 1L);
        evidenceService.createBundleEvidence("repo/g-bundle", "g-bundle", Map.of("repo/g-a", "g-a"),
                List.of("repo/g-source"), 2L);

        // Each nested child here is a record holding a relationship to its parent: the bundle that
        // includes g-a, then the source that extends that bundle.
        JsonNode root = json("/evidences/graph?path=repo/g-a&max_depth=3").get("evidence");
        assertEquals("g-a", root.get("checksum").asText());
        JsonNode bundle = root.get("links").get(0);
        assertEquals("g-bundle", bundle.get("checksum").asText());
        assertEquals("g-source", bundle.get("links").get(0).get("checksum").asText());

        // A checksum that matches no record gives 404 for the graph.
        assertEquals(404, get(host, "/evidences/graph?checksum=g-none", ADMIN).statusCode());
    }

    @Test
    void badRequestsAndOtherUsersAreRefused() throws Exception {
        for (String endpoint : List.of("/evidences", "/evidences/graph")) {
            // No query at all, and a max_depth of 0, are both 400 even for the admin.
            assertEquals(400, get(host, endpoint, ADMIN).statusCode());
            assertEquals(400, get(host, endpoint + "?path=repo/a&max_depth=0", ADMIN).statusCode());
            // The filter in Host sets the admin context only when the header matches exactly, so a
            // missing or a wrong password both get 403, not 401.
            assertEquals(403, get(host, endpoint + "?path=repo/a", null).statusCode());
            String wrong = "Basic " + Base64.getEncoder().encodeToString("admin:wrong".getBytes());
            assertEquals(403, get(host, endpoint + "?path=repo/a", wrong).statusCode());
        }
    }

    @Test
    void disabledEvidenceConvertsAndRecordsNothingAndAnswers501() throws Exception {
        // Its own schema and host with evidence off; the shared host is untouched.
        Host disabled = start(freshSchema("disabled"), false);
        try {
            // With no tables, any database call would fail
            EvidenceService service = disabled.context.getBean(EvidenceService.class);
            // None of the four operations throws, even with a source path and a bundle that were
            // never created.
            service.createBundleEvidence("repo/bundle", "bundle", Map.of("repo/a", "a"), List.of("repo/s"), 1L);
            service.createPromotionEvidence("repo/promotion", "bundle", "promotion", Map.of(), 1L);
            service.createPropertiesEvidence("repo/properties", "bundle", "properties", 1L);
            service.deleteEvidenceRecords("repo/a");
            // Zero tables: start-up ran no conversion while evidence was off.
            assertEquals(0, tables(disabled));
            assertEquals(501, get(disabled, "/evidences?path=repo/a", ADMIN).statusCode());
            assertEquals(501, get(disabled, "/evidences/graph?path=repo/a", ADMIN).statusCode());
        } finally {
            disabled.stop();
        }
    }
}
