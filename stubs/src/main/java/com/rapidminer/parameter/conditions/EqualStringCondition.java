// Stand-in for RapidMiner 5: a parameter shown while another parameter has one of the given values; a plain holder.
package com.rapidminer.parameter.conditions;

import com.rapidminer.operator.Operator;

public class EqualStringCondition extends ParameterCondition {

    private final String[] values;

    public EqualStringCondition(Operator operator, String conditionParameter, boolean becomeMandatory, String... values) {
        super(operator, conditionParameter, becomeMandatory);
        this.values = values;
    }
}
