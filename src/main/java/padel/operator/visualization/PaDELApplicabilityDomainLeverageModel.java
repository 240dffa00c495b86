/*
 * Labels examples by their leverage against the training data. For each example row x, it computes
 * h = x'(X'X)^-1 x with the stored inverse and writes it to AD_LeverageValue. AD_Leverage is set
 * to In when h is at most the threshold, and Out otherwise.
 */
package padel.operator.visualization;

import cern.colt.matrix.DoubleFactory2D;
import cern.colt.matrix.DoubleMatrix2D;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.table.AttributeFactory;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.tools.Ontology;
import com.rapidminer.tools.Tools;

public class PaDELApplicabilityDomainLeverageModel extends
    PaDELAbstractApplicabilityDomainModel
{

  private static final long serialVersionUID = 3981206730386091212L;

  /**
   * Holds the p × p matrix (X'X)^-1 built in training, not the training data.
   */
  private DoubleMatrix2D X;

  private double threshold;

  public final String IN = "In";
  public final String OUT = "Out";

  public PaDELApplicabilityDomainLeverageModel(ExampleSet exampleSet,
      DoubleMatrix2D X, double threshold)
  {
    super(exampleSet);
    this.X = X;
    this.threshold = threshold;
  }

  public ExampleSet apply(ExampleSet testSet) throws OperatorException
  {

    Attribute leverageValueLabel = AttributeFactory.createAttribute(
        "AD_LeverageValue", Ontology.NUMERICAL);
    testSet.getExampleTable().addAttribute(leverageValueLabel);

    Attribute leverageLabel = AttributeFactory.createAttribute("AD_Leverage",
        Ontology.NOMINAL);
    // Out is mapped before In, giving the same value order as the other applicability domain
    // models.
    leverageLabel.getMapping().mapString(OUT);
    leverageLabel.getMapping().mapString(IN);
    testSet.getExampleTable().addAttribute(leverageLabel);

    // The test set must have the same p regular attributes in the training order, since each row
    // is multiplied against the p × p inverse.
    int maxAttributes = testSet.getAttributes().size();
    for (Example example : testSet)
    {
      // A new 1 × p row is built for each example. Multiplying it by the inverse gives a 1 × p
      // product, and multiplying that by the transposed row gives a 1 × 1 matrix whose only cell
      // is the leverage.
      DoubleMatrix2D xT = DoubleFactory2D.dense.make(1, maxAttributes);
      int a = 0;
      for (Attribute attribute : testSet.getAttributes())
      {
        double value = example.getValue(attribute);
        xT.setQuick(0, a++, value);
      }
      // computes multiplication x^T(X^TX)^(-1)
      DoubleMatrix2D temp = xT.zMult(X, null, 1.0d, 0.0d, false, false);
      // computes multiplication x^T(X^TX)^(-1)x and assign into leverage
      double leverage = temp.zMult(xT, null, 1.0d, 0.0d, false, true)
          .getQuick(0, 0);
      example.setValue(leverageValueLabel, leverage);
      // A leverage equal to the threshold counts as In.
      if (leverage <= threshold)
      {
        example.setValue(leverageLabel, leverageLabel.getMapping().mapString(
            IN));
      }
      else
      {
        example.setValue(leverageLabel, leverageLabel.getMapping().mapString(
            OUT));
      }
    }
    // As special attributes, the new columns stay out of the regular attributes, so a later apply
    // on the same set does not read them as coordinates.
    testSet.getAttributes().setSpecialAttribute(leverageValueLabel,
        "AD_LeverageValue");
    testSet.getAttributes().setSpecialAttribute(leverageLabel,
        "AD_Leverage");
    return testSet;
  }

  public String getName()
  {
    return "P-ApplicabilityDomainLeverageModel";
  }

  public String toString()
  {
    StringBuffer result = new StringBuffer();
    result.append(Tools.getLineSeparator() + "leverage threshold: " + threshold);
    return result.toString();
  }
}
