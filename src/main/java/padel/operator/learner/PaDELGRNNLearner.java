/*
 * Builds a general regression model for numerical labels by choosing the Gaussian kernel width
 * gamma and handing the whole training set to PaDELGRNNModel, which does all of its work at
 * prediction time. learn reads the parameters declared in getParameterTypes. The explicit gamma is
 * used only when empirical_gamma is off and gamma is nonzero; otherwise gamma is derived from
 * gamma_sensitivity and the number of regular attributes.
 */
package padel.operator.learner;

import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.Model;
import com.rapidminer.operator.OperatorCapability;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.learner.AbstractLearner;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeBoolean;
import com.rapidminer.parameter.ParameterTypeDouble;
import com.rapidminer.parameter.conditions.BooleanParameterCondition;

import java.util.List;

/**
 * <p>
 * This operator remembers all input data which is potentially expensive but gives good predictions.
 * </p>
 *
 */
public class PaDELGRNNLearner extends AbstractLearner {

    private static final long serialVersionUID = 3539239238385838383L;

    public static final String PARAMETER_EMPIRICAL_GAMMA = "empirical_gamma";

    public static final String PARAMETER_GAMMA_SENSITIVITY = "gamma_sensitivity";

    public static final String PARAMETER_GAMMA = "gamma";

    public PaDELGRNNLearner(OperatorDescription description) {
        super(description);
    }

    @Override
    public Model learn(ExampleSet exampleSet) throws OperatorException {
        double gamma = getParameterAsDouble(PARAMETER_GAMMA);

        // A gamma of 0, which is both the parameter's default and its lower bound, falls back to
        // the derived value even when empirical_gamma is false.
        if (getParameterAsBoolean(PARAMETER_EMPIRICAL_GAMMA) || gamma == 0.0d) {
            // gamma for which the kernel gives 0.5 at a per-attribute distance of the sensitivity
            double sensitivity = getParameterAsDouble(PARAMETER_GAMMA_SENSITIVITY);
            // With sensitivity 0.1 and 10 attributes, gamma = -0.6931 / (-0.01 * 10) = 6.931. An
            // example that differs by 0.1 in every attribute then has squared distance 0.1 and
            // kernel exp(-0.6931) = 0.5. A sensitivity of 0, or no regular attributes, makes the
            // divisor zero and gamma infinite.
            gamma = Math.log(0.5) / (-sensitivity * sensitivity * exampleSet.getAttributes().size());
        }
        return new PaDELGRNNModel(exampleSet, gamma);
    }

    
    @Override
    public boolean supportsCapability(OperatorCapability capability) {
        // Only numerical attributes and a numerical label are accepted; every other capability,
        // nominal data included, is reported as unsupported.
        if (capability.equals(OperatorCapability.NUMERICAL_ATTRIBUTES)) {
            return true;
        }
        if (capability.equals(OperatorCapability.NUMERICAL_LABEL)) {
            return true;
        }
        return false;
    }

    
    @Override
    public List<ParameterType> getParameterTypes() {
        List<ParameterType> types = super.getParameterTypes();
        ParameterType type;

        type = new ParameterTypeBoolean(PARAMETER_EMPIRICAL_GAMMA, "Use empirical gamma value?", true);
        type.setExpert(false);
        types.add(type);
        type = new ParameterTypeDouble(PARAMETER_GAMMA_SENSITIVITY, "Gamma sensitivity. It is the value of (x1-x2) for which the Gaussian curve should give a value of 0.5. The gamma will be calculated from ln(0.5) / (-gamma_sensitivity*gamma_sensitivity*#attributes).", 0.0, Double.POSITIVE_INFINITY, 0.1);
        // gamma_sensitivity depends on empirical_gamma being true and gamma on it being false, so
        // only one of the two applies at a time. Neither parameter is made mandatory.
        type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_EMPIRICAL_GAMMA, false, true));
        types.add(type);
        type = new ParameterTypeDouble(PARAMETER_GAMMA, "The parameter gamma for rbf kernel functions (0 means it will default to using empirical gamma value).", 0.0, Double.POSITIVE_INFINITY, 0.0);
        type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_EMPIRICAL_GAMMA, false, false));
        types.add(type);
        return types;
    }
}
