// Stand-in for the host's converter execution types: sequential, during start-up.
package org.jfrog.converter.model;

public enum ConverterExecutionType {
    SEQ_SYNC
}
