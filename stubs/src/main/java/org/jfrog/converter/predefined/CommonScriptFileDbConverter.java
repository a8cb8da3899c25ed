// Stand-in for the host's script converter: when its condition holds, runs the classpath script
// <database type>/<script name>.sql.
package org.jfrog.converter.predefined;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import org.jfrog.converter.DbConverter;
import org.jfrog.converter.util.PreDefinedConditions.Condition;
import org.jfrog.storage.DbType;
import org.jfrog.storage.JdbcHelper;

public class CommonScriptFileDbConverter implements DbConverter {

    private final String scriptName;
    private final Condition condition;

    public CommonScriptFileDbConverter(String scriptName, Condition condition) {
        this.scriptName = scriptName;
        this.condition = condition;
    }

    @Override
    public String description() {
        return "script " + scriptName;
    }

    @Override
    public void convert(JdbcHelper jdbcHelper, DbType dbType) throws SQLException, IOException {
        if (condition.holds(jdbcHelper)) {
            String path = "/" + dbType.name().toLowerCase() + "/" + scriptName + ".sql";
            try (InputStream script = getClass().getResourceAsStream(path)) {
                jdbcHelper.executeUpdate(new String(script.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
    }
}
