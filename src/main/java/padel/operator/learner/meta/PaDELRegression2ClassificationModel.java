package padel.operator.learner.meta;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.set.RemappedExampleSet;
import com.rapidminer.example.table.AttributeFactory;
import com.rapidminer.example.table.DataRowFactory;
import com.rapidminer.example.table.ExampleTable;
import com.rapidminer.operator.Model;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.preprocessing.MaterializeDataInMemory;
import com.rapidminer.operator.preprocessing.PreprocessingModel;
import com.rapidminer.parameter.UndefinedParameterError;
import com.rapidminer.tools.Ontology;
import com.rapidminer.tools.Tools;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Model for converting a regression problem into a classification problem.
 */
public class PaDELRegression2ClassificationModel extends PaDELModel
{

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -3644236236435842243L;

	/**
	 * Class names
	 */
	private String[] classNames_;
	/**
	 * Lower thresholds indicating classes
	 */
	private double[] classThresholdsLower_;
	/**
	 * Upper thresholds indicating classes
	 */
	private double[] classThresholdsUpper_;
	/**
	 * Lower confidence thresholds for prediction
	 */
	private double[] thresholdsLower_;
	/**
	 * Upper confidence thresholds for prediction
	 */
	private double[] thresholdsUpper_;
	private StringBuffer thresholdStatistics_;

	/**
	 * The arrays are kept by reference, not copied. All threshold arrays are indexed by class
	 * position and must be at least as long as classNames.
	 */
	public PaDELRegression2ClassificationModel(ExampleSet exampleSet, Model innerModel, PreprocessingModel preprocessing,
		String[] classNames, double[] classThresholdsLower, double[] classThresholdsUpper,
		double[] thresholdsLower, double[] thresholdsUpper, StringBuffer thresholdStatistics)
	{
		super(exampleSet, innerModel, preprocessing);

		this.classNames_ = classNames;
		this.classThresholdsLower_ = classThresholdsLower;
		this.classThresholdsUpper_ = classThresholdsUpper;
		this.thresholdsLower_ = thresholdsLower;
		this.thresholdsUpper_ = thresholdsUpper;
		this.thresholdStatistics_ = thresholdStatistics;
	}

	/**
	 * Performs prediction
	 *
	 * @param exampleSet
	 * @return
	 */
	@Override
        public ExampleSet apply(ExampleSet exampleSet) throws OperatorException
	{
		// create a backup of the datasets (the user does not want us to overwrite the dataset)
		// Everything below writes to the in-memory copy, and that copy is what gets returned. The
		// caller's example set is not given the new attributes.
		exampleSet = this.CopyExampleSet(exampleSet);

		// map the attribute names of the example set to the same ordering as the training data set
		ExampleSet mappedExampleSet = new RemappedExampleSet(exampleSet, this.getTrainingHeader());

		// check compatibility
		this.checkCompatibility(mappedExampleSet);

		// Create predicted classes
		Attribute predictedClass = createPredictionAttributes(mappedExampleSet, this.getLabel());

		// Perform prediction on copy
		mappedExampleSet = performPrediction(mappedExampleSet, predictedClass);

		// Copy results (prediction + labels)
		this.copyPredictedLabels(mappedExampleSet, exampleSet);

		return exampleSet;
	}

