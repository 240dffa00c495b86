package padel.operator.visualization;

import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.AbstractModel;
import com.rapidminer.operator.OperatorException;

/**
 * Extends this class in order to create a model which provides a method to
 * apply the Applicability Domain Model on an ExampleSet and appends the
 * corresponding attributes to the ExampleSet.
 * 
 */
public abstract class PaDELAbstractApplicabilityDomainModel extends AbstractModel
{
  public PaDELAbstractApplicabilityDomainModel(ExampleSet exampleSet)
  {
    super(exampleSet);
  }

  /**
   * Adds the model's value and In/Out attributes to testSet and returns that same set.
   */
  public abstract ExampleSet apply(ExampleSet testSet) throws OperatorException;
}
