/*
 * A RapidMiner operator that reads a PaDELMetaModel from the "model" port, wraps whatever
 * getADModel returns in an IOObjectCollection on the "models" port, and delivers the same model
 * object on the "model" port.
 */
package padel.operator.tools;

import com.rapidminer.operator.IOObjectCollection;
import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;

import padel.operator.learner.meta.PaDELMetaModel;

/**
 * Extracts applicability domain model(s) from {@link PaDELMetaModel}.
 * 
 */
public class PaDELExtractApplicabilityDomainModels extends Operator {

	private final InputPort modelInput = getInputPorts().createPort("model", PaDELMetaModel.class);
	private final OutputPort ADModelsOutput = getOutputPorts().createPort("models");
	private final OutputPort modelOutput = getOutputPorts().createPort("model");

	public PaDELExtractApplicabilityDomainModels(OperatorDescription description) {
		super(description);
		// The pass-through rule copies the input port's metadata to the model output, so
		// downstream operators see the meta model's type during design-time checks.
		getTransformer().addPassThroughRule(modelInput, modelOutput);
	}

	@Override
	public void doWork() throws OperatorException {

		PaDELMetaModel model = modelInput.getData();
		ADModelsOutput.deliver(new IOObjectCollection(model.getADModel()));
		modelOutput.deliver(model);
	}
}
