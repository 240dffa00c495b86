package padel.tools;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.Operator;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The centre of an example set: the mean or the median of each regular attribute, in attribute
 * order.
 */
public class PaDELCentroid {

	/**
	 * Parameter key whose selected index is passed to the constructor as the centroid type.
	 */
	public static final String PARAMETER_CENTROID_TYPE = "centroid_type";

	/**
	 * Positions are the centroid types passed to the constructor.
	 */
	public static final String[] centroidTypes = { "mean", "median" };

	private final double[] centroid;

	/**
	 * centroidType 0 gives the mean and any other value gives the median. For {2, 5, 9} the median
	 * is 5. For {1, 3, 4, 8} it is (3 + 4) / 2 = 3.5, and the mean is 4.
	 */
	public PaDELCentroid(ExampleSet exampleSet, int centroidType) {
		centroid = new double[exampleSet.getAttributes().size()];
		int a = 0;
		for (Attribute attribute : exampleSet.getAttributes()) {
			// Values are copied into a new array for each attribute, so sorting for the median
			// never reorders the example set.
			double[] values = new double[exampleSet.size()];
			int e = 0;
			for (Example example : exampleSet) {
				values[e++] = example.getValue(attribute);
			}
			if (centroidType == 0) {
				double sum = 0.0;
				for (double value : values) {
					sum += value;
				}
				centroid[a++] = sum / values.length;
			} else {
				// For an even count the median is the mean of the two middle values.
				Arrays.sort(values);
				int middle = values.length / 2;
				centroid[a++] = values.length % 2 == 1 ? values[middle] : (values[middle - 1] + values[middle]) / 2.0;
			}
		}
	}

	/**
	 * The internal array is returned, so writes by the caller change this centroid.
	 */
	public double[] getCentroid() {
		return centroid;
	}

	public static Collection<ParameterType> getParameterTypes(Operator operator) {
		List<ParameterType> types = new ArrayList<ParameterType>();
		// Default index 0 selects "mean".
		ParameterType type = new ParameterTypeCategory(PARAMETER_CENTROID_TYPE, "The centroid of the training set: the mean or the median of each attribute.", centroidTypes, 0);
		type.setExpert(false);
		types.add(type);
		return types;
	}
}
