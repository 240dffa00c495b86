/*
 * Operator that attaches applicability domain models to a PaDELMetaModel. An extender creates any
 * number of "ad" input ports that collect PaDELAbstractApplicabilityDomainModel objects. doWork
 * gathers them into a list and, depending on the boolean parameter "add to existing", either
 * appends them to the meta model's current ones or replaces them, then delivers the modified
 * model.
 */
package padel.operator.tools;

import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.InputPortExtender;
import com.rapidminer.operator.ports.OutputPort;
import com.rapidminer.operator.ports.metadata.ExampleSetMetaData;
import com.rapidminer.operator.ports.metadata.ModelMetaData;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeBoolean;

import java.util.List;

import padel.operator.learner.meta.PaDELMetaModel;
import padel.operator.visualization.PaDELAbstractApplicabilityDomainModel;

/**
 * Sets applicability domain for the {@link PaDELMetaModel}.
 * 
 */
public class PaDELSetApplicabilityDomain extends Operator {

	private final InputPort modelInput = getInputPorts().createPort("model", PaDELMetaModel.class);
	/**
	 * The extender adds a new "ad" port whenever the last one is connected, its metadata expects
	 * applicability domain models, and the final true makes the first port mandatory.
	 */
	private final InputPortExtender ADModelExtender = new InputPortExtender("ad", getInputPorts(), new ModelMetaData(
			PaDELAbstractApplicabilityDomainModel.class, new ExampleSetMetaData()), true);
	private final OutputPort modelOutput = getOutputPorts().createPort("model");
	
	public static final String ADD_ADMODELS = "add to existing";

	public PaDELSetApplicabilityDomain(OperatorDescription description) {
		super(description);
		ADModelExtender.start();
		getTransformer().addPassThroughRule(modelInput, modelOutput);
	}

	@Override
	public void doWork() throws OperatorException {
		PaDELMetaModel model = modelInput.getData();
		// getData(true) skips empty ports and unfolds collections into single models, so the
		// collection produced by PaDELExtractApplicabilityDomainModels can be fed straight back
		// in.
		List<PaDELAbstractApplicabilityDomainModel> ADModels = ADModelExtender.getData(true);
		if (getParameterAsBoolean(ADD_ADMODELS)) {
			model.addADModels(ADModels);
		} else
			model.setADModels(ADModels);
		modelOutput.deliver(model);
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();


		types.add(new ParameterTypeBoolean(
				ADD_ADMODELS,
				"Add to existing applicability domain models. If unchecked, will replace any existing applicability domain models", false));

		return types;
	}
}
