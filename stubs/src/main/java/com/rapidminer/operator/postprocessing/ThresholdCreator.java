// Stand-in for RapidMiner 5: the "create_threshold" operator; delivers the Threshold its parameters describe.
package com.rapidminer.operator.postprocessing;

import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.OutputPort;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeDouble;
import com.rapidminer.parameter.ParameterTypeString;

import java.util.List;

public class ThresholdCreator extends Operator {

    public static final String PARAMETER_THRESHOLD = "threshold";
    public static final String PARAMETER_FIRST_CLASS = "first_class";
    public static final String PARAMETER_SECOND_CLASS = "second_class";

    private final OutputPort thresholdOutput = getOutputPorts().createPort("output");

    public ThresholdCreator(OperatorDescription description) {
        super(description);
    }

    @Override
    public void doWork() throws OperatorException {
        thresholdOutput.deliver(new Threshold(getParameterAsDouble(PARAMETER_THRESHOLD),
                getParameterAsString(PARAMETER_FIRST_CLASS), getParameterAsString(PARAMETER_SECOND_CLASS)));
    }

    @Override
    public List<ParameterType> getParameterTypes() {
        List<ParameterType> types = super.getParameterTypes();
        types.add(new ParameterTypeDouble(PARAMETER_THRESHOLD, "Above it, the second class's confidence gives the second class.", 0, 1, 0.5));
        types.add(new ParameterTypeString(PARAMETER_FIRST_CLASS, "The class predicted at or below the threshold."));
        types.add(new ParameterTypeString(PARAMETER_SECOND_CLASS, "The class predicted above the threshold."));
        return types;
    }
}
