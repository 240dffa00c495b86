// Stand-in for RapidMiner 5 (design-time metadata, a plain holder): an output port shows the metadata of an input port.
package com.rapidminer.operator.ports.metadata;

import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;

public class PassThroughRule implements MDTransformationRule {

    private final InputPort inputPort;
    private final OutputPort outputPort;

    public PassThroughRule(InputPort inputPort, OutputPort outputPort) {
        this.inputPort = inputPort;
        this.outputPort = outputPort;
    }
}
