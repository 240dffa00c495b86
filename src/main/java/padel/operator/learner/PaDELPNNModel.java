/*
 * Classifies examples with a probabilistic neural network. For each class it averages Gaussian
 * kernel values between the example and that class's training examples, records the averages as
 * confidences, and predicts the class with the strictly highest one. The constructor stores an
 * in-memory copy of the training data and groups its row indices by label index in populations_.
 * performPrediction walks those groups class by class, and GaussianKernel supplies each pairwise
 * term.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of the classical PNN algorithm, adapted for use in RapidMiner.
 *
 */
public class PaDELPNNModel extends PredictionModel {

    private static final long serialVersionUID = 5553325333553323619L;
    private double gamma_;
    /**
     * Read by position through the indices held in populations_; it is null if materialization
     * threw UndefinedParameterError.
     */
    private ExampleSet trainSet_;
    /**
     * The outer index is the label mapping index and the inner lists hold row positions; it is
     * filled once in the constructor.
     */
    private ArrayList<ArrayList<Integer>> populations_;

    public PaDELPNNModel(ExampleSet exampleSet, double gamma) {
        super(exampleSet);
        trainSet_ = CopyExampleSet(exampleSet);
        gamma_ = gamma;

        Attribute label = exampleSet.getAttributes().getLabel();

        // indices of the training examples, grouped by class
        populations_ = new ArrayList<ArrayList<Integer>>();

        // There is one list per value in the label mapping, so a class with no training examples
        // still gets an empty list.
        int classCount = label.getMapping().size();

        for (int i = 0; i < classCount; ++i) {
            populations_.add(new ArrayList<Integer>());
        }

        int exampleCount = exampleSet.size();

        for (int i = 0; i < exampleCount; ++i) {
            // A nominal label value is its mapping index, so casting it to int selects the
            // population. Rows are numbered in exampleSet but later read from trainSet_, so both
            // must keep the same order.
            int classIndex = (int) exampleSet.getExample(i).getLabel();
            populations_.get(classIndex).add(i);
        }
    }

    @Override
    public ExampleSet performPrediction(ExampleSet exampleSet, Attribute predictedLabel) throws OperatorException {
        int classCount = populations_.size();

        for (Example example : exampleSet) {
            double maxProbability = 0.0d;
            double bestClass = Double.NaN;
            double[] probabilities = new double[classCount];

            for (int c = 0; c < classCount; ++c) {
                ArrayList<Integer> classIndices = populations_.get(c);

                probabilities[c] = 0.0d;

                int classSize = classIndices.size();

                for (int i = 0; i < classSize; ++i) {
                    Example train = trainSet_.getExample(classIndices.get(i).intValue());
                    probabilities[c] += GaussianKernel(train, example, gamma_);
                }

                // An empty class divides 0 by 0 and gives NaN, which fails both comparisons below
                // and so never becomes or cancels the best class.
                probabilities[c] /= classSize;

                // Confidences are class-average kernel values and need not sum to 1 across
                // classes.
                example.setConfidence(predictedLabel.getMapping().mapIndex(c), probabilities[c]);

                // a tie for the highest probability leaves the prediction undefined
                if (probabilities[c] > maxProbability) {
                    maxProbability = probabilities[c];
                    bestClass = c;
                } else if (probabilities[c] == maxProbability) {
                    bestClass = Double.NaN;
                }
            }

            // The predicted value is the class index as a double, interpreted through
            // predictedLabel's mapping, or NaN when undefined.
            example.setValue(predictedLabel, bestClass);
        }

        return exampleSet;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append(Tools.getLineSeparator() + "gamma: " + gamma_);
        return result.toString();
    }

    /**
     * As in the GRNN kernel, test attributes are looked up by name, so their order may differ from
     * training.
     */
    private static double GaussianKernel(Example train, Example test, double gamma) {
        double s1 = 0.0d;

        Iterator<Attribute> it = train.getAttributes().iterator();
        Attributes testAttributes = test.getAttributes();

        while (it.hasNext()) {
            Attribute attr = it.next();
            double diff = train.getValue(attr) - test.getValue(testAttributes.getRegular(attr.getName()));
            s1 += diff * diff;
        }

        // Identical attribute values give 1, and the value falls toward 0 as the squared distance
        // grows.
        return Math.exp(-gamma * s1);
    }

    /**
     * Copies the given example set into memory using {@link MaterializeDataInMemory}.
     *
     * @param source The template example set
     * @return A new example set with same structure and values as source, or null if copying failed
     */
    protected ExampleSet CopyExampleSet(ExampleSet source) {

        ExampleSet destination = null;
        try {
            destination = MaterializeDataInMemory.materializeExampleSet(source, DataRowFactory.TYPE_DOUBLE_ARRAY);
        } catch (UndefinedParameterError ex) {
            Logger.getLogger(PaDELPNNModel.class.getName()).log(Level.SEVERE, null, ex);
        }
        return destination;
    }
}
