package padel.operator.visualization;

import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.UserError;
import com.rapidminer.operator.learner.PredictionModel;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;
import com.rapidminer.operator.ports.metadata.GeneratePredictionModelTransformationRule;

/**
 * Extends this class in order to create an operator which creates 
 * an Applicability Domain Model and appends the corresponding
 * attributes to the ExampleSet.
 * 
 */
public abstract class PaDELAbstractApplicabilityDomain extends Operator
{
  /** The example set input port. */
  protected final InputPort exampleSetInput = getInputPorts()
      .createPort("example set");

  /** The model output port. */
  protected final OutputPort modelOutput = getOutputPorts()
      .createPort("model");

  /** The example set output port. */
  protected final OutputPort exampleSetOriginal = getOutputPorts()
      .createPort("original");

  /**
   * Registers a pass-through rule so the original port carries the input metadata, and a model
   * rule for the class returned by getModelClass().
   */
  public PaDELAbstractApplicabilityDomain(OperatorDescription description)
  {
    super(description);

    getTransformer().addPassThroughRule(exampleSetInput, exampleSetOriginal);

    // create transformation rules for the model class returned by
    // getModelClass()
    getTransformer().addRule(
        new GeneratePredictionModelTransformationRule(exampleSetInput,
            modelOutput, getModelClass()));
  }

  /** Returns the class of the generated model. */
  public Class<? extends PredictionModel> getModelClass()
  {
    // Called from the constructor, so an override must return a constant and must not read
    // subclass fields, which are not yet set.
    return PredictionModel.class;
  }

  /** Subclasses usually simply need to implement createApplicabilityDomainModel(). */
  public void doWork() throws OperatorException
  {
    ExampleSet exampleSet = exampleSetInput.getData();

    // Sets with no regular attributes or no examples are rejected here, so subclasses may assume a
    // non-empty set.
    if (exampleSet.getAttributes().size() == 0)
    {
      throw new UserError(this, 106);
    }

    if (exampleSet.size() == 0)
    {
      throw new UserError(this, 117);
    }

    PaDELAbstractApplicabilityDomainModel model = createApplicabilityDomainModel(exampleSet);
    modelOutput.deliver(model);

    // The original output is the input as received; AD attributes are added only when the
    // delivered model is applied.
    exampleSetOriginal.deliver(exampleSetInput.getData());
  }

  public abstract PaDELAbstractApplicabilityDomainModel createApplicabilityDomainModel(
      ExampleSet exampleSet) throws OperatorException;
}
