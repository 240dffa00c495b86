/*
 * Prunes an ensemble by stacking: each model in the input collection is applied in turn to the
 * testing set, and its predicted label becomes a regular attribute of a stacking set that keeps
 * only the special attributes. The inner subprocess receives that set and must return attribute
 * weights. Models whose prediction column gets a weight above zero are kept, in the order the
 * weights report their names. The prediction columns are then taken out of the shared example
 * table before the pruned collection is delivered.
 */
package padel.operator.postprocessing;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.AttributeWeights;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.IOObjectCollection;
import com.rapidminer.operator.OperatorChain;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.learner.PredictionModel;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;
import com.rapidminer.operator.ports.metadata.AttributeMetaData;
import com.rapidminer.operator.ports.metadata.CollectionMetaData;
import com.rapidminer.operator.ports.metadata.ExampleSetMetaData;
import com.rapidminer.operator.ports.metadata.ExampleSetPassThroughRule;
import com.rapidminer.operator.ports.metadata.GenerateNewMDRule;
import com.rapidminer.operator.ports.metadata.MetaData;
import com.rapidminer.operator.ports.metadata.PredictionModelMetaData;
import com.rapidminer.operator.ports.metadata.SetRelation;
import com.rapidminer.operator.ports.metadata.SubprocessTransformRule;
import com.rapidminer.parameter.UndefinedParameterError;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PaDELOptimizeClassifierEnsemble extends OperatorChain {

	private final InputPort modelsInput = getInputPorts().createPort("models", IOObjectCollection.class);
	private final InputPort exampleSetInput = getInputPorts().createPort("testing set", ExampleSet.class);
	/**
	 * The port gets its meta data from the rule added in the constructor and its data only at the
	 * end of doWork.
	 */
	private final OutputPort modelsOutput = getOutputPorts().createPort("models");

	/**
	 * The stacking set built in doWork is delivered here, so the inner operators see one regular
	 * attribute per model.
	 */
	private final OutputPort innerExampleSource = getSubprocess(0).getInnerSources().createPort("training set");
	/**
	 * The inner process must connect an AttributeWeights object here; doWork reads it right after
	 * the subprocess runs.
	 */
	private final InputPort innerWeightsSink = getSubprocess(0).getInnerSinks().createPort("weights", AttributeWeights.class);

	public PaDELOptimizeClassifierEnsemble(OperatorDescription description) {
		super(description, "Optimize Classifier Ensemble");
		// Whatever arrives as a collection, the output is described as a collection of prediction
		// models with empty example set meta data.
		getTransformer().addRule(new GenerateNewMDRule(modelsOutput, new CollectionMetaData(new PredictionModelMetaData(PredictionModel.class, new ExampleSetMetaData()))){
			@Override
			public MetaData modifyMetaData(MetaData unmodifiedMetaData) {
				if(unmodifiedMetaData instanceof CollectionMetaData)
					return new CollectionMetaData(new PredictionModelMetaData(PredictionModel.class, new ExampleSetMetaData()));
				else
					return super.modifyMetaData(unmodifiedMetaData);

			}
		});
		// Design-time picture of the inner training set, matching what doWork builds: no regular
		// attributes, plus a copy of the label standing for the prediction columns.
		getTransformer().addRule(new ExampleSetPassThroughRule(exampleSetInput, innerExampleSource, SetRelation.EQUAL) {
			@Override
			public ExampleSetMetaData modifyExampleSet(ExampleSetMetaData metaData) throws UndefinedParameterError {
				metaData.clearRegular();
				AttributeMetaData basePrediction = metaData.getLabelMetaData().copy();
				// The model count is unknown before running, so one column named like the first
				// prediction stands for all of them.
				basePrediction.setName("base_prediction0");
				// An empty role makes the copy a regular attribute, as the real prediction columns
				// are.
				basePrediction.setRole("");
				metaData.addAttribute(basePrediction);
				// Marks that there may be more attributes than listed, since the number of models
				// decides the real count.
				metaData.attributesAreSuperset();
				return metaData;
			}
		});
		getTransformer().addRule(new SubprocessTransformRule(getSubprocess(0)));
	}

	@Override
	public void doWork() throws OperatorException {
		IOObjectCollection<PredictionModel> models = modelsInput.getData();
		List<PredictionModel> modelsList = models.getObjects();
		ExampleSet exampleSet = exampleSetInput.getData();
		// Drops any earlier prediction so that each model's output is the only predicted label
		// when it is read below.
		PredictionModel.removePredictedLabel(exampleSet, true, true);
		// The clone keeps the label and other special attributes; clearing its regular list leaves
		// only those plus the prediction columns added in the loop.
		ExampleSet stackingExampleSet = (ExampleSet) exampleSet.clone();
		stackingExampleSet.getAttributes().clearRegular();
		List<Attribute> tempPredictions = new LinkedList<Attribute>();
		int i = 0;
		// Each model's prediction becomes a regular attribute named after the model's index
		for(PredictionModel model : modelsList) {
			exampleSet = model.apply(exampleSet);
			Attribute basePrediction = exampleSet.getAttributes().getPredictedLabel();
			basePrediction.setName("base_prediction"+i);
			// With false the prediction column stays in the example table, so the stacking set can
			// still read its values after the role is removed from this set.
			PredictionModel.removePredictedLabel(exampleSet, false, true);
			stackingExampleSet.getAttributes().addRegular(basePrediction);
			tempPredictions.add(basePrediction);
			i++;
		} 
		innerExampleSource.deliver(stackingExampleSet);
		getSubprocess(0).execute();
		// Only the weights are taken from the inner process; any other inner output is ignored.
		AttributeWeights weights = innerWeightsSink.getData();
		Set<String> selectedModelsName = weights.getAttributeNames();
		ArrayList<PredictionModel> newModelsList = new ArrayList<PredictionModel>();
		int index;
		// Keep the models whose prediction attribute received a positive weight
		for(String model : selectedModelsName) {
			if(weights.getWeight(model) > 0) {
				// The number after the prefix is the model's position in the input list, e.g.
				// "base_prediction3" gives index 3 and so modelsList.get(3).
				index = Integer.parseInt(model.replaceFirst("base_prediction", ""));
				newModelsList.add(modelsList.get(index));
			}
		}
		// Removing the columns from the example table as well undoes what the loop added, leaving
		// the testing set's table without the prediction columns.
		for(Attribute tempPrediction : tempPredictions) {
			stackingExampleSet.getAttributes().remove(tempPrediction);
			stackingExampleSet.getExampleTable().removeAttribute(tempPrediction);
		}
		modelsOutput.deliver(new IOObjectCollection<PredictionModel>(newModelsList));
	}

}