	/**
	 * Performs the actual prediction
	 *
	 * @param exampleSet  The example set
	 * @param predictedClass  The prediction Y (empty)
	 * @return The example set with prediction data set within the given
attribute
	 */
	public ExampleSet performPrediction(ExampleSet exampleSet, Attribute predictedClass) throws OperatorException
	{
		// Attributes are selected and preprocessed before the inner model predicts the numeric
		// value, which is then binned into classes.
		exampleSet = selectAttributes(exampleSet);

		if (preprocessing_ != null)
		{
			exampleSet = preprocessing_.apply(exampleSet);
		}

		// Predicts the Y value
		exampleSet = innerModel_.apply(exampleSet);

		// check whether we have an actual class
		Attribute actualclass = null;
		// The actual class is tracked only when a numerical label is present. This role name must
		// match the one set in createPredictionAttributes.
		if (exampleSet.getAttributes().getLabel() != null && exampleSet.getAttributes().getLabel().isNumerical())
		{
			// we have an actual class present
			actualclass = exampleSet.getAttributes().getSpecial("actualclass_" + this.getLabel().getName());
		}

		// convert the list of class names into indices
		int[] indices = new int[this.classNames_.length];
		int numClasses = this.classNames_.length;
		for (int i = 0; i < numClasses; i++)
		{
			// The class names were mapped in classNames_ order when the attribute was created, so
			// this finds their existing indices. A duplicated name yields the same index for both
			// entries.
			indices[i] = predictedClass.getMapping().mapString(this.classNames_[i]);
		}

		// go through all examples, determine the class for each example
		Iterator<Example> reader = exampleSet.iterator();

		while (reader.hasNext())
		{
			Example example = reader.next();
			double prediction = example.getPredictedLabel();

			// Starting below every finite value lets the first class that passes both thresholds
			// win. If no class passes, bestIndex stays NaN and the predicted class is left
			// missing.
			double maxConfidence = -Double.MAX_VALUE;
			double bestIndex = Double.NaN;
			boolean sameConfidence = false;

			// Actual class
			double label = Double.NaN;
			if (exampleSet.getAttributes().getLabel() != null && exampleSet.getAttributes().getLabel().isNumerical())
			{
				label = example.getLabel();
				// Cleared first so that a label outside every range, or a NaN label, leaves the
				// actual class missing. If ranges overlap, the last matching class is kept.
				example.setValue(actualclass, Double.NaN);
			}
			// go through all the different classes
			int classTotal = this.classNames_.length;
			for (int i = 0; i < classTotal; i++)
			{
				double classThresholdLower = this.classThresholdsLower_[i];
				double classThresholdUpper = this.classThresholdsUpper_[i];

				// check whether measured class is within this class
				if (exampleSet.getAttributes().getLabel() != null && exampleSet.getAttributes().getLabel().isNumerical())
				{
					// we have an actual class present
					if (classThresholdLower < label && label <= classThresholdUpper)
					{
						example.setValue(actualclass, indices[i]);
					}
				}

				// lower confidence estimate
				double confidenceLower = this.GetConfidenceLower(prediction, classThresholdLower, classThresholdUpper);
				Attribute confidence = exampleSet.getAttributes().getSpecial("confidence_L_" + this.classNames_[i]);
				example.setValue(confidence, confidenceLower);

				// upper confidence estimate
				double confidenceUpper = this.GetConfidenceUpper(prediction, classThresholdLower, classThresholdUpper);
				confidence = exampleSet.getAttributes().getSpecial("confidence_U_" + this.classNames_[i]);
				example.setValue(confidence, confidenceUpper);

				// total confidence
				double minConfidence = Math.min(confidenceLower, confidenceUpper);
				// The combined confidence is the smaller of the two, so it is highest for
				// predictions near the middle of the range.
				confidence = exampleSet.getAttributes().getSpecial("confidence_" + this.classNames_[i]);
				example.setValue(confidence, minConfidence);

				// check whether a certain confidence threshold is reached
				if (confidenceLower >= this.thresholdsLower_[i] && confidenceUpper >= this.thresholdsUpper_[i])
				{
					// confidence is high enough
					if (minConfidence > maxConfidence)
					{
						// the new confidence is actually higher than the prevous ones
						maxConfidence = minConfidence;
						// A strictly higher confidence clears any earlier tie and an equal one
						// sets the tie flag, so only a tie at the current top score leaves the
						// prediction missing. A class that fails either threshold never competes.
						bestIndex = indices[i];

						// we don't have a doubtful concept anymore...
						sameConfidence = false;
					}
					else if (minConfidence == maxConfidence)
					{
						// so the confidence is shared by two concepts
						sameConfidence = true;
					}
				}
			}

			// Check for doubtful concept
			if (sameConfidence == true)
			{
				// two concepts claim the same confidence
				bestIndex = Double.NaN;
			}

			// Actually set prediction
			example.setValue(predictedClass, bestIndex);
		}

		// The returned set is the remapped view that holds the new prediction attributes; apply
		// copies them onto its own copy.
		return exampleSet;
	}

	/**
	 * Determines the class of the prediction
	 *
	 * @param value  The predicted regression value
	 * @param classNames  The names of the classes
	 * @param classThresholdsLower  The lower thresholds of the range for each class
	 * @param classThresholdsUpper  The upper thresholds of the range for each class
	 * @return The class name associated with the prediction
	 */
	public static String GetClass(double value, String[] classNames, double[] classThresholdsLower, double[] classThresholdsUpper)
	{
		// Check classes
		int numClasses = classNames.length;
		for (int i = 0; i < numClasses; i++)
		{
			// Ranges are half-open, (lower, upper], and are checked in array order, so the first
			// matching class wins. A value on a lower bound belongs to the class below it. NaN or
			// out-of-range values return null.
			if (classThresholdsLower[i] < value && value <= classThresholdsUpper[i])
			{
				return classNames[i];
			}
		}

		// No class found
		return null;
	}

