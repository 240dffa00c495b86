// Stand-in for RapidMiner 5: a parameter shown while a boolean parameter has the given value; a plain holder.
package com.rapidminer.parameter.conditions;

import com.rapidminer.operator.Operator;

public class BooleanParameterCondition extends ParameterCondition {

    private final boolean conditionValue;

    public BooleanParameterCondition(Operator operator, String conditionParameter, boolean becomeMandatory, boolean conditionValue) {
        super(operator, conditionParameter, becomeMandatory);
        this.conditionValue = conditionValue;
    }
}
