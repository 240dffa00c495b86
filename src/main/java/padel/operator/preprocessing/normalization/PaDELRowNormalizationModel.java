/*
 * Scales each example's numerical values by the row's n-norm times the constant. Each value is
 * divided by the n-th root of the sum of the n-th powers of the row's absolute values. The sums
 * read the old attributes and the results go to the new ones.
 */
package padel.operator.preprocessing.normalization;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Attributes;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.preprocessing.normalization.AbstractNormalizationModel;

import java.util.HashSet;
import java.util.Set;

public class PaDELRowNormalizationModel extends AbstractNormalizationModel{

	private static final long serialVersionUID = 5623829591693167169L;
	private final double power_n;
	private final double constant;
	private final Set<String> attributeNames;


	public PaDELRowNormalizationModel(ExampleSet exampleSet, double power_n, double constant) {
		super(exampleSet);
		this.power_n = power_n;
		this.constant = constant;

		attributeNames = new HashSet<String>();
		for (Attribute attribute: exampleSet.getAttributes())
		{
			if (attribute.isNumerical())
			{
				attributeNames.add(attribute.getName());
			}
		}

	}

	@Override
	public Attributes getTargetAttributes(ExampleSet viewParent) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	protected void applyOnData(ExampleSet exampleSet, Attribute[] oldAttributes, Attribute[] newAttributes) {
		for (Example example: exampleSet)
		{        	
			// normalization
			// sum the n-th powers of the numerical values' absolute values
			double denominator = 0.0;
			for (int i = 0; i < oldAttributes.length; i++)
			{
				if (oldAttributes[i].isNumerical()) denominator = denominator + Math.pow(Math.abs(example.getValue(oldAttributes[i])),power_n);
			}

			// With power_n 2 and a row [3, 4], the sum is 9 + 16 = 25 and its square root is 5, so
			// the row becomes [0.6, 0.8] times the constant.
			denominator = Math.pow(denominator, 1/power_n);

			// normalize each attribute
			for (int i = 0; i < oldAttributes.length; i++)
			{
				// A zero norm makes this division give infinite or NaN values.
				if (oldAttributes[i].isNumerical())
					example.setValue(newAttributes[i], example.getValue(oldAttributes[i])/denominator*constant);
			}
		}
	}

	@Override
	public double getValue(Attribute attribute, double value) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getName() {
		return "PaDELRowNormalizationModel";
	}

	@Override
	public String toString() {
		return "Power n: " + power_n + ", Constant: " + constant;
	}
}
