package padel.operator.preprocessing.normalization;

import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.metadata.AttributeMetaData;
import com.rapidminer.operator.ports.metadata.ExampleSetMetaData;
import com.rapidminer.operator.ports.metadata.ExampleSetPrecondition;
import com.rapidminer.operator.ports.metadata.SetRelation;
import com.rapidminer.operator.preprocessing.PreprocessingModel;
import com.rapidminer.operator.preprocessing.PreprocessingOperator;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeDouble;
import com.rapidminer.parameter.UndefinedParameterError;
import com.rapidminer.tools.Ontology;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Operator that scales each row by its n-norm. Every numerical value is divided by the n-th root
 * of the sum of the n-th powers of that row's absolute values, then multiplied by the constant.
 */
public class PaDELRowNormalization extends PreprocessingOperator {

	public static final String POWER_N = "N";
	public static final String CONSTANT = "constant";

	public PaDELRowNormalization(OperatorDescription description) {
		super(description);

		getExampleSetInputPort().addPrecondition(
				new ExampleSetPrecondition(getExampleSetInputPort(), Ontology.NUMERICAL, (String[]) null));
	}

	/**
	 * Rescaled numerical regular attributes become real-valued with unknown mean and value set;
	 * special attributes pass through unchanged.
	 */
	protected Collection<AttributeMetaData> modifyAttributeMetaData(
			ExampleSetMetaData emd, AttributeMetaData amd)
					throws UndefinedParameterError {
		if (!amd.isSpecial()) {
			if (amd.isNumerical()) {
				amd.setType(Ontology.REAL);
				amd.getMean().setUnkown();
				amd.setValueSetRelation(SetRelation.UNKNOWN);
			}
		}
		return Collections.singleton(amd);
	}

	@Override
	public PreprocessingModel createPreprocessingModel(ExampleSet exampleSet)
			throws OperatorException {

		exampleSet.recalculateAllAttributeStatistics();

		// Nothing is learned from the data; the model keeps only n and the constant and works on
		// each row when applied.
		return new PaDELRowNormalizationModel(exampleSet,getParameterAsDouble(POWER_N),getParameterAsDouble(CONSTANT));
	}

	@Override
	public Class<? extends PreprocessingModel> getPreprocessingModelClass() {
		return PaDELRowNormalizationModel.class;
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		// n = 1 gives the sum of the absolute values, and n = 2 the Euclidean length. The range
		// admits 0, where 1/power_n in the model becomes infinite.
		ParameterType type = new ParameterTypeDouble(
				POWER_N,
				"n (1 for integral normalization, 2 for vector length normalization).",
				0.0d, Double.POSITIVE_INFINITY, 1.0d);
		types.add(type);

		type = new ParameterTypeDouble(
				CONSTANT,
				"Constant to multiply each normalized attribute.",
				0.0d, Double.POSITIVE_INFINITY, 1.0d);
		types.add(type);		
		
		return types;
	}

	@Override
	protected int[] getFilterValueTypes() {
		return new int[] { Ontology.NUMERICAL };
	}

	@Override
	public boolean isSupportingView() {
		return false;
	}

}
