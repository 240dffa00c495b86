// Stand-in for RapidMiner 5: a named text result.
package com.rapidminer.operator;

public class SimpleResultObject extends AbstractIOObject {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String text;

    public SimpleResultObject(String name, String text) {
        this.name = name;
        this.text = text;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return text;
    }
}
