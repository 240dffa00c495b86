// Stand-in for RapidMiner 5: an error while an operator runs.
package com.rapidminer.operator;

public class OperatorException extends Exception {

    private static final long serialVersionUID = 1L;

    public OperatorException(String message) {
        super(message);
    }
}
