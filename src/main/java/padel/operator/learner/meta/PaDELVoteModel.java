package padel.operator.learner.meta;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.set.HeaderExampleSet;
import com.rapidminer.example.table.AttributeFactory;
import com.rapidminer.example.table.ExampleTable;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.UserError;
import com.rapidminer.operator.learner.PredictionModel;
import com.rapidminer.tools.Ontology;
import com.rapidminer.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Voting model.
 * 
 */
public class PaDELVoteModel extends PredictionModel
{
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -3986030939472391061L;

	/**
	 * List of models
	 */
	private List<PredictionModel> models_;
	/**
	 * Minimal number of models that must give a prediction
	 */
	private int minVotingModels_;

	/**
	 * The training header comes from the first model, so the list must not be empty.
	 */
	public PaDELVoteModel(List<PredictionModel> models, int minVotingModels)
	{
		super(models.get(0).getTrainingHeader());

		this.models_ = models;
		this.minVotingModels_ = minVotingModels;
	}

	/**
	 * Performs prediction
	 *
	 * @param exampleSet
	 * @return
	 */
	@Override
        public ExampleSet apply(ExampleSet exampleSet) throws OperatorException
	{

		// Perform prediction on a clone that shares the given set's table
		return performPrediction(exampleSet, null);
	}

