/*
 * Builds a local-outlier-factor applicability domain. Every training example is loaded, value by
 * value in attribute order, into two PaDELSearchSpace instances. sr holds the training points for
 * the neighbour search, while tsr holds copies that are queried against sr as if they were new
 * points. LOF values for sr are computed first. When proportion is positive, the LOF scores of the
 * copies are sorted and the value at that proportion replaces the fixed LOF threshold. sr, the
 * MinPts bounds, the distance choice and the threshold are then passed to
 * PaDELApplicabilityDomainLOFModel.
 */
package padel.operator.visualization;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.preprocessing.outlier.SearchObject;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeCategory;
import com.rapidminer.parameter.ParameterTypeDouble;
import com.rapidminer.parameter.ParameterTypeInt;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import padel.operator.preprocessing.outlier.PaDELSearchSpace;

public class PaDELApplicabilityDomainLOF extends
    PaDELAbstractApplicabilityDomain
{

  private static final long serialVersionUID = 4823392837382947301L;

  public static final String PROPORTION = "proportion";

  public static final String LOF_THRESHOLD = "LOF_threshold";

  public static final String PARAMETER_MINIMAL_POINTS_LOWER_BOUND = "minimal_points_lower_bound";

  public static final String PARAMETER_MINIMAL_POINTS_UPPER_BOUND = "minimal_points_upper_bound";

  public static final String PARAMETER_DISTANCE_FUNCTION = "distance_function";

  /**
   * Holds the labels of the distance choices. The distance_function parameter stores an index into
   * this array, and the model's toString reads the same index back.
   */
  public final static String[] distanceFunctionList = new String[] {
      "euclidian distance", "squared distance", "cosine distance",
      "inverted cosine distance", "angle" };

  public PaDELApplicabilityDomainLOF(OperatorDescription description)
  {
    super(description);

  }

  public PaDELAbstractApplicabilityDomainModel createApplicabilityDomainModel(
      ExampleSet exampleSet) throws OperatorException
  {

    int minPtsLowerBound = 0;
    int minPtsUpperBound = 0;
    int minPtsLB = getParameterAsInt(PARAMETER_MINIMAL_POINTS_LOWER_BOUND);
    int minPtsUB = getParameterAsInt(PARAMETER_MINIMAL_POINTS_UPPER_BOUND);
    int kindOfDistance = getParameterAsInt(PARAMETER_DISTANCE_FUNCTION);

    // Bounds given in reverse order are swapped, so a lower bound of 20 and an upper bound of 10
    // become 10 and 20.
    if (minPtsLB <= minPtsUB)
    {
      minPtsLowerBound = minPtsLB;
      minPtsUpperBound = minPtsUB;
    }
    else
    // the upper bound is smaller than the lower bound
    {
      minPtsLowerBound = minPtsUB;
      minPtsUpperBound = minPtsLB;
    }

    Iterator<Example> reader = exampleSet.iterator();
    // Each attribute is one dimension of the search space. Test examples must be loaded in this
    // same attribute order in the model.
    int searchSpaceDimension = exampleSet.getAttributes().size();
    //for the search algorithm
    PaDELSearchSpace sr = new PaDELSearchSpace(searchSpaceDimension,
        minPtsLowerBound, minPtsUpperBound + 1);
    //copies of the training objects, queried against the search space
    PaDELSearchSpace tsr = new PaDELSearchSpace(searchSpaceDimension,
        minPtsLowerBound, minPtsUpperBound + 1);
    SearchObject so;
    SearchObject tso;
    Example example;
    int counter = 0;
    while (reader.hasNext())
    {
      example = reader.next();
      // so and tso receive identical values but go into separate spaces. This keeps the searched
      // training points apart from the copies used as queries.
      so = new SearchObject(searchSpaceDimension, "object" + counter,
          minPtsLowerBound, minPtsUpperBound);
      tso = new SearchObject(searchSpaceDimension, "trainObject" + counter,
          minPtsLowerBound, minPtsUpperBound);
      counter++;
      int i = 0;
      for (Attribute attribute : exampleSet.getAttributes())
      {
        so.setVektor(i, example.getValue(attribute));
        tso.setVektor(i, example.getValue(attribute));
        i++;
      }
      sr.addObject(so);
      tsr.addObject(tso);
    }

    // The order matters here. Both spaces are reset, and then sr's k-distance containers are found
    // and its LOF values computed before any tsr object is queried against sr.
    sr.resetOutlierStatus();
    tsr.resetOutlierStatus();
    sr.findAllKdContainers(kindOfDistance);
    sr.computeLOF(minPtsLowerBound, minPtsUpperBound);

    double threshold = getParameterAsDouble(LOF_THRESHOLD);

    // A proportion of 0 skips this block and keeps the LOF_threshold parameter. Any positive
    // proportion overrides that parameter.
    if (getParameterAsDouble(PROPORTION) > 0.0d)
    {
      int endi = tsr.getNumberOfObjects();

      for (int i = 0; i < endi; i++)
      {
        // Each training copy is scored by the same steps the model's apply uses for test examples.
        // This puts the threshold on the same scale as the test scores.
        sr.findKdistanceContainers(tsr.getObject(i), kindOfDistance);
      }

      tsr.computeLOF(minPtsLowerBound, minPtsUpperBound);

      double[] LOF = new double[tsr.getNumberOfObjects()];

      for (int i = 0; i < endi; i++)
      {
        LOF[i] = tsr.getObject(i).getOutlierFactor();
      }

      Arrays.sort(LOF);
      // For example, 40 training examples with proportion 0.9 give round(35.0) = 35, which is the
      // 36th smallest LOF. Proportion 1.0 makes the largest LOF the threshold, so every copy is
      // In.
      int thresholdIndex = Math.max((int)Math.round(tsr.getNumberOfObjects()
          * getParameterAsDouble(PROPORTION) - 1.0), 0);
      threshold = LOF[thresholdIndex];
    }

    return new PaDELApplicabilityDomainLOFModel(exampleSet, sr,
        searchSpaceDimension, minPtsLowerBound, minPtsUpperBound,
        kindOfDistance, threshold);

  }

  @Override
  public List<ParameterType> getParameterTypes()
  {

    List<ParameterType> types = super.getParameterTypes();

    types
        .add(new ParameterTypeDouble(
            PROPORTION,
            "Specify the proportion of points in the training set, which will determine the domain of the model. If proportion is 0, will use the LOF threshold to determine the domain.",
            0.0d, 1.0d, 1.0d));

    types.add(new ParameterTypeDouble(LOF_THRESHOLD,
        "Specify the LOF threshold to determine the domain of the model.",
        0.0d, Double.MAX_VALUE, 1.0d));

    types
        .add(new ParameterTypeInt(
            PARAMETER_MINIMAL_POINTS_LOWER_BOUND,
            "The lower bound for MinPts for the Outlier test (default value is 10)",
            0, Integer.MAX_VALUE, 10));

    types
        .add(new ParameterTypeInt(
            PARAMETER_MINIMAL_POINTS_UPPER_BOUND,
            "The upper bound for MinPts for the Outlier test (default value is 20)",
            0, Integer.MAX_VALUE, 20));

    types.add(new ParameterTypeCategory(PARAMETER_DISTANCE_FUNCTION,
        "choose which distance function will be used for calculating the distance between two objects",
        distanceFunctionList, 0));

    return types;
  }

}
