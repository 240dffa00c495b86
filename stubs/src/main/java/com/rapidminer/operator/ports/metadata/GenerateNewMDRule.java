// Stand-in for RapidMiner 5 (design-time metadata, a plain holder): an output port carries newly generated metadata.
package com.rapidminer.operator.ports.metadata;

import com.rapidminer.operator.ports.OutputPort;

public class GenerateNewMDRule implements MDTransformationRule {

    private final OutputPort outputPort;
    private final MetaData generated;

    public GenerateNewMDRule(OutputPort outputPort, MetaData generated) {
        this.outputPort = outputPort;
        this.generated = generated;
    }

    /** The generated metadata, whatever came in. */
    public MetaData modifyMetaData(MetaData unmodifiedMetaData) {
        return generated;
    }
}
