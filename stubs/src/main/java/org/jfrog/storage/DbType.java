// Stand-in for the host's database types: only the one the host stand-in runs on.
package org.jfrog.storage;

public enum DbType {
    POSTGRESQL
}
