// Stand-in for RapidMiner 5: an operator that learns a model from an example set.
package com.rapidminer.operator.learner;

import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.Model;
import com.rapidminer.operator.OperatorCapability;
import com.rapidminer.operator.OperatorException;

/**
 * RapidMiner's Learner also declares performance and weight methods.
 */
public interface Learner {

    Model learn(ExampleSet exampleSet) throws OperatorException;

    boolean supportsCapability(OperatorCapability capability);
}
