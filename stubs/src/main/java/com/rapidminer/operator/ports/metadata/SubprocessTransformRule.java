// Stand-in for RapidMiner 5 (design-time metadata, a plain holder): a subprocess's metadata is transformed with its chain's.
package com.rapidminer.operator.ports.metadata;

import com.rapidminer.operator.ExecutionUnit;

public class SubprocessTransformRule implements MDTransformationRule {

    private final ExecutionUnit subprocess;

    public SubprocessTransformRule(ExecutionUnit subprocess) {
        this.subprocess = subprocess;
    }
}
