// Stand-in for RapidMiner 5: a learner operator; "training set" in, "model" and "exampleSet" out.
package com.rapidminer.operator.learner;

import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.Model;
import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;

public abstract class AbstractLearner extends Operator implements Learner {

    private final InputPort exampleSetInput = getInputPorts().createPort("training set", ExampleSet.class);
    private final OutputPort modelOutput = getOutputPorts().createPort("model");
    /**
     * There are only two outputs here; RapidMiner's learner also has "estimated performance" and
     * "weights" ports for learners that compute them.
     */
    private final OutputPort exampleSetOutput = getOutputPorts().createPort("exampleSet");

    public AbstractLearner(OperatorDescription description) {
        super(description);
    }

    @Override
    public abstract Model learn(ExampleSet exampleSet) throws OperatorException;

    /** Checks the capabilities, learns, and passes the training set on. */
    @Override
    public void doWork() throws OperatorException {
        ExampleSet exampleSet = exampleSetInput.getData();
        new CapabilityCheck(this, false).checkLearnerCapabilities(this, exampleSet);
        modelOutput.deliver(learn(exampleSet));
        exampleSetOutput.deliver(exampleSet);
    }
}
