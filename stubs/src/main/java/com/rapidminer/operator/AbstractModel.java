// Stand-in for RapidMiner 5: a model that keeps the header (attributes) of its training set.
package com.rapidminer.operator;

import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.set.HeaderExampleSet;

public abstract class AbstractModel extends AbstractIOObject implements Model {

    private static final long serialVersionUID = 1L;

    private final HeaderExampleSet trainingHeader;

    protected AbstractModel(ExampleSet trainingSet) {
        trainingHeader = trainingSet instanceof HeaderExampleSet ? (HeaderExampleSet) trainingSet : new HeaderExampleSet(trainingSet);
    }

    public HeaderExampleSet getTrainingHeader() {
        return trainingHeader;
    }

    @Override
    public abstract ExampleSet apply(ExampleSet exampleSet) throws OperatorException;

    public String getName() {
        return getClass().getSimpleName();
    }
}