	/**
	 * Calculates the confidence for the lower class
	 *
	 * @param prediction  The prediction Y
	 * @param classThresholdLower  The lower class threshold
	 * @param classThresholdUpper  The upper class threshold
	 * @return The lower confidence
	 */
	public static double GetConfidenceLower(double prediction, double classThresholdLower, double classThresholdUpper)
	{
		// Fraction of the range from the lower bound up to the prediction: bounds 2 and 4 with
		// prediction 3.5 give (3.5 - 2) / 2 = 0.75. A prediction below the range gives a negative
		// value, and one above it gives a value over 1.
		return (prediction - classThresholdLower) / (classThresholdUpper - classThresholdLower);
	}

	/**
	 * Calculates the confidence for the upper class
	 *
	 * @param prediction  The prediction Y
	 * @param classThresholdLower  The lower class threshold
	 * @param classThresholdUpper  The upper class threshold
	 * @return The upper confidence
	 */
	public static double GetConfidenceUpper(double prediction, double classThresholdLower, double classThresholdUpper)
	{
		// Worked example: bounds 2 and 4 with prediction 3.5 give (4 - 3.5) / 2 = 0.25. For
		// distinct bounds the lower and upper confidences always sum to 1, so their minimum is at
		// most 0.5, reached at the midpoint of the range. Equal bounds divide by zero and yield an
		// infinite or NaN value.
		return (classThresholdUpper - prediction) / (classThresholdUpper - classThresholdLower);
	}

	/**
	 * Returns a readable description of the model
	 */
	@Override
        public String toString()
	{
		StringBuffer results = new StringBuffer();

		// Type
		results.append(modelName_);
		results.append(Tools.getLineSeparator());

		// PaDEL workbench
		results.append(innerModel_.toString());
		results.append(Tools.getLineSeparator());
		results.append(Tools.getLineSeparator());

		// Class thresholds
		results.append("Class thresholds");
		results.append(Tools.getLineSeparator());
		int numClasses = classNames_.length;
		for (int i = 0; i < numClasses; i++)
		{
			results.append(classThresholdsLower_[i] + " < " + classNames_[i] + " <= " + classThresholdsUpper_[i]);
			results.append(Tools.getLineSeparator());
		}
		results.append(Tools.getLineSeparator());
		results.append(Tools.getLineSeparator());

		// Threshold statistics
		results.append(thresholdStatistics_);

		// Attributes
		results.append(attributeWeights_.size() + " attributes:");
		results.append(Tools.getLineSeparator());
		// Attribute names are joined with "|", with no separator before the first one.
		boolean first = true;
		for (String name : attributeWeights_.getAttributeNames())
		{
			if (first == true)
			{
				// ommit |
				first = false;
			}
			else
			{
				results.append("|");
			}

			results.append(name);
		}
		results.append(Tools.getLineSeparator());
		results.append(Tools.getLineSeparator());

		// Preprocessing information
		if (preprocessing_ != null)
		{
			results.append(preprocessing_.toString());
			results.append(Tools.getLineSeparator());
			results.append(Tools.getLineSeparator());
		}

		// Prediction set
		if (predictionSet_ != null)
		{
			results.append("Prediction set:");
			results.append(Tools.getLineSeparator());
			results.append(predictionSet_.toString());
			results.append(Tools.getLineSeparator());
			results.append(Tools.getLineSeparator());
		}

		return results.toString();
	}

	/**
	 * Returns a readable description of the model
	 */
        public String getShortInfo()
	{
		// Same layout as toString, but without the inner model description.
		StringBuffer results = new StringBuffer();

		// Type
		results.append(modelName_);
		results.append(Tools.getLineSeparator());

		// Class thresholds
		results.append("Class thresholds");
		results.append(Tools.getLineSeparator());
		int numClasses = classNames_.length;
		for (int i = 0; i < numClasses; i++)
		{
			results.append(classThresholdsLower_[i] + " < " + classNames_[i] + " <= " + classThresholdsUpper_[i]);
			results.append(Tools.getLineSeparator());
		}
		results.append(Tools.getLineSeparator());
		results.append(Tools.getLineSeparator());

		// Threshold statistics
		results.append(thresholdStatistics_);

		// Attributes
		results.append(attributeWeights_.size() + " attributes:");
		results.append(Tools.getLineSeparator());
		boolean first = true;
		for (String name : attributeWeights_.getAttributeNames())
		{
			if (first == true)
			{
				// ommit |
				first = false;
			}
			else
			{
				results.append("|");
			}

			results.append(name);
		}
		results.append(Tools.getLineSeparator());
		results.append(Tools.getLineSeparator());

		// Preprocessing information
		if (preprocessing_ != null)
		{
			results.append(preprocessing_.toString());
			results.append(Tools.getLineSeparator());
			results.append(Tools.getLineSeparator());
		}

		// Prediction set
		if (predictionSet_ != null)
		{
			results.append("Prediction set:");
			results.append(Tools.getLineSeparator());
			results.append(predictionSet_.toString());
			results.append(Tools.getLineSeparator());
			results.append(Tools.getLineSeparator());
		}

		return results.toString();
	}

