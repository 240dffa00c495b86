package padel.operator.learner.meta;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.AttributeRole;
import com.rapidminer.example.AttributeWeights;
import com.rapidminer.example.Attributes;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.Model;
import com.rapidminer.operator.learner.PredictionModel;
import com.rapidminer.operator.preprocessing.PreprocessingModel;

import java.util.Iterator;

/**
 * Base of the PaDEL models: an inner model with an optional preprocessing model, the attributes it
 * was trained on (weight 1 each), a name, and the prediction set of its validation examples.
 */
public abstract class PaDELModel extends PredictionModel {

	private static final long serialVersionUID = -2794831846719238433L;

	protected Model innerModel_;

	/**
	 * May be null, when no preprocessing model was given.
	 */
	protected PreprocessingModel preprocessing_;

	protected AttributeWeights attributeWeights_;

	protected String modelName_ = "";

	protected ExampleSet predictionSet_;

	public PaDELModel(ExampleSet trainingExampleSet, Model innerModel, PreprocessingModel preprocessing) {
		super(trainingExampleSet);
		innerModel_ = innerModel;
		preprocessing_ = preprocessing;
		// Every regular training attribute gets weight 1 here. selectAttributes therefore keeps
		// them all unless a weight is later set to 0 or below.
		attributeWeights_ = new AttributeWeights(trainingExampleSet);
	}

	/**
	 * A clone of the set whose regular attributes are the weighted training attributes, in training
	 * order; all special attributes are kept.
	 */
	protected ExampleSet selectAttributes(ExampleSet exampleSet) {
		// Regular attributes are cleared on the clone and re-added by training name, so the result
		// follows training order whatever order the input uses.
		ExampleSet selected = (ExampleSet) exampleSet.clone();
		selected.getAttributes().clearRegular();
		for (String name : attributeWeights_.getAttributeNames()) {
			Attribute attribute = exampleSet.getAttributes().getRegular(name);
			// A training name absent from the set, or with a weight of 0 or below, is dropped
			// without error.
			if (attributeWeights_.getWeight(name) > 0 && attribute != null) {
				selected.getAttributes().addRegular(attribute);
			}
		}
		return selected;
	}

	/**
	 * Gives the destination the special attributes that prediction added to the source (such as the
	 * applicability domain results), in place of those the destination held under the same roles.
	 * The label stays the destination's own, as the source reads it through the training mapping.
	 */
	protected void copySpecialAttributes(ExampleSet source, ExampleSet destination) {
		Iterator<AttributeRole> roles = source.getAttributes().specialAttributes();
		while (roles.hasNext()) {
			AttributeRole role = roles.next();
			if (!Attributes.LABEL_NAME.equals(role.getSpecialName())
					&& destination.getAttributes().getSpecial(role.getSpecialName()) != role.getAttribute()) {
				destination.getAttributes().setSpecialAttribute(role.getAttribute(), role.getSpecialName());
			}
		}
	}

	public String getModelName() {
		return modelName_;
	}

	public void setModelName(String modelName) {
		modelName_ = modelName;
	}

	public ExampleSet getPredictionSet() {
		return predictionSet_;
	}

	public void setPredictionSet(ExampleSet predictionSet) {
		predictionSet_ = predictionSet;
	}

	public Model getBaseModel() {
		return innerModel_;
	}

	public PreprocessingModel getPreprocessingModel() {
		return preprocessing_;
	}

	public AttributeWeights getAttributeWeights() {
		return attributeWeights_;
	}
}
