// Stand-in for the repository server that loads the evidence module: hands in the consumer bridge,
// creates the module's Spring context, calls its producer bridge once the context is created, and
// serves its REST resource to the admin user alone.
package host;

import com.jalrenor.bh.acl.consumer.bridge.EvidenceArtifactoryConsumerBridge;
import com.jalrenor.bh.acl.producer.bridge.EvidenceArtifactoryProducerBridge;
import com.jalrenor.bh.config.EvidenceBeansConfig;
import com.jalrenor.bh.resource.EvidenceResource;
import com.jalrenor.sysconf.SysConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Properties;

import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.SecurityContext;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.filter.RolesAllowedDynamicFeature;
import org.jfrog.storage.DbType;
import org.jfrog.storage.JdbcHelper;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class Host implements EvidenceArtifactoryConsumerBridge {

    public final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    private final SysConfig sysConfig;
    private final JdbcHelper jdbcHelper;
    private HttpServer server;

    public Host(Properties settings) {
        sysConfig = new SysConfig(settings);
        jdbcHelper = new JdbcHelper(settings.getProperty("db.url"), settings.getProperty("db.user"),
                settings.getProperty("db.password"));
    }

    /**
     * Starts the host with the settings file given, or with host.properties from the classpath.
     */
    public static void main(String[] args) throws IOException, SQLException {
        new Host(settings(args.length > 0 ? args[0] : null)).start();
    }

    public static Properties settings(String path) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = path == null ? Host.class.getResourceAsStream("/host.properties") : new FileInputStream(path)) {
            settings.load(in);
        }
        return settings;
    }

    public Host start() throws SQLException {
        jdbcHelper.executeUpdate("CREATE SEQUENCE IF NOT EXISTS host_ids");
        context.registerBean(EvidenceArtifactoryConsumerBridge.class, () -> this);
        context.register(EvidenceBeansConfig.class);
        context.refresh();
        context.getBean(EvidenceArtifactoryProducerBridge.class).onContextCreated();

        String admin = "Basic " + Base64.getEncoder().encodeToString((sysConfig.getString("admin.user") + ":"
                + sysConfig.getString("admin.password")).getBytes(StandardCharsets.UTF_8));
        ResourceConfig config = new ResourceConfig(RolesAllowedDynamicFeature.class, JacksonFeature.class)
                .register(context.getBean(EvidenceResource.class));
        config.register((ContainerRequestFilter) request -> {
            if (admin.equals(request.getHeaderString(HttpHeaders.AUTHORIZATION))) {
                request.setSecurityContext(new AdminContext());
            }
        }, Priorities.AUTHENTICATION);
        server = JdkHttpServerFactory.createHttpServer(
                URI.create("http://localhost:" + sysConfig.getString("http.port") + "/"), config);
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        context.close();
    }

    @Override
    public SysConfig getSysConfig() {
        return sysConfig;
    }

    @Override
    public long getNextDatabaseId() throws SQLException {
        try (ResultSet rs = jdbcHelper.executeSelect("SELECT nextval('host_ids')")) {
            rs.next();
            return rs.getLong(1);
        }
    }

    @Override
    public JdbcHelper getJdbcHelper() {
        return jdbcHelper;
    }

    @Override
    public RunningVersion getRunningVersion() {
        return () -> sysConfig.getString("host.version");
    }

    @Override
    public DbType getDatabaseType() {
        return DbType.POSTGRESQL;
    }

    /**
     * The signed-in admin user.
     */
    private static class AdminContext implements SecurityContext {

        @Override
        public Principal getUserPrincipal() {
            return () -> "admin";
        }

        @Override
        public boolean isUserInRole(String role) {
            return "admin".equals(role);
        }

        @Override
        public boolean isSecure() {
            return false;
        }

        @Override
        public String getAuthenticationScheme() {
            return SecurityContext.BASIC_AUTH;
        }
    }
}