	public String[] getClassNames()
        {
            // Returns a copy, so changing the returned array does not alter the model.
            String[] classNames = new String[this.classNames_.length];
            
            int numClasses = this.classNames_.length;
            for (int i = 0; i < numClasses; i++)
            {
                classNames[i] = this.classNames_[i];
            }
            
            return classNames;
        }
        
        /**
         * Class names are not replaced, so the new arrays must keep the same length and order as
         * classNames_.
         */
        public void setThresholds(double[] classThresholdsLower, 
                double[] classThresholdsUpper, 
                double[] thresholdsLower,
                double[] thresholdsUpper, 
                StringBuffer thresholdStatistics)
        {
            this.classThresholdsLower_ = classThresholdsLower;
            this.classThresholdsUpper_ = classThresholdsUpper;
            this.thresholdsLower_ = thresholdsLower;
            this.thresholdsUpper_ = thresholdsUpper;
            this.thresholdStatistics_ = thresholdStatistics;
        }
        
        /**
         * Materializes the example set in memory. On UndefinedParameterError the error is logged
         * and null is returned.
         */
        protected ExampleSet CopyExampleSet(ExampleSet source)
        {
            ExampleSet destination = null;
            try {
                destination = MaterializeDataInMemory.materializeExampleSet(source, DataRowFactory.TYPE_DOUBLE_ARRAY);
            } catch (UndefinedParameterError ex) {
                Logger.getLogger(PaDELRegression2ClassificationModel.class.getName()).log(Level.SEVERE, null, ex);
            }
            return destination;
        }
        
        /**
         * Every role name registered here ("actualclass_", "predictedclass_", "confidence_L_",
         * "confidence_U_", "confidence_") is looked up by the same string in performPrediction and
         * copyPredictedLabels. Renaming one breaks those lookups.
         */
        protected Attribute createPredictionAttributes(ExampleSet exampleSet, Attribute label)
        {
            // The numeric prediction attribute is derived from the label and becomes the predicted
            // label. The nominal class prediction goes to a separate special attribute.
            Attribute predictedY = AttributeFactory.createAttribute(label, "prediction");
            predictedY.clearTransformations();

            ExampleTable table = exampleSet.getExampleTable();
            table.addAttribute(predictedY);
            exampleSet.getAttributes().setPredictedLabel(predictedY);

            String labelName = label.getName();

            // if the example set was supplied with an actual label we transfer this
            if (exampleSet.getAttributes().getLabel() != null && exampleSet.getAttributes().getLabel().isNumerical())
            {
                    // Make sure we keep the actually measured labels
                    Attribute actualclass = AttributeFactory.createAttribute("actualclass(" + labelName + ")", Ontology.NOMINAL);
                    // add the class names to the map
                    int numClasses = this.classNames_.length;
                    for (int i = 0; i < numClasses; i++)
                    {
                            // Mapping the names in classNames_ order fixes the nominal indices
                            // before any value is written.
                            actualclass.getMapping().mapString(this.classNames_[i]);
                    }
                    // add the actual class to the table
                    table.addAttribute(actualclass);
                    exampleSet.getAttributes().setSpecialAttribute(actualclass, "actualclass_"  + labelName);
            }

            // Prediction class
            Attribute predictedclass = AttributeFactory.createAttribute("predictedclass(" + labelName + ")", Ontology.NOMINAL);
            table.addAttribute(predictedclass);
            exampleSet.getAttributes().setSpecialAttribute(predictedclass, "predictedclass_"  + labelName);

            //mapping aanmaken

            for (String value : this.classNames_)
            {
                    // Create mapping
                    predictedclass.getMapping().mapString(value);

                    // First confidence threshold
                    Attribute confidence = AttributeFactory.createAttribute("confidence_L(" + value + ")", Ontology.REAL);
                    table.addAttribute(confidence);
                    exampleSet.getAttributes().setSpecialAttribute(confidence, "confidence_L_" + value);

                    // Second confidence treshold
                    confidence = AttributeFactory.createAttribute("confidence_U(" + value + ")", Ontology.REAL);
                    table.addAttribute(confidence);
                    exampleSet.getAttributes().setSpecialAttribute(confidence, "confidence_U_" + value);

                    // Minimum
                    confidence = AttributeFactory.createAttribute("confidence(" + value + ")", Ontology.REAL);
                    table.addAttribute(confidence);
                    exampleSet.getAttributes().setSpecialAttribute(confidence, "confidence_" + value);
            }

            return predictedclass;
        }
        