	/**
	 * Performs the actual prediction
	 *
	 * @param exampleSet
	 * @return The stacking example set filled with prediction data
	 */
	public ExampleSet performPrediction(ExampleSet exampleSet, Attribute notUsed) throws OperatorException
	{
		int maxModels = models_.size();

		// create a stacking prediction set
		ExampleSet stackingExampleSet = (ExampleSet) exampleSet.clone();
		// add the prediction for all underlying models
		Attribute predictedLabel = null; // the prediction attribute
		// Results are stored in a clone on the same table, so callers that read the prediction
		// through a set on the table they gave find it, while each model is applied to the
		// original example set.
		ExampleTable table = stackingExampleSet.getExampleTable();
		String[] modelNames = new String[maxModels];
		// Each model's prediction is kept by position, since models may share a name.
		Attribute[] basePredictions = new Attribute[maxModels];

		// process each model and store results in stacking example set
		for (int i = 0; i < maxModels; i++)
		{
			PredictionModel model = models_.get(i);

			// model name
			if (model instanceof PaDELModel)
			{
				modelNames[i] = ((PaDELModel) model).getModelName();
			}
			// A model without a name (not a PaDELModel, or a blank name) is named by its 1-based
			// position.
			if (modelNames[i] == null || modelNames[i].trim().isEmpty()) // or index
			{
				modelNames[i] = Integer.toString(i + 1);
			}

			// prediction for this model
			ExampleSet es = model.apply(exampleSet); // warning: do not make copy of example set!

			// create attributes for each model when running first model
			if (predictedLabel == null)
			{
				// prediction
				predictedLabel = AttributeFactory.createAttribute(getLabel(), "prediction");
				// The prediction and confidence attributes are created once, from the model's
				// training label, and they define the label values for all votes.
				predictedLabel.clearTransformations();
				table.addAttribute(predictedLabel);
				stackingExampleSet.getAttributes().setPredictedLabel(predictedLabel);

				// confidences
				if (predictedLabel.isNominal()) // classification
				{
					Iterator<String> it = predictedLabel.getMapping().getValues().iterator();
					while (it.hasNext())
					{
						String value = it.next();
						
						// Confidence
						Attribute confidence = AttributeFactory.createAttribute("confidence(" + value + ")", Ontology.REAL);
						table.addAttribute(confidence);
						stackingExampleSet.getAttributes().setSpecialAttribute(confidence, "confidence_" + value);
					}
				}
			}
			
			// add prediction for this model
			Attribute baseprediction = null;
			if (es.getAttributes().getPredictedLabel().isNominal())
			{
				baseprediction = AttributeFactory.createAttribute("base_prediction_" + modelNames[i], Ontology.NOMINAL);
				// Sharing the model's mapping lets the stored index decode to the same label
				// string later.
				baseprediction.setMapping(es.getAttributes().getPredictedLabel().getMapping());
			}
			else // regression
			{
				baseprediction = AttributeFactory.createAttribute("base_prediction_" + modelNames[i], Ontology.NUMERICAL);
			}
			table.addAttribute(baseprediction);
			basePredictions[i] = baseprediction;
			stackingExampleSet.getAttributes().setSpecialAttribute(baseprediction, "base_prediction_" + modelNames[i]);
			// set predictions (values)
			int numExamples = stackingExampleSet.size();
			for (int e = 0; e < numExamples; e++)
			{
				// Results are matched by position, so each model's output must keep the same size
				// and order as the input.
				stackingExampleSet.getExample(e).setValue(baseprediction, es.getExample(e).getPredictedLabel());
			}
		}
		
		// base models have added results to stacking models, so prediction is performed
		for (Example example : stackingExampleSet)
		{
			if (predictedLabel.isNominal())
			{
				int rejects = 0;

				// count the votes
				Map<String, Double> counter = new HashMap<String, Double>();

				// We have a nominal predicted class (classification problem)
				for (int i = 0; i < maxModels; i++)
				{
					Attribute attribute = basePredictions[i];
					if (!attribute.isNominal())
					{
						// Nominal voting requires every base prediction to be nominal; otherwise a
						// UserError is thrown.
						throw new UserError(null, 103, new Object[] {"nominal voting"});
					}

					double predictedValue = example.getValue(attribute);
					if (Double.isNaN(predictedValue) == true)
					{
						rejects++;
					}
					else
					{
						// increase counter
						String labelValue = attribute.getMapping().mapIndex((int)predictedValue);
						// Votes are counted by label string, because each base model may have its
						// own nominal mapping.
						double labelSum = 0;
						if (counter.get(labelValue) != null)
						{
							labelSum = counter.get(labelValue);
						}
						labelSum++;
						counter.put(labelValue, labelSum);
					} // if rejects
				} // for each model

				// Models with a missing prediction count as rejects. Example: with 5 models and 2
				// missing, a minimum of 3 leaves 3 voters and gives a prediction, while a minimum
				// of 4 gives a missing prediction.
				if ((maxModels - rejects) < minVotingModels_)
				{
					example.setPredictedLabel(Double.NaN);
				}
				else
				{
					// went through all votes for this case, find the class with the most votes
					List<String> bestClass = new ArrayList<String>();
					double best = Double.NEGATIVE_INFINITY;
					// Confidence is votes divided by non-missing voters, so 3 of 4 voters for a
					// label gives 0.75, and labels with no votes get 0. Only labels in the first
					// model's mapping are scored.
					for (String labelValue : predictedLabel.getMapping().getValues())
					{
						Double sumObject = counter.get(labelValue);
						if (sumObject == null)
						{
							example.setConfidence(labelValue, 0);
						}
						else
						{
							// set confidence
							example.setConfidence(labelValue, sumObject / (maxModels - rejects));
							
							// found a better/new attribute?
							if (sumObject > best)
							{
								best = sumObject;
								if (bestClass.isEmpty() == true)
								{
									bestClass.add(labelValue);
								}
								else
								{
									bestClass.clear();
									bestClass.add(labelValue);
								}
							}
							else if (sumObject == best)
							{
								bestClass.add(labelValue);
							}
						}
					}

					// check whether only one class was found
					if (bestClass.size() == 1)
					{
						// A single top label becomes the prediction; a tie for the most votes
						// leaves it missing.
						example.setPredictedLabel(predictedLabel.getMapping().mapString(bestClass.get(0)));
					}
					else
					{
						example.setPredictedLabel(Double.NaN);
					}
				}
			}
			else
			{ // ! nominal values
				double average = 0;
				int rejects = 0;
				// average the predictions of the base models
				for (int i = 0; i < maxModels; i++)
				{
					Attribute attribute = basePredictions[i];
					double predictedValue = example.getValue(attribute);
					if (Double.isNaN(predictedValue) == true)
					{
						rejects++;
					}
					else
					{
						average += predictedValue;
					}
				}

				if ((maxModels - rejects) < minVotingModels_)
				{
					example.setPredictedLabel(Double.NaN);
				}
				else
				{
					// Averages only non-missing predictions, so 2.0, 4.0 and a missing value give
					// 3.0. With a minimum of 0 and all predictions missing, this is 0 / 0, which
					// is NaN.
					average = average / (maxModels - rejects);
					example.setPredictedLabel(average);
				}
			}
		}

		return stackingExampleSet;
	}

	/**
	 * Returns a readable description of the model
	 */
	@Override
        public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		if (models_ != null)
		{
			HeaderExampleSet header = this.getTrainingHeader();
			Attribute label = header.getAttributes().getLabel();

			buffer.append("Minimum number of voting models: " + minVotingModels_ + Tools.getLineSeparator());

			// The label type of the training header decides whether the description says majority
			// or average.
			if (label.isNominal())
			{
				buffer.append("Using the majority of the following " + models_.size() + " models for prediction:" + Tools.getLineSeparator());
			}
			else
			{
				buffer.append("Using the average of the following " + models_.size() + " models for prediction:" + Tools.getLineSeparator());
			}

			int i = 1;
			for (PredictionModel model : models_)
			{
				buffer.append("Model " + i + ":" + Tools.getLineSeparator());

				buffer.append(model.toString() + Tools.getLineSeparator());
				i++;
			}

			buffer.append(Tools.getLineSeparator());
		}

		return buffer.toString();
	}

	public int getMinVotingModels()
	{
		return minVotingModels_;
	}
	public void setMinVotingModels(int minVotingModels)
	{
		minVotingModels_ = minVotingModels;
	}

}
