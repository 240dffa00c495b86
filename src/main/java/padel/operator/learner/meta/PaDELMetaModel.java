/*
 * Applies a trained inner model behind attribute selection and optional preprocessing. It then can
 * turn binary confidences into a crisp class with a Threshold and runs a list of
 * applicability-domain models on the result. apply maps the input onto the training header,
 * predicts on that view, then copies the predicted label and special attributes back to the
 * caller's set and returns it. The threshold and the AD list can be read, replaced or extended
 * after construction.
 */
package padel.operator.learner.meta;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.set.RemappedExampleSet;
import com.rapidminer.operator.Model;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.postprocessing.Threshold;
import com.rapidminer.operator.preprocessing.PreprocessingModel;
import com.rapidminer.tools.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import padel.operator.visualization.PaDELAbstractApplicabilityDomainModel;

public class PaDELMetaModel extends PaDELModel {

	private static final long serialVersionUID = -3829319395361737591L;

	private Threshold threshold_;

	private List<PaDELAbstractApplicabilityDomainModel> ADModels_;

	public PaDELMetaModel(ExampleSet trainingExampleSet, Model model, PreprocessingModel preprocessingModel,
			Threshold threshold, List<PaDELAbstractApplicabilityDomainModel> ADModels) {
		super(trainingExampleSet, model, preprocessingModel);

		threshold_ = threshold;

		// The list is copied so later changes to the caller's list do not affect the model, and a
		// null list fails here in addAll.
		ADModels_ = new ArrayList<PaDELAbstractApplicabilityDomainModel>();
		ADModels_.addAll(ADModels);
	}

	@Override
	public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
		// Remapping lines up attribute names and nominal values with the training data before
		// prediction.
		ExampleSet mappedExampleSet = new RemappedExampleSet(exampleSet, getTrainingHeader());
		Attribute label = getLabel();
		Attribute predictedLabel = createPredictedLabel(mappedExampleSet, label);

		ExampleSet result = performPrediction(mappedExampleSet, predictedLabel);

		// copy predicted label back to original example set
		copyPredictedLabel(result, exampleSet);

		// copy prediction to original example set and its confidences to
		// original example set
		copySpecialAttributes(result, exampleSet);

		// Returns the caller's own set, not the remapped result.
		return exampleSet;
	}

	@Override
	public ExampleSet performPrediction(ExampleSet exampleSet, Attribute predictedLabel) throws OperatorException {
		exampleSet = selectAttributes(exampleSet);

		if (preprocessing_ != null)
			exampleSet = preprocessing_.apply(exampleSet);

		exampleSet = innerModel_.apply(exampleSet);

		if (threshold_ != null) {
			predictedLabel = exampleSet.getAttributes().getPredictedLabel();
			// Both class names must be values of the predicted label's mapping, and their indices
			// are computed once for all examples.
			int zeroIndex = predictedLabel.getMapping().mapString(threshold_.getZeroClass());
			int oneIndex = predictedLabel.getMapping().mapString(threshold_.getOneClass());

			Iterator<Example> reader = exampleSet.iterator();
			while (reader.hasNext()) {
				Example example = reader.next();
				double oneClassConfidence = example.getConfidence(threshold_.getOneClass());
				// The comparison is strictly greater: with a threshold of 0.3, a one-class
				// confidence of 0.3 gives the zero class and 0.31 gives the one class.
				double crispPrediction = oneClassConfidence > threshold_.getThreshold() ? oneIndex : zeroIndex;
				example.setValue(predictedLabel, crispPrediction);
			}
		}

		if (ADModels_ != null) {
			int adModelCount = ADModels_.size();
			// AD models run in list order after thresholding. Their return values are not kept, so
			// only changes they make to exampleSet itself reach the output.
			for (int i = 0; i < adModelCount; i++)
				ADModels_.get(i).apply(exampleSet);
		}

		return exampleSet;
	}

	/**
	 * The report puts the threshold first, before the inner model. getShortInfo follows the same
	 * layout but leaves out the inner model.
	 */
	public String toString() {
		StringBuffer results = new StringBuffer();
		results.append(modelName_);
		results.append(Tools.getLineSeparator());

		if (threshold_ != null) {
			results.append(threshold_.toString());
			results.append(Tools.getLineSeparator());
			results.append(Tools.getLineSeparator());
		}

		results.append(innerModel_.toString());
		results.append(Tools.getLineSeparator());
		results.append(Tools.getLineSeparator());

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

		if (threshold_ != null) {
			results.append(threshold_.toString());
			results.append(Tools.getLineSeparator());
			results.append(Tools.getLineSeparator());
		}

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

	public List<PaDELAbstractApplicabilityDomainModel> getADModel() {
		// Returns a new list, so callers can add or remove entries without changing this model's
		// list, though the models themselves are shared.
		ArrayList<PaDELAbstractApplicabilityDomainModel> ADModels = new ArrayList<PaDELAbstractApplicabilityDomainModel>();
		ADModels.addAll(ADModels_);
		return ADModels;
	}

	public Threshold getThreshold() {
		// Hands out a copy, so changes to the returned threshold do not alter this model.
		if (threshold_ != null)
			return (Threshold) threshold_.copy();
		return null;
	}

	public void setThreshold(Threshold threshold) {
		// Stored as given, and null turns off crisp thresholding in performPrediction.
		threshold_ = threshold;
	}

	public void addADModels(List<PaDELAbstractApplicabilityDomainModel> ADModels) {
		// Appends to the models already held, so the new ones run after them, whereas setADModels
		// replaces the whole list.
		ADModels_.addAll(ADModels);
	}

	public void setADModels(List<PaDELAbstractApplicabilityDomainModel> ADModels) {
		ADModels_.clear();
		ADModels_.addAll(ADModels);
	}
}