        /**
         * The destination's previous predicted label and confidences are removed first, and then
         * copies of the source's attributes are registered. The source is a remapped view of the
         * destination, so both read one example table and the copies see the values written during
         * prediction.
         */
        public void copyPredictedLabels(ExampleSet source, ExampleSet destination)
        {
                this.removePredictedLabel(destination, true, true);

                Attribute label = this.getLabel();
                String labelName = label.getName();

                // Transfer predicted class (is default)
                // get the predicted class values as a list from the metadata
                Attribute predictedClass = source.getAttributes().getSpecial("predictedclass_" + labelName);
                // The mapping values are the class names, so this finds the three confidence
                // attributes for each class. Any that are absent are skipped.
                Iterator<String> i = predictedClass.getMapping().getValues().iterator();

                while (i.hasNext())
                {
                        String value = i.next();

                        Attribute currentConfidenceAttribute = source.getAttributes().getSpecial("confidence_L_" + value);
                        if (currentConfidenceAttribute != null)
                        {
                                Attribute copyOfCurrentConfidenceAttribute = AttributeFactory.createAttribute(currentConfidenceAttribute);
                                destination.getAttributes().setSpecialAttribute(copyOfCurrentConfidenceAttribute, "confidence_L_" + value);
                        }

                        currentConfidenceAttribute = source.getAttributes().getSpecial("confidence_U_" + value);
                        if (currentConfidenceAttribute != null)
                        {
                                Attribute copyOfCurrentConfidenceAttribute = AttributeFactory.createAttribute(currentConfidenceAttribute);
                                destination.getAttributes().setSpecialAttribute(copyOfCurrentConfidenceAttribute, "confidence_U_" + value);
                        }

                        currentConfidenceAttribute = source.getAttributes().getSpecial("confidence_" + value);
                        if (currentConfidenceAttribute != null)
                        {
                                Attribute copyOfCurrentConfidenceAttribute = AttributeFactory.createAttribute(currentConfidenceAttribute);
                                destination.getAttributes().setSpecialAttribute(copyOfCurrentConfidenceAttribute, "confidence_" + value);
                        }
                }


                if (source.getAttributes().getLabel() != null && source.getAttributes().getLabel().isNumerical())
                {
                    // Check prediction results in case we have an actual value
                    Attribute copyOfActualY = AttributeFactory.createAttribute(source.getAttributes().getLabel());
                    copyOfActualY.setName("actualy" + "(" + labelName + ")");
                    destination.getAttributes().setSpecialAttribute(copyOfActualY, "actualy_" + labelName);

                    Attribute actualClass = source.getAttributes().getSpecial("actualclass_" + labelName);
                    Attribute copyOfActualClass = AttributeFactory.createAttribute(actualClass);
                    // The nominal actual class takes over the label role under the original label
                    // name, so the class prediction can be compared with it. The numeric label is
                    // kept under the "actualy_" role.
                    copyOfActualClass.setName(labelName);
                    destination.getAttributes().setLabel(copyOfActualClass); // change default class
                }

                // predicted class label
                Attribute copyOfPredictedClass = AttributeFactory.createAttribute(predictedClass);
                // The class becomes the predicted label, while the numeric regression value is
                // kept under the "predictedy_" role.
                copyOfPredictedClass.setName("prediction(" + labelName + ")");
                destination.getAttributes().setPredictedLabel(copyOfPredictedClass);


                Attribute predictedY = source.getAttributes().getPredictedLabel();
                Attribute copyOfPredictedY = AttributeFactory.createAttribute(predictedY);
                copyOfPredictedY.setName("predictedy" + "(" + labelName + ")");
                destination.getAttributes().setSpecialAttribute(copyOfPredictedY, "predictedy_" + labelName);

                Attribute costs = source.getAttributes().getCost();
                if (costs != null)
                {
                        destination.getAttributes().setSpecialAttribute(costs, "cost");
                }
        }
}
