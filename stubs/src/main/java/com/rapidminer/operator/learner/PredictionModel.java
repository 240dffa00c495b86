// Stand-in for RapidMiner 5: a model that predicts the label of its training set.
package com.rapidminer.operator.learner;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Attributes;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.set.RemappedExampleSet;
import com.rapidminer.example.table.AttributeFactory;
import com.rapidminer.operator.AbstractModel;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.tools.Ontology;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class PredictionModel extends AbstractModel {

    private static final long serialVersionUID = 1L;

    private static final String CONFIDENCE_PREFIX = Attributes.CONFIDENCE_NAME + "_";

    protected PredictionModel(ExampleSet trainingExampleSet) {
        super(trainingExampleSet);
    }

    /** The label of the training set. */
    public Attribute getLabel() {
        return getTrainingHeader().getAttributes().getLabel();
    }

    /**
     * Lays the set out like the training set, creates the predicted label (and a confidence per
     * class), predicts, and returns the given set, which now holds them.
     */
    @Override
    public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
        ExampleSet mappedExampleSet = new RemappedExampleSet(exampleSet, getTrainingHeader());
        checkCompatibility(mappedExampleSet);
        Attribute predictedLabel = createPredictedLabel(mappedExampleSet, getLabel());
        ExampleSet result = performPrediction(mappedExampleSet, predictedLabel);
        copyPredictedLabel(result, exampleSet);
        return exampleSet;
    }

    public abstract ExampleSet performPrediction(ExampleSet exampleSet, Attribute predictedLabel) throws OperatorException;

    /** Fails when a regular attribute of the training set is missing. */
    protected void checkCompatibility(ExampleSet exampleSet) throws OperatorException {
        for (Attribute attribute : getTrainingHeader().getAttributes()) {
            if (exampleSet.getAttributes().getRegular(attribute.getName()) == null) {
                throw new OperatorException("The example set lacks the attribute '" + attribute.getName() + "' that the model was trained with.");
            }
        }
    }

    /**
     * Replaces any prediction of the set by a new attribute prediction(label) with the role
     * prediction and, for a nominal label, a REAL attribute confidence(value) with the role
     * confidence_value per class; all are added to the set's table.
     */
    protected static Attribute createPredictedLabel(ExampleSet exampleSet, Attribute label) {
        removePredictedLabel(exampleSet, true, true);
        Attribute predictedLabel = AttributeFactory.createAttribute(label, Attributes.PREDICTION_NAME);
        predictedLabel.clearTransformations();
        exampleSet.getExampleTable().addAttribute(predictedLabel);
        exampleSet.getAttributes().setPredictedLabel(predictedLabel);
        if (label.isNominal()) {
            for (String value : label.getMapping().getValues()) {
                Attribute confidence = AttributeFactory.createAttribute(Attributes.CONFIDENCE_NAME + "(" + value + ")", Ontology.REAL);
                exampleSet.getExampleTable().addAttribute(confidence);
                exampleSet.getAttributes().setSpecialAttribute(confidence, CONFIDENCE_PREFIX + value);
            }
        }
        return predictedLabel;
    }

    /**
     * Gives the destination the source's predicted label and its confidences in place of its own;
     * both views share one table, so the attributes are shared too.
     */
    protected static void copyPredictedLabel(ExampleSet source, ExampleSet destination) {
        Attribute predictedLabel = source.getAttributes().getPredictedLabel();
        if (predictedLabel == null) {
            return;
        }
        for (Attribute confidence : confidences(destination).values()) {
            destination.getAttributes().remove(confidence);
        }
        destination.getAttributes().setPredictedLabel(predictedLabel);
        for (Map.Entry<String, Attribute> confidence : confidences(source).entrySet()) {
            destination.getAttributes().setSpecialAttribute(confidence.getValue(), confidence.getKey());
        }
    }

    /**
     * Takes the predicted label (and, when asked, its confidences) out of the set; with
     * removePredictionColumn its column leaves the table too, while confidence columns always do.
     */
    public static void removePredictedLabel(ExampleSet exampleSet, boolean removePredictionColumn, boolean removeConfidences) {
        Map<String, Attribute> confidences = confidences(exampleSet);
        Attribute predictedLabel = exampleSet.getAttributes().getPredictedLabel();
        if (predictedLabel != null) {
            exampleSet.getAttributes().remove(predictedLabel);
            if (removePredictionColumn) {
                exampleSet.getExampleTable().removeAttribute(predictedLabel);
            }
        }
        if (removeConfidences) {
            for (Attribute confidence : confidences.values()) {
                exampleSet.getAttributes().remove(confidence);
                exampleSet.getExampleTable().removeAttribute(confidence);
            }
        }
    }

    /** The confidence attributes of the classes of the set's nominal predicted label, by role. */
    private static Map<String, Attribute> confidences(ExampleSet exampleSet) {
        Map<String, Attribute> confidences = new LinkedHashMap<String, Attribute>();
        Attribute predictedLabel = exampleSet.getAttributes().getPredictedLabel();
        if (predictedLabel != null && predictedLabel.isNominal()) {
            for (String value : predictedLabel.getMapping().getValues()) {
                Attribute confidence = exampleSet.getAttributes().getSpecial(CONFIDENCE_PREFIX + value);
                if (confidence != null) {
                    confidences.put(CONFIDENCE_PREFIX + value, confidence);
                }
            }
        }
        return confidences;
    }
}
