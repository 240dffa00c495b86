// Stand-in for RapidMiner 5: a parameter shown while a category parameter is one of the given indices; a plain holder.
package com.rapidminer.parameter.conditions;

import com.rapidminer.operator.Operator;

public class EqualTypeCondition extends ParameterCondition {

    private final int[] types;

    public EqualTypeCondition(Operator operator, String conditionParameter, String[] options, boolean becomeMandatory, int... types) {
        super(operator, conditionParameter, becomeMandatory);
        this.types = types;
    }
}
