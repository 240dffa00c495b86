// Stand-in for RapidMiner 5: a learner with an inner learning subprocess; "training set" in, "model" and "example set" out.
package com.rapidminer.operator.learner.meta;

import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.Model;
import com.rapidminer.operator.OperatorChain;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.learner.CapabilityCheck;
import com.rapidminer.operator.learner.Learner;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;

public abstract class AbstractMetaLearner extends OperatorChain implements Learner {

    private final InputPort exampleSetInput = getInputPorts().createPort("training set", ExampleSet.class);
    private final OutputPort modelOutput = getOutputPorts().createPort("model");
    private final OutputPort exampleSetOutput = getOutputPorts().createPort("example set");
    private final OutputPort innerExampleSource = getSubprocess(0).getInnerSources().createPort("training set");
    private final InputPort innerModelSink = getSubprocess(0).getInnerSinks().createPort("model", Model.class);

    public AbstractMetaLearner(OperatorDescription description) {
        super(description, "Learning Process");
    }

    @Override
    public abstract Model learn(ExampleSet exampleSet) throws OperatorException;

    @Override
    public void doWork() throws OperatorException {
        ExampleSet exampleSet = exampleSetInput.getData();
        // Always fails on a lacking capability; RapidMiner may only warn, by a preference.
        new CapabilityCheck(this, false).checkLearnerCapabilities(this, exampleSet);
        modelOutput.deliver(learn(exampleSet));
        exampleSetOutput.deliver(exampleSet);
    }

    /** Hands the set to the subprocess, runs it and returns the model it delivered this time. */
    protected Model applyInnerLearner(ExampleSet exampleSet) throws OperatorException {
        innerModelSink.clear();
        innerExampleSource.deliver(exampleSet);
        getSubprocess(0).execute();
        return innerModelSink.getData();
    }
}
