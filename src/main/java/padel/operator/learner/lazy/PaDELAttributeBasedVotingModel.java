/*
 * Combines per-example predictions that are stored as attributes into one prediction. For a
 * nominal predicted label, each attribute casts a vote for its value; for a numeric one, the
 * non-missing values are averaged. performPrediction walks every example, counts missing values as
 * abstentions, writes confidences and the predicted label in place, and returns the same set.
 * toString describes the attributes that take part by matching their type to the training label.
 */
package padel.operator.learner.lazy;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Attributes;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.set.HeaderExampleSet;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.UserError;
import com.rapidminer.operator.learner.PredictionModel;
import com.rapidminer.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PaDELAttributeBasedVotingModel extends PredictionModel {

	private static final long serialVersionUID = -3495930296739394861L;

	public PaDELAttributeBasedVotingModel(ExampleSet trainingExampleSet) {
		super(trainingExampleSet);
	}

	@Override
	public ExampleSet performPrediction(ExampleSet exampleSet, Attribute predictedLabel) throws OperatorException {
		// Every attribute counts as a voter here. Missing values are subtracted for each example
		// later, so the divisor is modelCount minus that example's rejectedCount.
		int modelCount = exampleSet.getAttributes().size();
		int minVotingModels = 1;

		Attributes attributes = exampleSet.getAttributes();
		Attribute trueLabel = getLabel();
		// The attribute passed in is replaced by the set's own predicted label attribute, whose
		// mapping encodes the winning class.
		predictedLabel = exampleSet.getAttributes().getPredictedLabel();

		Iterator<Example> reader = exampleSet.iterator();
		while (reader.hasNext()) {
			Example example = reader.next();
			int rejectedCount = 0;
			if (predictedLabel.isNominal()) {
				Map<String, Double> counter = new HashMap<String, Double>();

				Iterator<Attribute> iterator = attributes.iterator();

				while (iterator.hasNext()) {
					Attribute attribute = iterator.next();
					if (!attribute.isNominal()) {
						// Any numeric attribute aborts the whole prediction when the label is
						// nominal, even if earlier examples were already processed.
						throw new UserError(null, 103, "nominal voting");
					} else {
						double predictedValue = example.getValue(attribute);
						if (Double.isNaN(predictedValue)) {
							rejectedCount++;
						} else {
							// Votes are keyed by the value's string, not its index, so attributes
							// with different nominal mappings still agree on the same class.
							String labelValue = attribute.getMapping().mapIndex((int) predictedValue);
							Double labelSum = 0.0d;
							if (counter.get(labelValue) != null)
								labelSum = counter.get(labelValue);
							labelSum = labelSum + 1;
							counter.put(labelValue, labelSum);
						}
					}
				}

				// classification
				if (modelCount - rejectedCount >= minVotingModels) {
					List<String> bestClass = new ArrayList<String>();
					double best = Double.NEGATIVE_INFINITY;

					// Only values in the training label's mapping can win or receive a confidence,
					// and votes for any other string are ignored. Example: 5 attributes, one of
					// them missing, with votes A=3 and B=1 give confidences 0.75 and 0.25 and
					// predict A.
					for (String labelValue : trueLabel.getMapping().getValues()) {
						Double sumObject = null;
						if ((sumObject = counter.get(labelValue)) == null) {
							example.setConfidence(labelValue, 0.0d);
						} else {
							example.setConfidence(labelValue, sumObject / (modelCount - rejectedCount));
							if (sumObject.doubleValue() > best) {
								best = sumObject;
								bestClass.clear();
								bestClass.add(labelValue);
							} else if (sumObject.doubleValue() == best) {
								bestClass.add(labelValue);
							}
						}
					}
					// A tie for the most votes, for example A=2 and B=2, gives a missing
					// prediction instead of picking one of them.
					if (bestClass.size() == 1) {
						example.setPredictedLabel(predictedLabel.getMapping().mapString(bestClass.get(0)));
					} else {
						example.setPredictedLabel(Double.NaN);
					}
				} else {
					// Reached when no attribute of this example has a value, or when there are no
					// attributes at all.
					example.setPredictedLabel(Double.NaN);
				}
			} else {
				// REGRESSION

				// iterate over all attributes which are the prediction of sub
				// models
				// set the predicted label to the average over all predictions
				// of the sub models
				// ignore NaN values
				double average = 0.0d;
				Iterator<Attribute> iterator = attributes.iterator();
				while (iterator.hasNext()) {
					Attribute attribute = iterator.next();
					double predictedValue = example.getValue(attribute);
					if (Double.isNaN(predictedValue)) {
						rejectedCount++;
					} else {
						average += predictedValue;
					}
				}
				if (modelCount - rejectedCount >= minVotingModels) {
					// Example: the values 2, 4 and one missing value give (2+4)/2 = 3.
					average = average / (modelCount - rejectedCount);
					example.setPredictedLabel(average);
				} else {
					example.setPredictedLabel(Double.NaN);
				}
			}
		}
		return exampleSet;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		HeaderExampleSet header = getTrainingHeader();
		Attribute label = header.getAttributes().getLabel();

		if (label.isNominal()) {
			buffer.append("Using the majority of the following attributes for prediction:" + Tools.getLineSeparator());
		} else {
			buffer.append("Using the avarage of the following attributes for prediction:" + Tools.getLineSeparator());
		}

		// Only attributes whose type, nominal or numerical, matches the label's type are listed.
		for (Attribute attribute : header.getAttributes())
			if ((attribute.isNominal() && label.isNominal()) || (attribute.isNumerical() && label.isNumerical())) {
				buffer.append("  " + attribute.getName() + Tools.getLineSeparator());
			}
		buffer.append(Tools.getLineSeparator());
		return buffer.toString();
	}
}
