// Stand-in for RapidMiner 5: a model that transforms the attributes of an example set.
package com.rapidminer.operator.preprocessing;

import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.AbstractModel;

public abstract class PreprocessingModel extends AbstractModel {

    private static final long serialVersionUID = 1L;

    protected PreprocessingModel(ExampleSet exampleSet) {
        super(exampleSet);
    }
}
