/*
 * Applies the fitted normalization to each example and writes the results into the new attributes.
 * Each row is first rescaled so its numerical values sum to the constant. Every rescaled value is
 * then divided by its attribute's reference, and the row is divided by the median or mean of those
 * quotients. references and attributeNames both follow numerical attributes in iteration order, so
 * the data must match the training set's numerical attributes in count and order.
 */
package padel.operator.preprocessing.normalization;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Attributes;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.preprocessing.normalization.AbstractNormalizationModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaDELProbabilityQuotientNormalizationModel extends AbstractNormalizationModel{

	private static final long serialVersionUID = 2364829362634167169L;
	private final double constant;
	private final double[] references;
	private final int quotient_center;
	/**
	 * Names collected in the same numerical order label the references in toString.
	 */
	private final List<String> attributeNames;


    public PaDELProbabilityQuotientNormalizationModel(ExampleSet exampleSet, double constant, double[] references, int quotient_center) {
        super(exampleSet);
        this.constant = constant;
        this.references = references;
        this.quotient_center = quotient_center;
        
        attributeNames = new ArrayList<String>();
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
        	// integral normalization
        	// get the sum of the numerical values
        	double denominator = 0.0;
        	for (int i = 0; i < oldAttributes.length; i++)
        	{
                // The sum reads oldAttributes, so the original values set the scale.
                if (oldAttributes[i].isNumerical()) denominator = denominator + example.getValue(oldAttributes[i]);
        	}
        	
        	// normalize each attribute
        	for (int i = 0; i < oldAttributes.length; i++)
        	{
                if (oldAttributes[i].isNumerical())
                	example.setValue(newAttributes[i], example.getValue(oldAttributes[i])/denominator*constant);
        	}
        	
        	// quotient normalization
        	// calculate the quotient
        	double[] quotients = new double[references.length];
        	int a = 0;
        	for (int i = 0; i < oldAttributes.length; i++)
        	{
                if (oldAttributes[i].isNumerical())
                {quotients[a] = example.getValue(newAttributes[i])/references[a]; a++;}
        	}
        	
        	// calculate the center of quotients
        	Arrays.sort(quotients);
        	double quotient = 0.0;
        	if (quotient_center == 0)
        	{quotient = Median(quotients);}
        	else
        	{quotient = Mean(quotients);}
        	
        	// normalized to quotients
        	for (int i = 0; i < oldAttributes.length; i++)
        	{
                if (oldAttributes[i].isNumerical())
                {
                	// Every value is divided by the same row center, so a center of zero gives
                	// infinite or NaN values.
                	example.setValue(newAttributes[i], example.getValue(newAttributes[i])/quotient);
                	a++;
                }
        	}
        }
    }

    @Override
    public double getValue(Attribute attribute, double value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getName() {
        return "PaDELProbabilityQuotientNormalizationModel";
    }

    @Override
    public String toString() {
    	String representation = "Constant: " + constant + "\n";
    	// quotient_center indexes centerStrings, 0 for median and 1 for mean.
    	representation = representation + "Quotient center: " + PaDELProbabilityQuotientNormalization.centerStrings[quotient_center] + "\n";
    	representation = representation + "References example:\n";
    	
    	for (int i = 0; i < references.length; i++)
    	{
    		representation = representation + attributeNames.get(i) + ": " + references[i] + "\n";
    	}
    	
    	return representation;
    }
    
    
    private double Median(double[] m) 
    {
        int middle = m.length/2;
        if (m.length%2 == 1) 
        {
        	return m[middle];
        }
        else 
        {
        	return (m[middle-1] + m[middle]) / 2.0;
        }
    }
    
    private double Mean(double[] m) 
    {
        double sum = 0.0;
        for (int i = 0; i < m.length; i++) 
        {
        	sum += m[i];
        }
        return sum / m.length;
    }
}
