/*
 * Operator that unpacks the preprocessing model held inside a PaDELModel. The result of
 * getPreprocessingModel goes to the "modelp" port, while the PaDELModel itself is forwarded on
 * "model", letting a process reuse the preprocessing step apart from the wrapper.
 */
package padel.operator.tools;

import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;

import padel.operator.learner.meta.PaDELModel;

/**
 * Extracts PreprocessingModel for {@link PaDELModel}.
 * 
 */
public class PaDELExtractPreprocessingModel extends Operator {
	private final InputPort modelInput = getInputPorts().createPort("model", PaDELModel.class);
	private final OutputPort preprocessModelOutput = getOutputPorts().createPort("modelp");
	private final OutputPort modelOutput = getOutputPorts().createPort("model");

	public PaDELExtractPreprocessingModel(OperatorDescription description) {
		super(description);
		getTransformer().addPassThroughRule(modelInput, modelOutput);
	}

	@Override
	public void doWork() throws OperatorException {
		PaDELModel model = modelInput.getData();
		// Both outputs are delivered from the one input object, and the wrapper leaving on "model"
		// is not changed here.
		preprocessModelOutput.deliver(model.getPreprocessingModel());
		modelOutput.deliver(model);
	}
}
