/*
 * Builds a leverage-based applicability domain. The training values form the matrix X, with one
 * row per example and one column per attribute, and (X'X)^-1 is computed once. The threshold h* =
 * leverage × (p + 1) / n is derived from the parameter, the attribute count p and the example
 * count n. Both the inverse and the threshold go to PaDELApplicabilityDomainLeverageModel, which
 * computes each new example's leverage.
 */
package padel.operator.visualization;

import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.metadata.ExampleSetPrecondition;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeDouble;
import com.rapidminer.tools.Ontology;

import java.util.List;

public class PaDELApplicabilityDomainLeverage extends
    PaDELAbstractApplicabilityDomain
{

  private static final long serialVersionUID = 1991918385919195532L;

  public static final String LEVERAGE = "leverage";

  public PaDELApplicabilityDomainLeverage(OperatorDescription description)
  {
    super(description);
    exampleSetInput.addPrecondition(new ExampleSetPrecondition(exampleSetInput,
        Ontology.NUMERICAL, (String[])null));
  }

  public PaDELAbstractApplicabilityDomainModel createApplicabilityDomainModel(
      ExampleSet exampleSet) throws OperatorException
  {

    int maxExamples = exampleSet.size();
    // For example, the default of 3.0 with 4 attributes and 50 examples gives 3 × 5 / 50 = 0.3.
    // doWork in the parent already rejects an empty set, so n is not zero here.
    double threshold = getParameterAsDouble(LEVERAGE)
        * (exampleSet.getAttributes().size() + 1) / maxExamples;

    /*
     * X = Example set; dimensions of X = maxExamples x numFeatures (number of attributes)
     * X' = transpose of X                      
     * Create matrix (X'X)^(-1)   
     */
    DoubleMatrix2D X = DoubleFactory2D.dense.make(maxExamples, exampleSet
        .getAttributes().size());

    for (int e = 0; e < maxExamples; e++)
    {
      Example example = exampleSet.getExample(e);
      int a = 0;
      for (Attribute attribute : exampleSet.getAttributes())
      {
        X.setQuick(e, a++, example.getValue(attribute));
      }
    }

    // computes multiplication X'X
    DoubleMatrix2D temp = X.zMult(X, null, 1.0d, 0.0d, true, false);

    // computes inverse of (X'X)
    X = new Algebra().inverse(temp);

    // X now holds the p × p inverse of X'X, not the data. The inversion needs X'X to be
    // nonsingular, which requires linearly independent attribute columns and at least p examples.
    return new PaDELApplicabilityDomainLeverageModel(exampleSet, X, threshold);

  }

  @Override
  public List<ParameterType> getParameterTypes()
  {

    List<ParameterType> types = super.getParameterTypes();
    types.add(new ParameterTypeDouble(LEVERAGE, "Leverage. (default: 3)", 0.0d,
        Double.MAX_VALUE, 3.0));

    return types;
  }

}
