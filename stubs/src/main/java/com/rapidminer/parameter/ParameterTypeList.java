// Stand-in for RapidMiner 5: a list of key/value pairs; empty by default.
package com.rapidminer.parameter;

public class ParameterTypeList extends ParameterType {

    public ParameterTypeList(String key, String description, ParameterType keyType, ParameterType valueType) {
        super(key, description);
    }

    @Override
    public String getDefaultValueAsString() {
        return "";
    }
}
