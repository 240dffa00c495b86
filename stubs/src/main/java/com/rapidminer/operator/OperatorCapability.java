// Stand-in for RapidMiner 5: what kinds of data a learner accepts.
package com.rapidminer.operator;

public enum OperatorCapability {
    /**
     * RapidMiner also lists missing values, weights and more.
     */
    NUMERICAL_ATTRIBUTES, POLYNOMINAL_ATTRIBUTES, BINOMINAL_ATTRIBUTES, NUMERICAL_LABEL, POLYNOMINAL_LABEL, BINOMINAL_LABEL
}
