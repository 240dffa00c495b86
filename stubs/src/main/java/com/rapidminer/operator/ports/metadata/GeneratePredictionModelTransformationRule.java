// Stand-in for RapidMiner 5 (design-time metadata, a plain holder): an operator turns the example set of an input into a prediction model at an output.
package com.rapidminer.operator.ports.metadata;

import com.rapidminer.operator.learner.PredictionModel;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;

public class GeneratePredictionModelTransformationRule implements MDTransformationRule {

    private final InputPort exampleSetInput;
    private final OutputPort modelOutput;
    private final Class<? extends PredictionModel> modelClass;

    public GeneratePredictionModelTransformationRule(InputPort exampleSetInput, OutputPort modelOutput, Class<? extends PredictionModel> modelClass) {
        this.exampleSetInput = exampleSetInput;
        this.modelOutput = modelOutput;
        this.modelClass = modelClass;
    }
}
