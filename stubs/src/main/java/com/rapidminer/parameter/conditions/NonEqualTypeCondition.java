// Stand-in for RapidMiner 5: a parameter shown while a category parameter is none of the given indices; a plain holder.
package com.rapidminer.parameter.conditions;

import com.rapidminer.operator.Operator;

public class NonEqualTypeCondition extends ParameterCondition {

    private final int[] types;

    public NonEqualTypeCondition(Operator operator, String conditionParameter, String[] options, boolean becomeMandatory, int... types) {
        super(operator, conditionParameter, becomeMandatory);
        this.types = types;
    }
}
