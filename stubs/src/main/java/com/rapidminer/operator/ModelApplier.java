// Stand-in for RapidMiner 5: the "apply_model" operator; applies a model to a copy of the view of a set.
package com.rapidminer.operator;

import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;

public class ModelApplier extends Operator {

    private final InputPort modelInput = getInputPorts().createPort("model", Model.class);
    private final InputPort exampleSetInput = getInputPorts().createPort("unlabelled data", ExampleSet.class);
    private final OutputPort exampleSetOutput = getOutputPorts().createPort("labelled data");
    private final OutputPort modelOutput = getOutputPorts().createPort("model");

    public ModelApplier(OperatorDescription description) {
        super(description);
    }

    /** The model works on a clone, so the given set keeps its attributes. */
    @Override
    public void doWork() throws OperatorException {
        Model model = modelInput.getData();
        ExampleSet exampleSet = exampleSetInput.getData();
        exampleSetOutput.deliver(model.apply((ExampleSet) exampleSet.clone()));
        modelOutput.deliver(model);
    }
}
