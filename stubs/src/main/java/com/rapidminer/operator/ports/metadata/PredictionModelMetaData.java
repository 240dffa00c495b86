// Stand-in for RapidMiner 5 (design-time metadata, a plain holder): a prediction model and the set it was trained on.
package com.rapidminer.operator.ports.metadata;

import com.rapidminer.operator.learner.PredictionModel;

public class PredictionModelMetaData extends ModelMetaData {

    public PredictionModelMetaData(Class<? extends PredictionModel> modelClass, ExampleSetMetaData trainingSetMetaData) {
        super(modelClass, trainingSetMetaData);
    }
}
