/*
 * Renames an incoming PaDELModel from the "model_name" parameter and delivers the same model
 * object, with no other changes, on the output port.
 */
package padel.operator.tools;

import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeString;

import java.util.List;

import padel.operator.learner.meta.PaDELModel;

public class PaDELSetModelName extends Operator {

    /**
     * The input port accepts only PaDELModel objects, so doWork can use the received data as a
     * PaDELModel without a check.
     */
    private final InputPort modelInput = getInputPorts().createPort("model", PaDELModel.class);
    private final OutputPort modelOutput = getOutputPorts().createPort("model");

    public static final String PARAMETER_MODEL_NAME = "model_name";

    public PaDELSetModelName(OperatorDescription description) {
        super(description);
    }

    @Override
    public void doWork() throws OperatorException {
        PaDELModel model = modelInput.getData();
        // Changes the name on the received object itself; no copy is made here.
        model.setModelName(getParameterAsString(PARAMETER_MODEL_NAME));
        modelOutput.deliver(model);
    }

    @Override
    public List<ParameterType> getParameterTypes() {
        List<ParameterType> types = super.getParameterTypes();

        ParameterType type = new ParameterTypeString(PARAMETER_MODEL_NAME, "Model name");
        // Marks the parameter as not expert, so it shows in the normal parameter view.
        type.setExpert(false);
        types.add(type);

        return types;
    }
}
