// Stand-in for RapidMiner 5: the key under which an operator class is registered.
package com.rapidminer.operator;

public class OperatorDescription {

    private final String key;
    private final Class<? extends Operator> operatorClass;

    public OperatorDescription(String key, Class<? extends Operator> operatorClass) {
        this.key = key;
        this.operatorClass = operatorClass;
    }

    public String getKey() {
        return key;
    }

    /** A new operator of the class, named after the key. */
    public Operator createOperator() throws OperatorException {
        try {
            return operatorClass.getConstructor(OperatorDescription.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new OperatorException("Cannot create operator '" + key + "' (" + operatorClass.getName() + "): " + cause);
        }
    }
}
