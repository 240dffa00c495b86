/*
 * Thins an ensemble to a set size without an inner process. Each model's predicted label is
 * applied to the testing set and stored as a regular attribute of a stacking set, as in the
 * stacking variant. While more prediction columns remain than ensemble_size allows, it finds the
 * uncertain examples, those most models but not nearly all get right or wrong, and drops the model
 * with the fewest correct predictions on them. The prediction columns are removed from the example
 * table before the remaining models are delivered.
 */
package padel.operator.postprocessing;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Attributes;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.IOObjectCollection;
import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.learner.PredictionModel;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;
import com.rapidminer.operator.ports.metadata.CollectionMetaData;
import com.rapidminer.operator.ports.metadata.ExampleSetMetaData;
import com.rapidminer.operator.ports.metadata.GenerateNewMDRule;
import com.rapidminer.operator.ports.metadata.MetaData;
import com.rapidminer.operator.ports.metadata.PredictionModelMetaData;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeInt;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PaDELOptimizeClassifierEnsembleThinning extends Operator {

	public static final String PARAMETER_ENSEMBLE_SIZE = "ensemble_size";

	private final InputPort modelsInput = getInputPorts().createPort("models", IOObjectCollection.class);
	private final InputPort exampleSetInput = getInputPorts().createPort("testing set", ExampleSet.class);
	private final OutputPort modelsOutput = getOutputPorts().createPort("models");

	public PaDELOptimizeClassifierEnsembleThinning(OperatorDescription description) {
		super(description);
		getTransformer().addRule(new GenerateNewMDRule(modelsOutput, new CollectionMetaData(new PredictionModelMetaData(PredictionModel.class, new ExampleSetMetaData()))){
			@Override
			public MetaData modifyMetaData(MetaData unmodifiedMetaData) {
				if(unmodifiedMetaData instanceof CollectionMetaData)
					return new CollectionMetaData(new PredictionModelMetaData(PredictionModel.class, new ExampleSetMetaData()));
				else
					return super.modifyMetaData(unmodifiedMetaData);

			}
		});
	}

	@Override
	public void doWork() throws OperatorException {
		IOObjectCollection<PredictionModel> models = modelsInput.getData();
		List<PredictionModel> modelsList = models.getObjects();
		// A copy, so models can be removed by position while modelsList keeps the original order
		// for the loop below.
		ArrayList<PredictionModel> newModelsList = new ArrayList<PredictionModel>(modelsList);
		ExampleSet exampleSet = exampleSetInput.getData();
		PredictionModel.removePredictedLabel(exampleSet, true, true);
		ExampleSet stackingExampleSet = (ExampleSet) exampleSet.clone();
		// Leaves only special attributes, so the attribute loops below count prediction columns
		// alone.
		stackingExampleSet.getAttributes().clearRegular();
		List<Attribute> tempPredictions = new LinkedList<Attribute>();
		int i = 0;
		for(PredictionModel model : modelsList) {
			exampleSet = model.apply(exampleSet);
			Attribute basePrediction = exampleSet.getAttributes().getPredictedLabel();
			basePrediction.setName("base_prediction"+i);
			// The prediction column stays in the example table while its role is dropped, so the
			// next model's output becomes the new predicted label.
			PredictionModel.removePredictedLabel(exampleSet, false, true);
			stackingExampleSet.getAttributes().addRegular(basePrediction);
			tempPredictions.add(basePrediction);
			i++;
		}
		Attributes attributes = stackingExampleSet.getAttributes();
		Attribute label = stackingExampleSet.getAttributes().getLabel();
		// The parameter's lower bound of 1 keeps at least one model.
		int ensembleSize = getParameterAsInt(PARAMETER_ENSEMBLE_SIZE);
		// Repeatedly drop the model that is least accurate on the uncertain examples
		while(attributes.size() > ensembleSize){
			// Uncertain examples are those misclassified by between 10% and 90% of the models
			List<Example> uncertain = new ArrayList<Example>();
			for (Example example : stackingExampleSet) {
				int errors = 0;
				for(Attribute attribute : attributes) {
					if(!example.getNominalValue(label).equals(example.getNominalValue(attribute)))
						errors++;
				}
				// With 10 models and 3 errors the proportion is 0.3, so the example counts as
				// uncertain; 1 error gives exactly 0.1, which the strict bound leaves out.
				double errorProportion = errors / (double) attributes.size();
				if(errorProportion > 0.1 && errorProportion < 0.9) {
					uncertain.add(example);
				}
			}

			// Starting at the largest int means the first model always sets a value, so toRemove
			// is set whenever any column remains.
			int lowestAccuracy = Integer.MAX_VALUE;
			int worstModel = 0;
			int curModel = 0;
			Attribute toRemove = null;
			for(Attribute attribute : attributes) {
				int correct = 0;
				for(Example example : uncertain) {
					if(example.getNominalValue(label).equals(example.getNominalValue(attribute)))
						correct++;
				}
				// Strict comparison keeps the earliest model on ties; if no example is uncertain
				// every count is 0 and the first remaining model is removed.
				if(lowestAccuracy > correct) {
					lowestAccuracy = correct;
					worstModel = curModel;
					toRemove = attribute;
				}
				curModel++;
			}
			// curModel counts positions among the remaining columns, which stay in step with
			// newModelsList because both lose the same entry each round.
			newModelsList.remove(worstModel);
			attributes.remove(toRemove);
		}
		
		// Clears every prediction column, including those of kept models, from the shared table
		// once the choice is made.
		for(Attribute tempPrediction : tempPredictions) {
			stackingExampleSet.getAttributes().remove(tempPrediction);
			stackingExampleSet.getExampleTable().removeAttribute(tempPrediction);
		}
		modelsOutput.deliver(new IOObjectCollection<PredictionModel>(newModelsList));
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		// Integer parameter from 1 up to the largest int; when the value is at least the model
		// count the while loop never runs and all models are returned.
		ParameterType type =  new ParameterTypeInt(
				PARAMETER_ENSEMBLE_SIZE,
				"Desired ensemble size.",
				1,
				Integer.MAX_VALUE);
		type.setExpert(false);
		types.add(type);
		return types;
	}

}
