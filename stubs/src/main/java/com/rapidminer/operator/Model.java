// Stand-in for RapidMiner 5: a model, applied to an example set.
package com.rapidminer.operator;

import com.rapidminer.example.ExampleSet;

public interface Model extends IOObject {

    /** Applies the model and returns the set that holds its results. */
    ExampleSet apply(ExampleSet exampleSet) throws OperatorException;
}
