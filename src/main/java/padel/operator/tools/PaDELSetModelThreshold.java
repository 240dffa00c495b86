/*
 * Operator that stores the Threshold from the "threshold" port into the PaDELMetaModel from the
 * "model" port through setThreshold, then delivers the same model object.
 */
package padel.operator.tools;

import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;
import com.rapidminer.operator.postprocessing.Threshold;

import padel.operator.learner.meta.PaDELMetaModel;

/**
 * Sets threshold for {@link PaDELMetaModel}.
 * 
 */
public class PaDELSetModelThreshold extends Operator {
	
	private final InputPort modelInput = getInputPorts().createPort("model", PaDELMetaModel.class);
	private final InputPort thresholdInput = getInputPorts().createPort("threshold", Threshold.class);
	private final OutputPort modelOutput = getOutputPorts().createPort("model");

	public PaDELSetModelThreshold(OperatorDescription description) {
		super(description);

	}

	@Override
	public void doWork() throws OperatorException {
		PaDELMetaModel model = modelInput.getData();
		Threshold threshold = thresholdInput.getData();
		// The model is changed in place, so the object delivered is the input instance, now
		// carrying the new threshold.
		model.setThreshold(threshold);
		modelOutput.deliver(model);
	}
}
