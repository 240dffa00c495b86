package padel.operator.tools;

import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeString;

import java.util.List;

import padel.operator.learner.meta.PaDELClassificationModel;

/**
 * Sets {@link PaDELClassificationModel#getModelName}.
 * 
 */
public class PaDELSetModelName extends Operator {

	/**
	 * This accepts only PaDELClassificationModel, narrower than the PaDELModel or PaDELMetaModel
	 * ports of the other operators here.
	 */
	private final InputPort modelInput = getInputPorts().createPort("model", PaDELClassificationModel.class);
	private final OutputPort modelOutput = getOutputPorts().createPort("model");
	
	public static final String PARAMETER_MODEL_NAME = "model_name";

	public PaDELSetModelName(OperatorDescription description) {
		super(description);
	}

	@Override
	public void doWork() throws OperatorException {
		
		PaDELClassificationModel model = (PaDELClassificationModel) modelInput.getData();
		// The name is written onto the incoming model object itself, and that same object is
		// delivered afterwards.
		model.setModelName(getParameterAsString(PARAMETER_MODEL_NAME));
		modelOutput.deliver(model);
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
	
		// The parameter is shown to non-expert users because the model name is the operator's only
		// setting.
		ParameterType type = new ParameterTypeString(PARAMETER_MODEL_NAME, "Model name");
		type.setExpert(false);
		types.add(type);
		return types;
	}
}
