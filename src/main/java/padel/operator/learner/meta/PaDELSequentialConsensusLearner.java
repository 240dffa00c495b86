/*
 * Trains a sequential consensus model for two named classes. The training set arrives on the outer
 * port and is passed unchanged to the single subprocess. After the subprocess runs, learn gathers
 * what it left on its sinks: models for a first and a second class group plus an optional general
 * model. It wraps them, with the two class names, in a PaDELSequentialConsensusModel, and the same
 * example set is also passed to the outer output. Metadata rules mirror this flow so the process
 * can be checked before it runs.
 */
package padel.operator.learner.meta;

import com.rapidminer.example.AttributeWeights;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.Model;
import com.rapidminer.operator.OperatorCapability;
import com.rapidminer.operator.OperatorChain;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.UserError;
import com.rapidminer.operator.learner.CapabilityCheck;
import com.rapidminer.operator.learner.Learner;
import com.rapidminer.operator.learner.PredictionModel;
import com.rapidminer.operator.performance.PerformanceVector;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.InputPortExtender;
import com.rapidminer.operator.ports.OutputPort;
import com.rapidminer.operator.ports.metadata.ExampleSetMetaData;
import com.rapidminer.operator.ports.metadata.ExampleSetPassThroughRule;
import com.rapidminer.operator.ports.metadata.GenerateNewMDRule;
import com.rapidminer.operator.ports.metadata.MetaData;
import com.rapidminer.operator.ports.metadata.PredictionModelMetaData;
import com.rapidminer.operator.ports.metadata.SetRelation;
import com.rapidminer.operator.ports.metadata.SimplePrecondition;
import com.rapidminer.operator.ports.metadata.SubprocessTransformRule;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeString;
import com.rapidminer.tools.Tools;

import java.util.List;

/**
 * Operator for PaDEL-ML. This operator runs its subprocess and combines the
 * models of two class-specific groups and an optional general model into a
 * sequential consensus model.
 */
