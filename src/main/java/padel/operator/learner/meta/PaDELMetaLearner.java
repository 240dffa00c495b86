/*
 * Trains an inner learner through its subprocess and packages the result as a PaDELMetaModel. The
 * constructor opens an optional outer port for a preprocessing model, an inner sink for a
 * threshold and an extendable set of inner sinks for applicability-domain models. learn records
 * the example set's attribute names, runs the subprocess, and then collects whatever those ports
 * hold. As a result, the threshold and the AD models come from that subprocess run.
 */
package padel.operator.learner.meta;

import com.rapidminer.example.AttributeWeights;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.Model;
import com.rapidminer.operator.OperatorCapability;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ValueDouble;
import com.rapidminer.operator.ValueString;
import com.rapidminer.operator.learner.meta.AbstractMetaLearner;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.InputPortExtender;
import com.rapidminer.operator.ports.metadata.ExampleSetMetaData;
import com.rapidminer.operator.ports.metadata.MetaData;
import com.rapidminer.operator.ports.metadata.ModelMetaData;
import com.rapidminer.operator.ports.metadata.SimplePrecondition;
import com.rapidminer.operator.postprocessing.Threshold;
import com.rapidminer.operator.preprocessing.PreprocessingModel;

import java.util.List;

import padel.operator.visualization.PaDELAbstractApplicabilityDomainModel;

public class PaDELMetaLearner extends AbstractMetaLearner {

	private final InputPort preprocessingInput = getInputPorts().createPort("preprocessing models");
	private final InputPort innerThresholdSink = getSubprocess(0).getInnerSinks().createPort("threshold");
	private final InputPortExtender ADModelExtender = new InputPortExtender("ad",
			getSubprocess(0).getInnerSinks(), new ModelMetaData(PaDELAbstractApplicabilityDomainModel.class, new ExampleSetMetaData()), false);

	private Threshold threshold_;
	private StringBuffer attributes_;

	public PaDELMetaLearner(OperatorDescription description) {
		super(description);

		// The extender must be started for its ad ports to be created.
		ADModelExtender.start();
		preprocessingInput.addPrecondition(new SimplePrecondition(preprocessingInput,new MetaData(PreprocessingModel.class), false));
		innerThresholdSink.addPrecondition(new SimplePrecondition(innerThresholdSink, new MetaData(Threshold.class), false));

		// These loggable values report the state left by the last learn call, and before any run
		// they give an empty string or NaN.
		addValue(new ValueString("attributes", "Attributes used in model.", false) {
			public String getStringValue() {
				if (attributes_ != null) {
					return attributes_.toString();
				}
				return "";
			};
		});
		addValue(new ValueDouble("threshold", "Threshold for crisp classifying based on user defined costs.", false) {
			public double getDoubleValue() {
				if (threshold_ != null) {
					return threshold_.getThreshold();
				}
				return Double.NaN;
			};
		});
	}

	@Override
	public Model learn(ExampleSet exampleSet) throws OperatorException {
		AttributeWeights attributeWeights = new AttributeWeights(exampleSet);

		boolean first = true;

		// Rebuilt on every learn call as names joined by |, for example a|b|c.
		attributes_ = new StringBuffer();
		for (String attributeName : attributeWeights.getAttributeNames()) {
			if (first) {
				first = false;
			} else {
				attributes_.append("|");
			}

			attributes_.append(attributeName);
		}

		Model model = applyInnerLearner(exampleSet);
		PreprocessingModel preprocessing = preprocessingInput.getDataOrNull();

		// Read only after applyInnerLearner, because the inner sinks hold data only once the
		// subprocess has run. An unconnected threshold gives null, which turns off crisp
		// thresholding in the model.
		threshold_ = innerThresholdSink.getDataOrNull();
		
		List<PaDELAbstractApplicabilityDomainModel> ADModels = ADModelExtender.getData(true);

		return new PaDELMetaModel(exampleSet, model, preprocessing, threshold_, ADModels);
	}

	@Override
	public boolean supportsCapability(OperatorCapability capability) {
		// Claims every capability, so no capability check rejects input for this operator.
		return true;
	}

}
