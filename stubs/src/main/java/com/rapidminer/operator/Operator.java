// Stand-in for RapidMiner 5: an operator with ports, parameters and reported values; doWork does its job.
package com.rapidminer.operator;

import com.rapidminer.Process;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.InputPorts;
import com.rapidminer.operator.ports.OutputPorts;
import com.rapidminer.operator.ports.metadata.MDTransformer;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeCategory;
import com.rapidminer.parameter.ParameterTypeString;
import com.rapidminer.parameter.UndefinedParameterError;
import com.rapidminer.tools.LogService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Operator {

    private final InputPorts inputPorts = new InputPorts(this);
    private final OutputPorts outputPorts = new OutputPorts(this);
    private final MDTransformer transformer = new MDTransformer();
    private final Map<String, String> parameters = new HashMap<String, String>();
    private final Map<String, List<String[]>> listParameters = new HashMap<String, List<String[]>>();
    /**
     * Starts empty, so getValue gives null for the apply count and run time that RapidMiner's
     * operators report under built-in values.
     */
    private final Map<String, Value> values = new LinkedHashMap<String, Value>();
    private List<ParameterType> parameterTypes;
    private String name;
    private Process process;

    public Operator(OperatorDescription description) {
        name = description == null ? getClass().getSimpleName() : description.getKey();
    }

    public abstract void doWork() throws OperatorException;

    /** Runs the operator; its input ports are emptied afterwards. */
    public void execute() throws OperatorException {
        // Only doWork runs here; the stop check, breakpoints and the counting and timing of runs
        // that RapidMiner does around it are missing.
        doWork();
        for (InputPort port : inputPorts.getAllPorts()) {
            port.clear();
        }
    }

    public InputPorts getInputPorts() {
        return inputPorts;
    }

    public OutputPorts getOutputPorts() {
        return outputPorts;
    }

    public MDTransformer getTransformer() {
        return transformer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The process the operator was loaded into, or null. */
    public Process getProcess() {
        return process;
    }

    public void setProcess(Process process) {
        this.process = process;
    }

    public List<ParameterType> getParameterTypes() {
        return new ArrayList<ParameterType>();
    }

    /** Sets a parameter from its text; a category may be given by its name or index. */
    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void setListParameter(String key, List<String[]> list) {
        listParameters.put(key, new ArrayList<String[]>(list));
    }

    private ParameterType getParameterType(String key) throws UndefinedParameterError {
        if (parameterTypes == null) {
            parameterTypes = getParameterTypes();
        }
        for (ParameterType type : parameterTypes) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }
        throw new UndefinedParameterError(key, "operator '" + name + "' has no such parameter");
    }

    /** The set value or the default; an error if there is neither, unless the parameter is an optional string. */
    private String getParameter(String key) throws UndefinedParameterError {
        ParameterType type = getParameterType(key);
        String value = parameters.containsKey(key) ? parameters.get(key) : type.getDefaultValueAsString();
        if (value == null && !(type instanceof ParameterTypeString && ((ParameterTypeString) type).isOptional())) {
            throw new UndefinedParameterError(key, "no value is set and there is no default");
        }
        return value;
    }

    public String getParameterAsString(String key) throws UndefinedParameterError {
        return getParameter(key);
    }

    /** For a category, the index of the chosen category. */
    public int getParameterAsInt(String key) throws UndefinedParameterError {
        ParameterType type = getParameterType(key);
        String value = getParameter(key);
        if (type instanceof ParameterTypeCategory) {
            return ((ParameterTypeCategory) type).getIndex(value);
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new UndefinedParameterError(key, "'" + value + "' is not an integer");
        }
    }

    public double getParameterAsDouble(String key) throws UndefinedParameterError {
        String value = getParameter(key);
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new UndefinedParameterError(key, "'" + value + "' is not a number");
        }
    }

    public boolean getParameterAsBoolean(String key) throws UndefinedParameterError {
        return Boolean.parseBoolean(getParameter(key).trim());
    }

    /** The key/value pairs of a list parameter, in the order given; empty when unset. */
    public List<String[]> getParameterList(String key) throws UndefinedParameterError {
        getParameterType(key);
        List<String[]> list = listParameters.get(key);
        return list == null ? Collections.<String[]>emptyList() : new ArrayList<String[]>(list);
    }

    public void addValue(Value value) {
        values.put(value.getKey(), value);
    }

    /** A reported value by its key, or null. */
    public Value getValue(String key) {
        return values.get(key);
    }

    public void log(String message) {
        LogService.getRoot().info(name + ": " + message);
    }
}
