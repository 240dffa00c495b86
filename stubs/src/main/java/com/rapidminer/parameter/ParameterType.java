// Stand-in for RapidMiner 5: a parameter of an operator, with its key, description and default.
package com.rapidminer.parameter;

import com.rapidminer.parameter.conditions.ParameterCondition;

import java.util.ArrayList;
import java.util.List;

public abstract class ParameterType {

    private final String key;
    private final String description;
    private boolean expert = true;
    /** Design-time conditions under which the editor shows the parameter; kept, not checked. */
    private final List<ParameterCondition> conditions = new ArrayList<ParameterCondition>();

    protected ParameterType(String key, String description) {
        this.key = key;
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public void setExpert(boolean expert) {
        this.expert = expert;
    }

    public void registerDependencyCondition(ParameterCondition condition) {
        conditions.add(condition);
    }

    /** The value used when none is set, as text; null when the parameter has no default. */
    public abstract String getDefaultValueAsString();
}
