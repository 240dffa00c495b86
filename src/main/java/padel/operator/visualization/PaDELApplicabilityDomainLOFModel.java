/*
 * Labels examples with local outlier factors computed against the training search space kept from
 * PaDELApplicabilityDomainLOF. Each call to apply loads the test set into a new search space and
 * queries every test object against the stored training space. It then computes the test objects'
 * LOF values and writes them to AD_LOFValue. AD_LOF is set to In when the value is at most the
 * threshold, and Out otherwise.
 */
package padel.operator.visualization;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.table.AttributeFactory;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.preprocessing.outlier.SearchObject;
import com.rapidminer.tools.Ontology;
import com.rapidminer.tools.Tools;

import padel.operator.preprocessing.outlier.PaDELSearchSpace;

public class PaDELApplicabilityDomainLOFModel extends
    PaDELAbstractApplicabilityDomainModel
{
  private static final long serialVersionUID = 3932839538273829353L;

  /**
   * Holds the training search space, whose k-distance containers and LOF values were computed
   * during training. apply only runs queries against it.
   */
  private PaDELSearchSpace sr;

  private int searchSpaceDimension;

  private int minPtsLowerBound;

  private int minPtsUpperBound;

  private int kindOfDistance;

  private double threshold;

  public final String IN = "In";
  public final String OUT = "Out";

  public PaDELApplicabilityDomainLOFModel(ExampleSet exampleSet,
      PaDELSearchSpace sr, int searchSpaceDimension, int minPtsLowerBound,
      int minPtsUpperBound, int kindOfDistance, double threshold)
  {
    super(exampleSet);
    this.sr = sr;
    this.searchSpaceDimension = searchSpaceDimension;
    this.minPtsLowerBound = minPtsLowerBound;
    this.minPtsUpperBound = minPtsUpperBound;
    this.kindOfDistance = kindOfDistance;
    this.threshold = threshold;
  }

  public ExampleSet apply(ExampleSet testSet) throws OperatorException
  {

    Attribute LOFValueLabel = AttributeFactory.createAttribute("AD_LOFValue",
        Ontology.NUMERICAL);
    testSet.getExampleTable().addAttribute(LOFValueLabel);

    Attribute LOFLabel = AttributeFactory.createAttribute("AD_LOF",
        Ontology.NOMINAL);
    LOFLabel.getMapping().mapString(OUT);
    LOFLabel.getMapping().mapString(IN);
    testSet.getExampleTable().addAttribute(LOFLabel);

    // Test objects are held in a space of their own, separate from the training space and built
    // with the same dimension and MinPts bounds.
    PaDELSearchSpace tsr = new PaDELSearchSpace(searchSpaceDimension,
        minPtsLowerBound, minPtsUpperBound + 1);
    SearchObject so;
    int counter = 0;
    for (Example example : testSet)
    {
      so = new SearchObject(searchSpaceDimension, "testObject" + counter,
          minPtsLowerBound, minPtsUpperBound);
      counter++;
      int i = 0;
      // Values go in attribute order. This order must match the dimension and order used in
      // training for the distances to be comparable.
      for (Attribute attribute : testSet.getAttributes())
      {
        so.setVektor(i++, example.getValue(attribute));
      }
      tsr.addObject(so);
    }

    tsr.resetOutlierStatus();

    int endi = tsr.getNumberOfObjects();

    for (int i = 0; i < endi; i++)
    {
      sr.findKdistanceContainers(tsr.getObject(i), kindOfDistance);
    }

    // The test LOF values come from the neighbours found in the training space by the loop above,
    // so this call must come after that loop.
    tsr.computeLOF(minPtsLowerBound, minPtsUpperBound);

    int i = 0;
    for (Example example : testSet)
    {
      // Objects are read back by position. This works because both loops over testSet visit the
      // examples in the order in which they were added.
      double LOF = tsr.getObject(i++).getOutlierFactor();
      example.setValue(LOFValueLabel, LOF);
      // An LOF equal to the threshold counts as In.
      if (LOF <= threshold)
      {
        example.setValue(LOFLabel, LOFLabel.getMapping().mapString(IN));
      }
      else
      {
        example.setValue(LOFLabel, LOFLabel.getMapping().mapString(OUT));
      }
    }

    testSet.getAttributes().setSpecialAttribute(LOFValueLabel,
        "AD_LOFValue");
    testSet.getAttributes().setSpecialAttribute(LOFLabel,
        "AD_LOF");

    return testSet;
  }

  public String getName()
  {
    return "P-ApplicabilityDomainLOFModel";
  }

  public String toString()
  {
    StringBuffer result = new StringBuffer();
    result.append(Tools.getLineSeparator() + "LOF threshold: " + threshold);
    result.append(Tools.getLineSeparator() + "Search space dimension: "
        + searchSpaceDimension);
    result.append(Tools.getLineSeparator() + "MinPts (lower bound): "
        + minPtsLowerBound);
    result.append(Tools.getLineSeparator() + "MinPts (upper bound): "
        + minPtsUpperBound);
    result.append(Tools.getLineSeparator() + "Distance function: "
        + PaDELApplicabilityDomainLOF.distanceFunctionList[kindOfDistance]);
    return result.toString();
  }
}
