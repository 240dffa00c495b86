/*
 * Operator that reads a PaDELModel, delivers whatever its getPredictionSet returns on the
 * "prediction" port, and forwards the model itself on "model". It is the reading counterpart of
 * PaDELSetPredictionSet, which stores a rebuilt example set into the model.
 */
package padel.operator.tools;

import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;

import padel.operator.learner.meta.PaDELModel;

/**
 * Extracts what was specified as a predicted set for {@link PaDELModel} using
 * the {@link PaDELModel#setPredictionSet(ExampleSet)} method.
 * 
 * 
 */
public class PaDELExtractPredictionSet extends Operator {
	
	private final InputPort modelInput = getInputPorts().createPort("model", PaDELModel.class);
	private final OutputPort predictionOutput = getOutputPorts().createPort("prediction");
	private final OutputPort modelOutput = getOutputPorts().createPort("model");

	public PaDELExtractPredictionSet(OperatorDescription description) {
		super(description);
		// The pass-through rule makes the model output's design-time metadata mirror the input, so
		// the wrapper's type stays visible downstream.
		getTransformer().addPassThroughRule(modelInput, modelOutput);
	}

	@Override
	public void doWork() throws OperatorException {
		PaDELModel model = modelInput.getData();
		predictionOutput.deliver(model.getPredictionSet());
		modelOutput.deliver(model);
	}
}
