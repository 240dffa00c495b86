/*
 * Builds a probabilistic neural network classifier for nominal labels by choosing the Gaussian
 * kernel width gamma and passing the full training set to PaDELPNNModel, which defers all
 * computation to prediction. learn reads the parameters declared in getParameterTypes. The
 * explicit gamma applies only when empirical_gamma is off and gamma is nonzero; otherwise gamma
 * comes from gamma_sensitivity and the number of regular attributes.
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
 * This operator remembers all input data which is potentially expensive but gives
 * good predictions.
 * </p>
 * 
 */
public class PaDELPNNLearner extends AbstractLearner {

    private static final long serialVersionUID = 3838111149393225425L;

    /**
     * The parameter name for &quot;Use empirical gamma?&quot;
     */
    public static final String PARAMETER_EMPIRICAL_GAMMA = "empirical_gamma";

    /**
     * The parameter name for &quot;Gamma sensitivity&quot;
     */
    public static final String PARAMETER_GAMMA_SENSITIVITY = "gamma_sensitivity";

    /**
     * The parameter name for &quot;Gamma&quot;
     */
    public static final String PARAMETER_GAMMA = "gamma";

    public PaDELPNNLearner(OperatorDescription description) {
        super(description);
    }

    /**
     * The returned model keeps the training examples themselves, so its size grows with the input
     * example set.
     */
    public Model learn(ExampleSet exampleSet) throws OperatorException {
        double gamma = getParameterAsDouble(PARAMETER_GAMMA);

        // A gamma of 0, which is the default and lower bound of that parameter, selects the
        // derived value even when empirical_gamma is false.
        if (getParameterAsBoolean(PARAMETER_EMPIRICAL_GAMMA) || gamma == 0.0d) {
            // gamma for which the kernel gives 0.5 at a per-attribute distance of the sensitivity
            double sensitivity = getParameterAsDouble(PARAMETER_GAMMA_SENSITIVITY);
            // With sensitivity 0.5 and 4 attributes, gamma = -0.6931 / (-0.25 * 4) = 0.6931. A
            // difference of 0.5 in each attribute gives squared distance 1 and kernel 0.5. A
            // sensitivity of 0, or no regular attributes, gives an infinite gamma.
            gamma = Math.log(0.5) / (-sensitivity * sensitivity * exampleSet.getAttributes().size());
        }
        return new PaDELPNNModel(exampleSet, gamma);
    }


    @Override
    public boolean supportsCapability(OperatorCapability capability) {
        // Accepts numerical attributes with binominal or polynominal labels; a numerical label, or
        // any other capability, is reported as unsupported.
        if (capability.equals(OperatorCapability.NUMERICAL_ATTRIBUTES)) {
            return true;
        }
        if (capability.equals(OperatorCapability.BINOMINAL_LABEL)) {
            return true;
        }
        if (capability.equals(OperatorCapability.POLYNOMINAL_LABEL)) {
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
        // only one of them is relevant at a time, and neither becomes mandatory.
        type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_EMPIRICAL_GAMMA, false, true));
        types.add(type);
        // The default of 0 with a lower bound of 0 means that leaving this unchanged still yields
        // the derived gamma in learn.
        type = new ParameterTypeDouble(PARAMETER_GAMMA, "The parameter gamma for rbf kernel functions (0 means it will default to using empirical gamma value).", 0.0, Double.POSITIVE_INFINITY, 0.0);
        type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_EMPIRICAL_GAMMA, false, false));
        types.add(type);

        return types;
    }
}
