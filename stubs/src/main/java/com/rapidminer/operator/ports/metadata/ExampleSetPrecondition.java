// Stand-in for RapidMiner 5 (design-time metadata, a plain holder): an input port expects an example set of a value type with some special attributes.
package com.rapidminer.operator.ports.metadata;

import com.rapidminer.operator.ports.InputPort;

public class ExampleSetPrecondition implements Precondition {

    private final InputPort port;
    private final int allowedValueType;
    private final String[] requiredSpecialAttributes;

    public ExampleSetPrecondition(InputPort port, int allowedValueType, String... requiredSpecialAttributes) {
        this.port = port;
        this.allowedValueType = allowedValueType;
        this.requiredSpecialAttributes = requiredSpecialAttributes;
    }
}
