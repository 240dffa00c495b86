/*
 * Predicts a numerical label as the kernel-weighted average of all training labels, the classical
 * general regression neural network. The constructor keeps an in-memory copy of the training
 * examples and the gamma chosen by the learner. performPrediction compares each incoming example
 * with every stored one through GaussianKernel, so prediction cost grows with training size times
 * test size times attribute count.
 */
package padel.operator.learner;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Attributes;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.table.DataRowFactory;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.learner.PredictionModel;
import com.rapidminer.operator.preprocessing.MaterializeDataInMemory;
import com.rapidminer.parameter.UndefinedParameterError;
import com.rapidminer.tools.Tools;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of the classical GRNN algorithm
 *
 */
public class PaDELGRNNModel extends PredictionModel {


    private static final long serialVersionUID = 1123939020101093593L;

    /**
     * Kernel width used in exp(-gamma * squared distance); a larger value makes weights fall off
     * faster with distance.
     */
    private double gamma_;
    
    /**
     * Materialized copy of the training data, read in full for each predicted example; it is null
     * if materialization threw UndefinedParameterError.
     */
    private ExampleSet trainSet_;

    public PaDELGRNNModel(ExampleSet exampleSet, double gamma) {
        super(exampleSet);
        trainSet_ = CopyExampleSet(exampleSet);
        gamma_ = gamma;
    }

    @Override
    public ExampleSet performPrediction(ExampleSet exampleSet, Attribute predictedLabel) throws OperatorException {
        for (Example example : exampleSet) {
            double numerator = 0.0d;
            double denominator = 0.0d;
            // Each training example contributes its label scaled by its kernel weight, and the
            // weights are summed separately for normalisation.
            for (Example train : trainSet_) {
                double weight = GaussianKernel(train, example, gamma_);
                numerator += train.getLabel() * weight;
                denominator += weight;
            }
            // The denominator is zero when every weight underflows to 0, as for an example far
            // from all training data, and the prediction is then NaN.
            if (denominator == 0) {
                example.setValue(predictedLabel, Double.NaN);
            } else {
                // For example, labels 1 and 3 with weights 0.5 and 0.25 give (0.5 + 0.75) / 0.75 =
                // 1.667, pulled toward the closer example.
                example.setValue(predictedLabel, numerator / denominator);
            }
        }
        return exampleSet;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        // Only gamma is reported, because the stored training examples are the rest of the model.
        result.append(Tools.getLineSeparator() + "gamma: " + gamma_);
        return result.toString();
    }

    /**
     * Returns exp(-gamma * squared Euclidean distance) over the training example's regular
     * attributes, so identical examples give 1. Each test attribute is looked up by name, so
     * column order may differ between the training and test sets.
     */
    private static double GaussianKernel(Example train, Example test, double gamma) {
        double s1 = 0.0d;
        Iterator<Attribute> it = train.getAttributes().iterator();
        Attributes testAttributes = test.getAttributes();
        while (it.hasNext()) {

            Attribute attrTrain = it.next();
            Attribute attrTest = testAttributes.getRegular(attrTrain.getName());
            double diff = train.getValue(attrTrain) - test.getValue(attrTest);
            s1 += diff * diff;
        }
        return Math.exp(-gamma * s1);
    }

    /**
     * Copies the given example set into memory using {@link MaterializeDataInMemory}.
     * @param source The template example set
     * @return A new example set with same structure and values as source, or null if copying failed
     */
    protected ExampleSet CopyExampleSet(ExampleSet source) {

        ExampleSet destination = null;
        try {
            destination = MaterializeDataInMemory.materializeExampleSet(source, DataRowFactory.TYPE_DOUBLE_ARRAY);
        } catch (UndefinedParameterError ex) {
            Logger.getLogger(PaDELGRNNModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        return destination;
    }
}
