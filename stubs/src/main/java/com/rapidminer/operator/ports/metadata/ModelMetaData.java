// Stand-in for RapidMiner 5 (design-time metadata, a plain holder): a model and the set it was trained on.
package com.rapidminer.operator.ports.metadata;

import com.rapidminer.operator.Model;

public class ModelMetaData extends MetaData {

    private final ExampleSetMetaData trainingSetMetaData;

    public ModelMetaData(Class<? extends Model> modelClass, ExampleSetMetaData trainingSetMetaData) {
        super(modelClass);
        this.trainingSetMetaData = trainingSetMetaData;
    }
}
