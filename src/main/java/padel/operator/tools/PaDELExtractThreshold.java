/*
 * Operator that reads a PaDELMetaModel (any subclass fits, since the port is typed to that class),
 * delivers the value returned by getThreshold on the "threshold" port, and forwards the model on
 * "model". PaDELSetModelThreshold performs the reverse step.
 */
package padel.operator.tools;

import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;

import padel.operator.learner.meta.PaDELMetaModel;

/**
 * Extracts threshold associated with {@link PaDELMetaModel} and all of its
 * descendants.
 * 
 * 
 */
public class PaDELExtractThreshold extends Operator {

	private final InputPort modelInput = getInputPorts().createPort("model", PaDELMetaModel.class);
	private final OutputPort thresholdOutput = getOutputPorts().createPort("threshold");
	private final OutputPort modelOutput = getOutputPorts().createPort("model");

	public PaDELExtractThreshold(OperatorDescription description) {
		super(description);
		// Only the model output mirrors the input metadata, because this rule links just those two
		// ports.
		getTransformer().addPassThroughRule(modelInput, modelOutput);
	}

	@Override
	public void doWork() throws OperatorException {
		PaDELMetaModel model = modelInput.getData();
		thresholdOutput.deliver(model.getThreshold());
		modelOutput.deliver(model);
	}

}
