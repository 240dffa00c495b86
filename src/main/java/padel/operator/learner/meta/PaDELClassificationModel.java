/*
 * Wraps an inner model and re-decides its class prediction using one confidence threshold per
 * class. performPrediction reduces the input to the inherited attribute selection, runs the
 * optional preprocessing model and applies the inner model. It then overwrites each example's
 * predicted label with the eligible class of highest confidence. The threshold array lines up
 * index by index with classNames_, and setThresholds can swap both the thresholds and their
 * statistics text after construction. toString and getShortInfo build reports from the same parts,
 * and the short one leaves out the inner model.
 */
package padel.operator.learner.meta;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.Model;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.preprocessing.PreprocessingModel;
import com.rapidminer.tools.Tools;

import java.util.Iterator;

public class PaDELClassificationModel extends PaDELModel {

	private static final long serialVersionUID = -3644236236435842243L;

	private String[] classNames_;
	private double[] thresholds_;
	private StringBuffer thresholdStatistics_;

	public PaDELClassificationModel(ExampleSet trainingExampleSet, Model model, PreprocessingModel preprocessingModel,
			String[] classNames, double[] thresholds, StringBuffer thresholdStatistics) {
		super(trainingExampleSet, model, preprocessingModel);

		// The arrays and buffer are kept as passed, not copied, so thresholds must have at least
		// as many entries as classNames.
		classNames_ = classNames;
		thresholds_ = thresholds;
		thresholdStatistics_ = thresholdStatistics;
	}

	@Override
	public ExampleSet performPrediction(ExampleSet exampleSet, Attribute predictedLabel) throws OperatorException {
		exampleSet = selectAttributes(exampleSet);

		if (preprocessing_ != null)
			exampleSet = preprocessing_.apply(exampleSet);

		exampleSet = innerModel_.apply(exampleSet);

		predictedLabel = exampleSet.getAttributes().getPredictedLabel();

		// Class indices are looked up once, by name, in the mapping of the predicted label
		// produced by the inner model.
		int[] indices = new int[classNames_.length];
		int classCount = classNames_.length;
		for (int i = 0; i < classCount; i++) {
			indices[i] = predictedLabel.getMapping().mapString(classNames_[i]);
		}

		Iterator<Example> reader = exampleSet.iterator();
		while (reader.hasNext()) {
			Example example = reader.next();

			// Starting at the lowest finite double lets the first eligible confidence become the
			// current best. bestIndex stays missing when no class passes its threshold.
			double maxConfidence = -Double.MAX_VALUE;
			double bestIndex = Double.NaN;
			boolean sameConfidence = false;

			for (int i = 0; i < classCount; i++) {
				double confidence = example.getConfidence(classNames_[i]);

				// A class is eligible only if its confidence reaches its own threshold. Example:
				// thresholds A=0.5, B=0.3 and C=0.3 with confidences 0.4, 0.35 and 0.25 rule out A
				// and predict B.
				if (confidence >= thresholds_[i]) {
					if (confidence > maxConfidence) {
						maxConfidence = confidence;
						bestIndex = indices[i];
						// A strictly higher confidence clears any earlier tie, so only a tie at
						// the final maximum matters.
						sameConfidence = false;
					} else if (confidence == maxConfidence) {
						sameConfidence = true;
					}
				}
			}

			// If B and C had both scored 0.35 in the example above, the tie makes the prediction
			// missing.
			if (sameConfidence) {
				bestIndex = Double.NaN;
			}

			example.setValue(predictedLabel, bestIndex);
		}

		return exampleSet;
	}

	public String toString() {
		StringBuffer results = new StringBuffer();
		results.append(modelName_);
		results.append(Tools.getLineSeparator());

		results.append(innerModel_.toString());
		results.append(Tools.getLineSeparator());
		results.append(Tools.getLineSeparator());

		results.append(thresholdStatistics_);

		// Attribute names are joined with | on a single line.
		results.append(attributeWeights_.size() + " attributes:");
		results.append(Tools.getLineSeparator());
		boolean first = true;
		for (String attributeName : attributeWeights_.getAttributeNames()) {
			if (first) {
				first = false;
			} else {
				results.append("|");
			}

			results.append(attributeName);
		}

		results.append(Tools.getLineSeparator());
		results.append(Tools.getLineSeparator());

		if (preprocessing_ != null) {
			results.append(preprocessing_.toString());
			results.append(Tools.getLineSeparator());
			results.append(Tools.getLineSeparator());
		}

		if (predictionSet_ != null) {
			results.append("Prediction set:");
			results.append(Tools.getLineSeparator());
			results.append(predictionSet_.toString());
			results.append(Tools.getLineSeparator());
			results.append(Tools.getLineSeparator());
		}

		return results.toString();
	}

	public String getShortInfo() {
		StringBuffer results = new StringBuffer();
		results.append(modelName_);
		results.append(Tools.getLineSeparator());

		results.append(thresholdStatistics_);

		results.append(attributeWeights_.size() + " attributes:");
		results.append(Tools.getLineSeparator());
		boolean first = true;
		for (String attributeName : attributeWeights_.getAttributeNames()) {
			if (first) {
				first = false;
			} else {
				results.append("|");
			}

			results.append(attributeName);
		}

		results.append(Tools.getLineSeparator());
		results.append(Tools.getLineSeparator());

		if (preprocessing_ != null) {
			results.append(preprocessing_.toString());
			results.append(Tools.getLineSeparator());
			results.append(Tools.getLineSeparator());
		}

		if (predictionSet_ != null) {
			results.append("Prediction set:");
			results.append(Tools.getLineSeparator());
			results.append(predictionSet_.toString());
			results.append(Tools.getLineSeparator());
			results.append(Tools.getLineSeparator());
		}

		return results.toString();
	}

	public String[] getClassNames() {
		// Returns a copy so callers cannot change the stored class order that thresholds_ is
		// indexed by.
		String[] classNames = new String[classNames_.length];

		int classCount = classNames_.length;
		for (int i = 0; i < classCount; i++)
			classNames[i] = classNames_[i];

		return classNames;
	}

	public void setThresholds(double[] thresholds, StringBuffer thresholdStatistics) {
		// Replaces both values together, and the new array must follow the same class order as
		// classNames_.
		thresholds_ = thresholds;
		thresholdStatistics_ = thresholdStatistics;
	}

}
