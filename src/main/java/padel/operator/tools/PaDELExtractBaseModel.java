/*
 * Operator that takes a PaDELModel on "model", sends the object returned by getBaseModel out on
 * "modelb", and passes the same PaDELModel on through "model" so later operators can still use it.
 */
package padel.operator.tools;

import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;

import padel.operator.learner.meta.PaDELModel;

/**
 * Extracts {@link PaDELModel#getBaseModel}.
 * 
 */
public class PaDELExtractBaseModel extends Operator {

	private final InputPort modelInput = getInputPorts().createPort("model", PaDELModel.class);
	private final OutputPort baseModelOutput = getOutputPorts().createPort("modelb");
	private final OutputPort modelOutput = getOutputPorts().createPort("model");

	public PaDELExtractBaseModel(OperatorDescription description) {
		super(description);
		getTransformer().addPassThroughRule(modelInput, modelOutput);
	}

	@Override
	public void doWork() throws OperatorException {

		PaDELModel model = modelInput.getData();
		// Both outputs come from the one input object, and this operator does not copy the base
		// model before delivering it.
		baseModelOutput.deliver(model.getBaseModel());
		modelOutput.deliver(model);
	}
}
