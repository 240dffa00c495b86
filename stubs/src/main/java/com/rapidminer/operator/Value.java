// Stand-in for RapidMiner 5: a value an operator reports (logs) under a key.
package com.rapidminer.operator;

public abstract class Value {

    private final String key;
    private final String description;

    protected Value(String key, String description) {
        this.key = key;
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    /** The current value. */
    public abstract Object getValue();
}
