// Stand-in for RapidMiner 5: a subprocess, its operators in order between its sources and sinks.
package com.rapidminer.operator;

import com.rapidminer.operator.ports.InputPorts;
import com.rapidminer.operator.ports.OutputPorts;

import java.util.ArrayList;
import java.util.List;

public class ExecutionUnit {

    private final String name;
    private final OutputPorts innerSources;
    private final InputPorts innerSinks;
    private final List<Operator> operators = new ArrayList<Operator>();

    /** The chain is null for a process's root. */
    public ExecutionUnit(OperatorChain chain, String name) {
        this.name = name;
        innerSources = new OutputPorts(chain);
        innerSinks = new InputPorts(chain);
    }

    public String getName() {
        return name;
    }

    /** Where the subprocess's input comes from: its operators read it. */
    public OutputPorts getInnerSources() {
        return innerSources;
    }

    /** Where the subprocess's results go: the chain reads them. */
    public InputPorts getInnerSinks() {
        return innerSinks;
    }

    public void addOperator(Operator operator) {
        operators.add(operator);
    }

    public List<Operator> getOperators() {
        return new ArrayList<Operator>(operators);
    }

    /** Runs the operators in order; it can run again and again. */
    public void execute() throws OperatorException {
        for (Operator operator : operators) {
            operator.execute();
        }
    }
}
