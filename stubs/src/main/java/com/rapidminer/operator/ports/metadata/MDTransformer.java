// Stand-in for RapidMiner 5 (design-time metadata, a plain holder): the metadata rules of an operator.
package com.rapidminer.operator.ports.metadata;

import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;

import java.util.ArrayList;
import java.util.List;

public class MDTransformer {

    /**
     * Only collected here; RapidMiner runs these rules.
     */
    private final List<MDTransformationRule> rules = new ArrayList<MDTransformationRule>();

    public void addRule(MDTransformationRule rule) {
        rules.add(rule);
    }

    public void addPassThroughRule(InputPort inputPort, OutputPort outputPort) {
        addRule(new PassThroughRule(inputPort, outputPort));
    }
}
