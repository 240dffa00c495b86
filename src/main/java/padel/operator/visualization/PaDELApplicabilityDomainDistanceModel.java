/*
 * Labels each example of a set by its distance to the stored training centroid. The distance is
 * written to a numeric AD_DistanceValue attribute. A nominal AD_Distance attribute holds In when
 * that distance is at most the threshold, and Out otherwise. The training attribute names are kept
 * only so that toString can print the centroid value by value.
 */
package padel.operator.visualization;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.table.AttributeFactory;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.tools.Ontology;
import com.rapidminer.tools.Tools;
import com.rapidminer.tools.math.similarity.DistanceMeasure;

/**
 * An applicability domain model based on the distance of an example from the
 * centroid of the training set
 * 
 */
public class PaDELApplicabilityDomainDistanceModel extends
    PaDELAbstractApplicabilityDomainModel
{

  private static final long serialVersionUID = 4883920028329919353L;

  private DistanceMeasure measure;

  private double[] centerExample;

  private double threshold;

  /**
   * Holds the training attribute names in iteration order, matched by position with centerExample
   * in toString.
   */
  private String[] attributeNames;

  public final String IN = "In";
  public final String OUT = "Out";

  public PaDELApplicabilityDomainDistanceModel(ExampleSet exampleSet,
      DistanceMeasure measure, double[] centerExample, double threshold)
  {
    super(exampleSet);
    this.measure = measure;
    this.centerExample = centerExample;
    this.threshold = threshold;
    this.attributeNames = new String[exampleSet.getAttributes().size()];
    int i = 0;
    for (Attribute attribute : exampleSet.getAttributes())
    {
      attributeNames[i++] = attribute.getName();
    }
  }

  public ExampleSet apply(ExampleSet testSet) throws OperatorException
  {

    // The new columns go into the underlying example table. They are not part of testSet's
    // attributes until they are set as special below, so the distance loop does not read them.
    Attribute distanceValueLabel = AttributeFactory.createAttribute(
        "AD_DistanceValue", Ontology.NUMERICAL);
    testSet.getExampleTable().addAttribute(distanceValueLabel);

    Attribute distanceLabel = AttributeFactory.createAttribute("AD_Distance",
        Ontology.NOMINAL);
    // Out is mapped before In, which fixes their index order in the new nominal mapping. The calls
    // to mapString in the loop then just return the existing index.
    distanceLabel.getMapping().mapString("Out");
    distanceLabel.getMapping().mapString("In");
    testSet.getExampleTable().addAttribute(distanceLabel);

    for (Example example : testSet)
    {
      double distance = measure.calculateDistance(example, centerExample);//distance of the example from the centroid
      example.setValue(distanceValueLabel, distance);
      // A distance equal to the threshold counts as In.
      if (distance <= threshold)
      {
        example.setValue(distanceLabel, distanceLabel.getMapping()
            .mapString(IN));
      }
      else
      {
        example.setValue(distanceLabel, distanceLabel.getMapping().mapString(
            OUT));
      }
    }

    // Registering both attributes as special, under their own role names, keeps them apart from
    // the regular attributes that distances are computed on.
    testSet.getAttributes().setSpecialAttribute(distanceValueLabel,
        "AD_DistanceValue");
    testSet.getAttributes().setSpecialAttribute(distanceLabel,
        "AD_Distance");

    return testSet;
  }

  public String getName()
  {
    return "P-ApplicabilityDomainDistanceModel";
  }

  public String toString()
  {
    StringBuffer result = new StringBuffer();
    result.append(Tools.getLineSeparator() + "distance threshold: " + threshold);
    result.append(Tools.getLineSeparator() + Tools.getLineSeparator()
        + "Centroid");
    int i = 0;
    for (String name : attributeNames)
    {
      result
          .append(Tools.getLineSeparator() + name + ": " + centerExample[i++]);
    }
    return result.toString();
  }
}
