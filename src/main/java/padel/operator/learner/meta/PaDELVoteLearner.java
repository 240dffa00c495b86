/*
 * Combines every model connected to its input ports into one PaDELVoteModel, together with the
 * minimum number of models that must give a prediction for an example to be accepted. The port
 * extender supplies the models as a list, and doWork builds the vote model from that list and the
 * parameter value. A metadata rule announces a prediction model on the output before the process
 * runs.
 */
package padel.operator.learner.meta;

import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.learner.PredictionModel;
import com.rapidminer.operator.ports.InputPortExtender;
import com.rapidminer.operator.ports.OutputPort;
import com.rapidminer.operator.ports.metadata.CollectionMetaData;
import com.rapidminer.operator.ports.metadata.ExampleSetMetaData;
import com.rapidminer.operator.ports.metadata.GenerateNewMDRule;
import com.rapidminer.operator.ports.metadata.MetaData;
import com.rapidminer.operator.ports.metadata.ModelMetaData;
import com.rapidminer.operator.ports.metadata.PredictionModelMetaData;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeInt;

import java.util.List;

/**
 * Wrapper that combines multiple models for prediction. Confidences are set to
 * the fraction of models predicting that particular example.
 */
public class PaDELVoteLearner extends Operator {
	
	/**
	 * Growing list of model inputs; doWork gathers what arrives on all of them through getData.
	 */
	private final InputPortExtender modelsInput = new InputPortExtender(
			"models", getInputPorts(), new ModelMetaData(
					PredictionModel.class, new ExampleSetMetaData()), true);

	private final OutputPort modelOutput = getOutputPorts().createPort("model");
	
	public static final String PARAMETER_MIN_VOTING_MODELS = "min_number_of_voting_models";

	public PaDELVoteLearner(OperatorDescription description) {
		super(description);
		modelsInput.start();
		getTransformer().addRule(
				new GenerateNewMDRule(modelOutput, new PredictionModelMetaData(
						PredictionModel.class, new ExampleSetMetaData())) {

					@Override
					public MetaData modifyMetaData(MetaData unmodifiedMetaData) {
						// When the incoming metadata describes a collection, plain prediction
						// model metadata is produced for the output; anything else falls back to
						// the default rule.
						if (unmodifiedMetaData instanceof CollectionMetaData) {
							return new PredictionModelMetaData(
									PredictionModel.class, new ExampleSetMetaData());
						} else {
							return super.modifyMetaData(unmodifiedMetaData);
						}
					}
				});
	}

	@Override
	public void doWork() throws OperatorException {
		List<PredictionModel> models = modelsInput.getData(true);
		modelOutput.deliver(new PaDELVoteModel(models, getParameterAsInt(PARAMETER_MIN_VOTING_MODELS)));
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		// Range is 1 to Integer.MAX_VALUE with default 1: with a value of 2 and three models, an
		// example that only one model predicts is rejected, while one that two models predict is
		// kept.
		ParameterType type = new ParameterTypeInt(PARAMETER_MIN_VOTING_MODELS,
				"Minimum number of voting models. If less than this number of models provide a prediction for an example, "
						+ "the example will be rejected.", 1, Integer.MAX_VALUE,
				1);
		// Keeps the parameter among the basic ones rather than marking it as expert.
		type.setExpert(false);
		types.add(type);
		return types;
	}

}
