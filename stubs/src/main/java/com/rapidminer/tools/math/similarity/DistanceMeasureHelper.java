// Stand-in for RapidMiner 5: builds the distance measure an operator's parameters choose.
package com.rapidminer.tools.math.similarity;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.UserError;

public class DistanceMeasureHelper {

    private final Operator operator;

    public DistanceMeasureHelper(Operator operator) {
        this.operator = operator;
    }

    /** The chosen measure; an error when the set has regular attributes that are not numerical. */
    public DistanceMeasure getInitializedMeasure(ExampleSet exampleSet) throws OperatorException {
        for (Attribute attribute : exampleSet.getAttributes()) {
            if (!attribute.isNumerical()) {
                throw new UserError(operator, 103, "numerical distance measures on attribute '" + attribute.getName() + "'");
            }
        }
        // Numerical measures only here; RapidMiner first chooses a measure type.
        return DistanceMeasures.createMeasure(operator.getParameterAsInt(DistanceMeasures.PARAMETER_NUMERICAL_MEASURE));
    }
}
