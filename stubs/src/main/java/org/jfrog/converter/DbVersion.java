// Stand-in for the host's database conversion version contract.
package org.jfrog.converter;

import org.jfrog.converter.model.ConverterExecutionType;

public interface DbVersion {

    String version();

    String description();

    ConverterExecutionType type();

    DbConverter converter();

    String systemVersion();
}
