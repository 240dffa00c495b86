// Stand-in for RapidMiner 5 (design-time metadata, a plain holder): an example set's metadata passes from an input to an output, perhaps modified.
package com.rapidminer.operator.ports.metadata;

import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;
import com.rapidminer.parameter.UndefinedParameterError;

public class ExampleSetPassThroughRule implements MDTransformationRule {

    private final InputPort inputPort;
    private final OutputPort outputPort;
    private final SetRelation relation;

    /**
     * The ports are only kept here; RapidMiner's rule passes metadata from input to output.
     */
    public ExampleSetPassThroughRule(InputPort inputPort, OutputPort outputPort, SetRelation relation) {
        this.inputPort = inputPort;
        this.outputPort = outputPort;
        this.relation = relation;
    }

    /** The metadata unchanged. */
    public ExampleSetMetaData modifyExampleSet(ExampleSetMetaData metaData) throws UndefinedParameterError {
        return metaData;
    }
}
