package padel.operator.learner.meta;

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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A combined model with majority voting (nominal labels) or averaging
 * (numerical labels) for prediction
 */
public class PaDELVoteModel extends PredictionModel {

	private static final long serialVersionUID = -3986030939472391061L;

	private List<PredictionModel> models_;
	
	private int minVotingModels_;
	
	public PaDELVoteModel(List<PredictionModel> models, int minVotingModels) {
		// The first model's training header defines the label; an empty list throws here.
		super(models.get(0).getTrainingHeader());
		models_ = models;
		minVotingModels_ = minVotingModels;
	}
	
	public ExampleSet performPrediction(ExampleSet exampleSet,
			Attribute notUsed) throws OperatorException {
		int maxModels = models_.size();
		// generate stacking ExampleSet
		ExampleSet stackingExampleSet = (ExampleSet) exampleSet.clone();
		// remove previous predictions
		removePredictedLabel(exampleSet, true, true);
		stackingExampleSet.getAttributes().clearRegular();
		// apply all base models and add their predictions to the
		// stacking set of attributes
		List<Attribute> tempPredictions = new LinkedList<Attribute>();
		int endi = maxModels;
		for (int i = 0; i < endi; i++) {
			exampleSet = models_.get(i).apply(exampleSet);
			Attribute basePrediction = exampleSet.getAttributes()
					.getPredictedLabel();
			// Index suffix keeps base prediction names distinct, e.g. base_prediction0 and
			// base_prediction1.
			basePrediction.setName("base_prediction" + i);
			// Keeps the prediction column in the table but drops its role and confidences, so
			// later models can add theirs.
			removePredictedLabel(exampleSet, false, true);
			stackingExampleSet.getAttributes().addRegular(basePrediction);
			tempPredictions.add(basePrediction);
		}
		// combine the base predictions
		Attributes attributes = stackingExampleSet.getAttributes();
		Attribute label = getLabel();
		Attribute predictedLabel = stackingExampleSet.getAttributes().getPredictedLabel();
		for (Example example : stackingExampleSet) {
			if (predictedLabel.isNominal()) {
				// polling
				int rejects = 0;
				// Per-example vote counts; NaN predictions count as rejects, not votes.
				Map<String, Double> counter = new HashMap<String, Double>();
				for (Attribute attribute : attributes) {
					if (!attribute.isNominal()) {
						// Nominal voting needs every base prediction to be nominal (error 103).
						throw new UserError(
								null,
								103,
								new Object[] { "nominal voting" });
					}
					double predictedValue = example.getValue(attribute);
					if (Double.isNaN(predictedValue)) {
						rejects++;
						continue;
					}
					String labelValue = attribute.getMapping().mapIndex(
							(int) predictedValue);
					double labelSum = 0;
					if (counter.get(labelValue) != null)
						labelSum = counter.get(labelValue);
					labelSum++;
					counter.put(labelValue, labelSum);
				}
				// Example: 5 models, 2 NaN, minimum 3 gives 3 voters. With votes A=2 and B=1, the
				// confidences are A 0.667 and B 0.333, and A is predicted.
				if (maxModels - rejects >= minVotingModels_) {
					List<String> bestClass = new ArrayList<String>();
					double best = Double.NEGATIVE_INFINITY;
					// Only values in the training label mapping get confidences; other predicted
					// strings are counted but never chosen.
					for (String labelValue: label.getMapping().getValues()) {
						Double sumObject = counter.get(labelValue);
						if (sumObject == null) {
							example.setConfidence(labelValue, 0);
						} else {
							example.setConfidence(labelValue, sumObject
									/ (maxModels - rejects));
							if (sumObject > best) {
								best = sumObject;
								bestClass.clear();
								bestClass.add(labelValue);
							} else if (sumObject == best) {
								bestClass.add(labelValue);
							}
						}
					}
					if (bestClass.size() == 1)
						example.setPredictedLabel(predictedLabel
								.getMapping().mapString(bestClass.get(0)));
					else {
						// A tie between top classes leaves the example unpredicted.
						example.setPredictedLabel(Double.NaN);
					}
				} else {
					example.setPredictedLabel(Double.NaN);
				}
			} else {
				// divide
				double average = 0.;
				int rejects = 0;
				for (Attribute attribute : attributes) {
					double predictedValue = example.getValue(attribute);
					if (Double.isNaN(predictedValue)) {
						rejects++;
						continue;
					}
					average += predictedValue;
				}
				if (maxModels - rejects >= minVotingModels_) {
					// Averages only the non-NaN values: 1.0, 3.0 and NaN give 2.0.
					average /= (maxModels - rejects);
					example.setPredictedLabel(average);
				} else {
					example.setPredictedLabel(Double.NaN);
				}
			}
		}

		// value mapping
		copyPredictedLabel(stackingExampleSet, exampleSet);
		for (Attribute tempPrediction : tempPredictions) {
			stackingExampleSet.getAttributes().remove(tempPrediction);
			stackingExampleSet.getExampleTable().removeAttribute(
					tempPrediction);
		}
		return exampleSet;
	}
	
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// print models
		if (models_ != null) {
			HeaderExampleSet header = getTrainingHeader();
			Attribute label = header.getAttributes().getLabel();
			buffer.append("Minimum number of voting models: " + minVotingModels_ + Tools.getLineSeparator());
			if (label.isNominal()) {
				buffer.append("Using the majority of the following "
						+ models_.size() + " models for prediction:"
						+ Tools.getLineSeparator());
			} else {
				buffer.append("Using the average of the following "
						+ models_.size() + " models for prediction:"
						+ Tools.getLineSeparator());
			}
			int i = 1;
			for (PredictionModel model : models_) {
				buffer.append("Model " + i + ":" + Tools.getLineSeparator());
				buffer.append(model.toString() + Tools.getLineSeparator());
				i++;
			}
			buffer.append(Tools.getLineSeparator());
		}
		return buffer.toString();
	}

	public int getMinVotingModels() {
		return minVotingModels_;
	}
	
	/**
	 * Affects only predictions made after the call.
	 */
	public void setMinVotingModels(int minVotingModels) {
		minVotingModels_ = minVotingModels;
	}
	
}
