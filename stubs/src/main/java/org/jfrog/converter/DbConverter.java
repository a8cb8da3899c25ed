// Stand-in for the host's database converter contract.
package org.jfrog.converter;

import java.io.IOException;
import java.sql.SQLException;

import org.jfrog.storage.DbType;
import org.jfrog.storage.JdbcHelper;

public interface DbConverter {

    String description();

    void convert(JdbcHelper jdbcHelper, DbType dbType) throws SQLException, IOException;
}
