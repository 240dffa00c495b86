// Stand-in for RapidMiner 5: a design-time condition on another parameter that decides whether the editor shows a parameter; a plain holder.
package com.rapidminer.parameter.conditions;

import com.rapidminer.operator.Operator;

public abstract class ParameterCondition {

    private final Operator operator;
    private final String conditionParameter;
    private final boolean becomeMandatory;

    protected ParameterCondition(Operator operator, String conditionParameter, boolean becomeMandatory) {
        this.operator = operator;
        this.conditionParameter = conditionParameter;
        this.becomeMandatory = becomeMandatory;
    }
}
