// Stand-in for RapidMiner 5: checks that a learner supports the attribute and label types of an example set.
package com.rapidminer.operator.learner;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorCapability;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.UserError;
import com.rapidminer.tools.LogService;
import com.rapidminer.tools.Ontology;

public class CapabilityCheck {

    private final Learner learner;
    private final boolean onlyWarn;

    /** With onlyWarn a capability the learner lacks is logged instead of failing the run. */
    public CapabilityCheck(Learner learner, boolean onlyWarn) {
        this.learner = learner;
        this.onlyWarn = onlyWarn;
    }

    /**
     * Only value types are checked here; missing values and example weights pass whatever the
     * learner supports, unlike RapidMiner's check.
     */
    public void checkLearnerCapabilities(Operator operator, ExampleSet exampleSet) throws OperatorException {
        for (Attribute attribute : exampleSet.getAttributes()) {
            check(operator, attribute.isNumerical() ? OperatorCapability.NUMERICAL_ATTRIBUTES
                    : Ontology.isA(attribute.getValueType(), Ontology.BINOMINAL) ? OperatorCapability.BINOMINAL_ATTRIBUTES
                    : OperatorCapability.POLYNOMINAL_ATTRIBUTES);
        }
        Attribute label = exampleSet.getAttributes().getLabel();
        if (label != null) {
            check(operator, label.isNumerical() ? OperatorCapability.NUMERICAL_LABEL
                    : Ontology.isA(label.getValueType(), Ontology.BINOMINAL) ? OperatorCapability.BINOMINAL_LABEL
                    : OperatorCapability.POLYNOMINAL_LABEL);
        }
    }

    private void check(Operator operator, OperatorCapability capability) throws OperatorException {
        if (!learner.supportsCapability(capability)) {
            UserError error = new UserError(operator, 501, capability);
            if (!onlyWarn) {
                throw error;
            }
            LogService.getRoot().warning(error.getMessage());
        }
    }
}
