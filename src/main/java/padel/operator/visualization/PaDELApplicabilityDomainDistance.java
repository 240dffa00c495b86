/*
 * Builds a distance-based applicability domain. The configured distance measure gives each
 * training example's distance to the training centroid. The sorted distances are cut at the chosen
 * proportion to get a threshold. The centroid, the measure and the threshold go to
 * PaDELApplicabilityDomainDistanceModel, which later labels new examples In or Out.
 */
package padel.operator.visualization;

import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.metadata.ExampleSetPrecondition;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeDouble;
import com.rapidminer.tools.Ontology;
import com.rapidminer.tools.math.similarity.DistanceMeasure;
import com.rapidminer.tools.math.similarity.DistanceMeasureHelper;
import com.rapidminer.tools.math.similarity.DistanceMeasures;

import java.util.Arrays;
import java.util.List;

import padel.tools.PaDELCentroid;

public class PaDELApplicabilityDomainDistance extends
    PaDELAbstractApplicabilityDomain
{
  private static final long serialVersionUID = 3920394018922293201L;

  public static final String PROPORTION = "proportion";

  public PaDELApplicabilityDomainDistance(OperatorDescription description)
  {
    super(description);
    // The metadata precondition asks for numerical attributes, since the centroid and the
    // distances are computed from numeric values.
    exampleSetInput.addPrecondition(new ExampleSetPrecondition(exampleSetInput,
        Ontology.NUMERICAL, (String[])null));
  }

  public PaDELAbstractApplicabilityDomainModel createApplicabilityDomainModel(
      ExampleSet exampleSet) throws OperatorException
  {

    // The measure is chosen and initialized from the distance parameters that getParameterTypes
    // adds through DistanceMeasures.
    DistanceMeasure measure = new DistanceMeasureHelper(this)
        .getInitializedMeasure(exampleSet);

    PaDELCentroid centroid = new PaDELCentroid(exampleSet,
        getParameterAsInt(PaDELCentroid.PARAMETER_CENTROID_TYPE));

    double[] centerExample = centroid.getCentroid();

    double[] distances = new double[exampleSet.size()];

    for (int i = 0; i < exampleSet.size(); i++)
    {
      Example example = exampleSet.getExample(i);

      distances[i] = measure.calculateDistance(example, centerExample);
    }

    Arrays.sort(distances);
    // This index marks the edge of the domain. For example, 10 examples with proportion 0.85 give
    // round(7.5) = 8, which is the ninth smallest distance. Proportion 1.0 gives the largest
    // distance, and proportion 0 is clamped to index 0.
    int thresholdIndex = Math.max((int)Math.round(exampleSet.size()
        * getParameterAsDouble(PROPORTION) - 1.0), 0);
    double threshold = distances[thresholdIndex];

    return new PaDELApplicabilityDomainDistanceModel(exampleSet, measure,
        centerExample, threshold);

  }

  @Override
  public List<ParameterType> getParameterTypes()
  {

    List<ParameterType> types = super.getParameterTypes();

    // The default of 1.0 makes the largest training distance the threshold, so every training
    // example lies inside the domain.
    types
        .add(new ParameterTypeDouble(
            PROPORTION,
            "Specify the proportion of points in the training set, which will determine the domain of the model.",
            0.0d, 1.0d, 1.0d));

    types.addAll(PaDELCentroid.getParameterTypes(this));

    types.addAll(DistanceMeasures.getParameterTypes(this));

    return types;
  }

}
