// Stand-in for RapidMiner 5: an operator that owns subprocesses.
package com.rapidminer.operator;

public abstract class OperatorChain extends Operator {

    private final ExecutionUnit[] subprocesses;

    public OperatorChain(OperatorDescription description, String... subprocessNames) {
        super(description);
        subprocesses = new ExecutionUnit[subprocessNames.length];
        for (int i = 0; i < subprocessNames.length; i++) {
            subprocesses[i] = new ExecutionUnit(this, subprocessNames[i]);
        }
    }

    public ExecutionUnit getSubprocess(int index) {
        return subprocesses[index];
    }

    public int getNumberOfSubprocesses() {
        return subprocesses.length;
    }
}
