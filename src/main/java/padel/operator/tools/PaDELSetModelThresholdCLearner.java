/*
 * Operator that assigns per-class decision thresholds to a PaDELClassificationModel. Every class
 * named by getClassNames first gets the "default_thresholds" value, then rows of the
 * "user_defined_thresholds" list override the entries whose class name matches exactly. A text
 * summary of the final value for each class is built alongside and passed with the threshold array
 * to setThresholds, after which the same model is delivered.
 */
package padel.operator.tools;

import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeDouble;
import com.rapidminer.parameter.ParameterTypeList;
import com.rapidminer.parameter.ParameterTypeString;
import com.rapidminer.tools.Tools;

import java.util.Iterator;
import java.util.List;

import padel.operator.learner.meta.PaDELClassificationModel;

/**
 * Sets threshold for {@link PaDELClassificationModel}.
 * 
 */
public class PaDELSetModelThresholdCLearner extends Operator {

	private final InputPort modelInput = getInputPorts().createPort("model", PaDELClassificationModel.class);
	private final OutputPort modelOutput = getOutputPorts().createPort("model");

	public static final String PARAMETER_DEFAULT_THRESHOLDS = "default_thresholds";
	public static final String PARAMETER_USER_THRESHOLDS = "user_defined_thresholds";

	public PaDELSetModelThresholdCLearner(OperatorDescription description) {
		super(description);
	}

	@Override
	public void doWork() throws OperatorException {
		PaDELClassificationModel model = modelInput.getData();

		String[] classNames = model.getClassNames();
		// The array is index-aligned with classNames, so thresholds[i] belongs to classNames[i].
		double[] thresholds = new double[classNames.length];

		double defaultThreshold = getParameterAsDouble(PARAMETER_DEFAULT_THRESHOLDS);
		for (int i = 0, n = classNames.length; i < n; i++)
			thresholds[i] = defaultThreshold;

		// Each list entry is a two-element array of class name and threshold text. With classes
		// {A, B}, default 0.5 and a row (B, 0.7), the result is {0.5, 0.7}.
		Iterator<String[]> pairIterator = getParameterList(PARAMETER_USER_THRESHOLDS).iterator();

		while (pairIterator.hasNext()) {
			String[] classThresholdPair = pairIterator.next();
			String className = classThresholdPair[0];
			// Double.valueOf throws NumberFormatException for text that is not a number, since the
			// threshold column is a free string parameter.
			double threshold = Double.valueOf(classThresholdPair[1]);

			// A name that matches no class is ignored. If a class appears in several rows, the
			// later row wins, because each row overwrites.
			for (int i = 0, n = classNames.length; i < n; i++)
				if (className.equals(classNames[i])) {
					thresholds[i] = threshold;
					break;
				}
		}

		// generate statistics
		StringBuffer thresholdStatistics = new StringBuffer();
		thresholdStatistics.append("Thresholds (user-defined, not validated):");
		thresholdStatistics.append(Tools.getLineSeparator());
		for (int i = 0, n = classNames.length; i < n; i++) {
			thresholdStatistics.append(classNames[i] + " = " + thresholds[i]);
			thresholdStatistics.append(Tools.getLineSeparator());
		}
		thresholdStatistics.append(Tools.getLineSeparator());
		thresholdStatistics.append(Tools.getLineSeparator());

		model.setThresholds(thresholds, thresholdStatistics);
		modelOutput.deliver(model);
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();

		// cutoffs
		ParameterType type = new ParameterTypeDouble(PARAMETER_DEFAULT_THRESHOLDS, "Default thresholds", -Double.MAX_VALUE,
				Double.MAX_VALUE, 0.5);
		type.setExpert(false);
		types.add(type);

		type = new ParameterTypeList(PARAMETER_USER_THRESHOLDS, "User-defined thresholds.", new ParameterTypeString("class_name",
				"Specifies the name of the class"), 
				new ParameterTypeString("threshold", "Threshold for the class."));
		type.setExpert(false);
		types.add(type);

		return types;
	}

}