public class PaDELSequentialConsensusLearner extends OperatorChain
		implements Learner {

	/**
	 * Names the class value treated as confidence 0; learn pairs it with the models from the first
	 * group of sinks.
	 */
	public static final String PARAMETER_FIRST_CLASS = "first_class";

	/**
	 * Names the class value treated as confidence 1; learn pairs it with the models from the
	 * second group of sinks.
	 */
	public static final String PARAMETER_SECOND_CLASS = "second_class";

	private final InputPort exampleSetInput = getInputPorts()
			.createPort("training set");

	private final OutputPort modelOutput = getOutputPorts().createPort("model");

	private final OutputPort exampleSetOutput = getOutputPorts().createPort(
			"example set");

	/**
	 * Inner source through which the subprocess receives the training set; the pass-through rule
	 * in the constructor sets its metadata equal to the outer input's.
	 */
	private final OutputPort innerExampleSource = getSubprocess(0)
			.getInnerSources().createPort("training set");

	/**
	 * Sink for the general model; learn reads it with getDataOrNull, so leaving it empty gives a
	 * null general model instead of an error.
	 */
	private final InputPort innerClassGSink = getSubprocess(0).getInnerSinks()
			.createPort("general model");

	/**
	 * Growing set of sinks for the first class group's models; connecting its last port adds a new
	 * empty one, so any number of models can be handed back.
	 */
	private final InputPortExtender innerClass0Extender = new InputPortExtender(
			"cl0 models", getSubprocess(0).getInnerSinks(),
			new PredictionModelMetaData(PredictionModel.class,
					new ExampleSetMetaData()), false);

	/**
	 * Second growing set of sinks, whose models learn pairs with PARAMETER_SECOND_CLASS.
	 */
	private final InputPortExtender innerClass1Extender = new InputPortExtender(
			"c11 models", getSubprocess(0).getInnerSinks(),
			new PredictionModelMetaData(PredictionModel.class,
					new ExampleSetMetaData()), false);

	public PaDELSequentialConsensusLearner(OperatorDescription description) {
		super(description, new String[] { "Sequential Consensus Learner" });
		exampleSetInput.addPrecondition(new SimplePrecondition(exampleSetInput,
				new ExampleSetMetaData(), false));
		// Both extenders must be started so their first port exists and new ports appear as ports
		// get connected.
		innerClass0Extender.start();
		innerClass1Extender.start();
		getTransformer().addRule(
				new GenerateNewMDRule(modelOutput, new PredictionModelMetaData(
						PredictionModel.class,
						(ExampleSetMetaData) exampleSetInput.getMetaData())) {

					// The metadata given to the super constructor is read from the input port
					// while the operator is still being built; this override reads the port's
					// current metadata each time instead, so the model's metadata follows the
					// actual training set.
					@Override
					public MetaData modifyMetaData(MetaData unmodifiedMetaData) {
						if (unmodifiedMetaData instanceof PredictionModelMetaData) {
							return new PredictionModelMetaData(
									PredictionModel.class,
								(ExampleSetMetaData) PaDELSequentialConsensusLearner.this.exampleSetInput
												.getMetaData());
						} else {
							return super.modifyMetaData(unmodifiedMetaData);
						}
					}
				});
		getTransformer().addPassThroughRule(exampleSetInput, exampleSetOutput);
		getTransformer().addRule(
				new ExampleSetPassThroughRule(exampleSetInput,
						innerExampleSource, SetRelation.EQUAL));
		// The precondition is not mandatory, which matches the getDataOrNull read of this sink in
		// learn.
		innerClassGSink
				.addPrecondition(new SimplePrecondition(innerClassGSink,
						new PredictionModelMetaData(PredictionModel.class,
								(ExampleSetMetaData) exampleSetInput
										.getMetaData()), false));
		getTransformer().addRule(
				new SubprocessTransformRule(getSubprocess(0)));
	}

	@Override
	public void doWork() throws OperatorException {
		// Validation comes before anything is sent inward: a set without a label, or with no
		// regular attributes, stops with a user error.
		ExampleSet exampleSet = exampleSetInput.getData();
		if (exampleSet.getAttributes().getLabel() == null)
			throw new UserError(this, 105);
		if (exampleSet.getAttributes().size() == 0)
			throw new UserError(this, 106);
		// The system property is read as a boolean that defaults to true when unset, and it
		// decides whether capability problems only produce warnings.
		CapabilityCheck check = new CapabilityCheck(this, Tools
				.booleanValue(System
						.getProperty("rapidminer.general.capabilities.warn"),
						true));
		check.checkLearnerCapabilities(this, exampleSet);
		// Order matters: the set must be delivered before the subprocess runs, and learn must
		// follow execute because it reads what the subprocess left on the inner sinks.
		innerExampleSource.deliver(exampleSet);
		getSubprocess(0).execute();
		Model model = learn(exampleSet);
		modelOutput.deliver(model);
		exampleSetOutput.deliver(exampleSet);
	}

	/**
	 * Builds the consensus model from the models delivered to the inner sinks.
	 */
	public Model learn(ExampleSet exampleSet) throws OperatorException {
		// All three inputs are read only after the subprocess has run; class0Models go with
		// first_class and class1Models with second_class.
		List<PredictionModel> class0Models = innerClass0Extender
				.getData(true);
		List<PredictionModel> class1Models = innerClass1Extender
				.getData(true);
		PredictionModel classGModel = innerClassGSink
				.getDataOrNull();
		String class0 = getParameterAsString(PARAMETER_FIRST_CLASS);
		String class1 = getParameterAsString(PARAMETER_SECOND_CLASS);
		return new PaDELSequentialConsensusModel(
				exampleSet, class0, class1, class0Models, class1Models, classGModel);
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> list = super.getParameterTypes();
		list.add(new ParameterTypeString(
				PARAMETER_FIRST_CLASS,
				"The class which should be considered as the "
						+ "first one (confidence 0).", false, false));
		list.add(new ParameterTypeString(
				PARAMETER_SECOND_CLASS,
				"The class which should be considered as the "
						+ "second one (confidence 1).", false, false));
		return list;
	}

	/**
	 * Performance estimation is not offered, so getEstimatedPerformance throws a user error if it
	 * is called anyway.
	 */
	public boolean shouldEstimatePerformance() {
		return false;
	}

	public PerformanceVector getEstimatedPerformance()
			throws OperatorException {
		throw new UserError(this, 912, new Object[] { getName(),
				"estimation of performance not supported." });
	}

	/**
	 * Weight calculation is not offered either, and getWeights throws a user error if called.
	 */
	public boolean shouldCalculateWeights() {
		return false;
	}

	public AttributeWeights getWeights(ExampleSet es)
			throws OperatorException {
		throw new UserError(this, 916, new Object[] { getName(),
				"calculation of weights not supported." });
	}

	/**
	 * Every capability is reported as supported, so the capability check in doWork accepts any
	 * capability it asks about.
	 */
	public boolean supportsCapability(OperatorCapability oc) {
		return true;
	}

}
