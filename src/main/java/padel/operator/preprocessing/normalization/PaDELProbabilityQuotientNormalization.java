/*
 * Fits a two-stage row normalization for numerical attributes. createPreprocessingModel first
 * rescales every example in place so its numerical values sum to the constant. It then takes one
 * reference per numerical attribute: the median or mean of the rescaled values, over all examples
 * or only those whose label equals reference_label. The references, constant and quotient center
 * go to PaDELProbabilityQuotientNormalizationModel, which repeats the rescaling on new data and
 * divides each row by a center of its value-to-reference quotients.
 */
package padel.operator.preprocessing.normalization;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Example;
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
import com.rapidminer.parameter.ParameterTypeCategory;
import com.rapidminer.parameter.ParameterTypeDouble;
import com.rapidminer.parameter.ParameterTypeString;
import com.rapidminer.parameter.ParameterTypeStringCategory;
import com.rapidminer.parameter.UndefinedParameterError;
import com.rapidminer.parameter.conditions.EqualStringCondition;
import com.rapidminer.tools.Ontology;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PaDELProbabilityQuotientNormalization extends PreprocessingOperator{

	public static final String CONSTANT = "constant";
	public static final String REFERENCE_SOURCE = "reference_source";
	public static final String REFERENCE_LABEL = "reference_label";
	public static final String REFERENCE_CENTER = "reference_center";
	public static final String QUOTIENT_CENTER = "quotient_center";

	public static final String[] referenceSourceStrings = new String[]{"all","label_filter"};
	public static final String[] centerStrings = new String[]{"median","mean"};
	
    public PaDELProbabilityQuotientNormalization(OperatorDescription description) {
        super(description);
        
        // The precondition ties the input port to numerical attributes, so metadata checks flag
        // other input before execution.
        getExampleSetInputPort().addPrecondition(new ExampleSetPrecondition(getExampleSetInputPort(), Ontology.NUMERICAL, (String[]) null));

    }
    
    /**
     * Regular numerical attributes become REAL with unknown mean and value set, because each value
     * is scaled by factors that depend on its row; special and non-numerical attributes pass
     * through unchanged.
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
        // With constant 100, a row whose numerical values are 1 and 3 sums to 4 and becomes 25 and
        // 75.
        double constant = getParameterAsDouble(CONSTANT);
        
        // integral normalization
        for (Example example: exampleSet)
        {
        	// get the sum of the numerical values
        	double denominator = 0.0;
        	for (Attribute attribute: exampleSet.getAttributes())
        	{
                if (attribute.isNumerical()) denominator = denominator + example.getValue(attribute);
        	}
        	
        	// normalize each attribute
        	for (Attribute attribute: exampleSet.getAttributes())
        	{
                // Values are overwritten in the input set, so the references below come from the
                // rescaled data. A row that sums to zero gives infinite or NaN values under double
                // division.
                if (attribute.isNumerical())
                	example.setValue(attribute, example.getValue(attribute)/denominator*constant);
        	}
        }
        
        // get size of attributes
        int maxAttributes = 0;
        for (Attribute attribute: exampleSet.getAttributes())
        {
            if(attribute.isNumerical()) maxAttributes++;
        }
        
        // One slot per numerical attribute. Both branches fill it with a counter that advances
        // only on numerical attributes, so slot order follows attribute iteration order, which the
        // model relies on when it indexes references.
        double[] references = new double[maxAttributes];
        
        // get size of examples
        int maxExamples = exampleSet.size();
        
        // set reference for each attribute
        if (getParameterAsString(REFERENCE_SOURCE).equals(referenceSourceStrings[0]))	// using all samples
        {
        	int a = 0;
            for (Attribute attribute: exampleSet.getAttributes())
            {
                if (attribute.isNumerical())
                {
                	double[] values = new double[maxExamples];
                	int e = 0;
                	for (Example example: exampleSet)
                	{	values[e++] = example.getValue(attribute); }
                	
                	Arrays.sort(values);
                	
                	// Index 0 of centerStrings is median; any other index takes the mean.
                	if (getParameterAsInt(REFERENCE_CENTER) == 0)
                	{references[a++] = Median(values);}
                	else
                	{references[a++] = Mean(values);}
                	
              	}
            }                	
            
        }
        else	// select the samples from given label
        {
        	String refLabel = getParameterAsString(REFERENCE_LABEL); 
        	int a = 0;
        	
        	// The filter checks the label of every example, so this branch needs the set to have a
        	// label attribute.
        	Attribute label = exampleSet.getAttributes().getLabel();
        	
            for (Attribute attribute: exampleSet.getAttributes())
            {
                if (attribute.isNumerical())
                {	
                	ArrayList<Double> tempValues = new ArrayList<Double>();
                	
                	for (Example example: exampleSet)
                	{
                	// Nominal labels match by their text. Numeric labels are compared with
                	// reference_label parsed as a double, which throws NumberFormatException for
                	// non-numeric text and matches only on exact equality.
                	if (label.isNominal())
                	{
	                	if (example.getNominalValue(label).equals(refLabel))
	                	{
	                		tempValues.add(example.getValue(attribute));
	                	}
                	}
                	else
                	{
                		if (example.getNumericalValue(label) == Double.valueOf(refLabel))
	                	{
	                		tempValues.add(example.getValue(attribute));
	                	}
                	}
                	}
                	
                	// convert arraylist to double
                	double[] values = new double[tempValues.size()];
                	// If no example matched, values is empty: Median then throws
                	// ArrayIndexOutOfBoundsException and Mean returns NaN from 0/0.
                	for (int v = 0 ; v < tempValues.size(); v++)
                	{values[v] = tempValues.get(v);}
                	
                	// sorting
                	Arrays.sort(values);
                	
                	if (getParameterAsInt(REFERENCE_CENTER) == 0)
                	{references[a++] = Median(values);}
                	else
                	{references[a++] = Mean(values);}
                }
            }                   	
        	
        }
        return new PaDELProbabilityQuotientNormalizationModel(exampleSet, constant, references, getParameterAsInt(QUOTIENT_CENTER));
    }
    
    @Override
    public Class<? extends PreprocessingModel> getPreprocessingModelClass() {
        return PaDELProbabilityQuotientNormalizationModel.class;
    }
    
    @Override
    public List<ParameterType> getParameterTypes() {
        List<ParameterType> types = super.getParameterTypes();
        // The constant is zero or more, default 100; zero turns every row with a nonzero sum into
        // zeros.
        ParameterType type = new ParameterTypeDouble(
        		CONSTANT,
                "Constant for integral normalization.",
                0.0d, Double.POSITIVE_INFINITY, 100.0d);
        type.setExpert(false);
        types.add(type);
        
        type = new ParameterTypeStringCategory(
        		REFERENCE_SOURCE,
                "Examples to use to calculate reference.",
                referenceSourceStrings,referenceSourceStrings[0]);
        type.setExpert(false);
        types.add(type);
        
        type = new ParameterTypeString(
        		REFERENCE_LABEL,
                "Label of examples to use to calculate reference (used only if reference_source is set to label_filter).",
                true);
        // reference_label is registered as dependent on reference_source being label_filter; it is
        // read as text and parsed only for numeric labels.
        type.registerDependencyCondition(new EqualStringCondition(this, REFERENCE_SOURCE, true, new String[] {referenceSourceStrings[1]}));
        type.setExpert(false);
        types.add(type);
        
        // Both center choices are stored as indices, 0 for median and 1 for mean, matching the
        // checks here and in the model.
        type = new ParameterTypeCategory(
        		REFERENCE_CENTER,
                "Measure to find the reference.",
                centerStrings, 0);
        type.setExpert(true);
        types.add(type);
        
        type = new ParameterTypeCategory(
        		QUOTIENT_CENTER,
                "Measure to find the center of quotient.",
                centerStrings, 0);
        type.setExpert(true);
        types.add(type);
        
        return types;
    }

    @Override
    protected int[] getFilterValueTypes() {
        return new int[] {Ontology.NUMERICAL};
    }

    @Override
    public boolean isSupportingView() {
        // Results are written into the data rather than offered as a view; the model's
        // getTargetAttributes throws.
        return false;
    }
    
    /**
     * Expects m sorted ascending. Odd length returns the middle element, e.g. [1, 5, 9] gives 5;
     * even length averages the two middle ones, e.g. [1, 2, 3, 4] gives (2 + 3) / 2 = 2.5.
     */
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
    
    /**
     * The order of m does not matter; an empty array gives 0/0, which is NaN.
     */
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
