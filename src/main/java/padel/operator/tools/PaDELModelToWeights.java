/*
 * Operator that takes a PaDELModel, emits the result of its getAttributeWeights on the "weights"
 * port, and hands the model onward on "model", so the weights can be inspected or reused while the
 * model stays in the process.
 */
package padel.operator.tools;

import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;

import padel.operator.learner.meta.PaDELModel;

/**
 * Extracts attribute weights of {@link PaDELModel}.
 * 
 * 
 */
public class PaDELModelToWeights extends Operator {

	private final InputPort modelInput = getInputPorts().createPort("model", PaDELModel.class);
	private final OutputPort weightsOutput = getOutputPorts().createPort("weights");
	private final OutputPort modelOutput = getOutputPorts().createPort("model");

	public PaDELModelToWeights(OperatorDescription description) {
		super(description);
		getTransformer().addPassThroughRule(modelInput, modelOutput);
	}

	@Override
	public void doWork() throws OperatorException {
		PaDELModel model = modelInput.getData();
		// The weights are read from the model in whatever state it has at this point in the
		// process.
		weightsOutput.deliver(model.getAttributeWeights());
		
		modelOutput.deliver(model);
	}
}
