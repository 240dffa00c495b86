// Stand-in for RapidMiner 5 (design-time metadata, a plain holder): how a described set relates to the real one.
package com.rapidminer.operator.ports.metadata;

public enum SetRelation {
    EQUAL, UNKNOWN
}
