// Stand-in for RapidMiner 5 (design-time metadata, a plain holder): what kind of object a port carries.
package com.rapidminer.operator.ports.metadata;

import com.rapidminer.operator.IOObject;

public class MetaData {

    private final Class<? extends IOObject> dataClass;

    public MetaData(Class<? extends IOObject> dataClass) {
        this.dataClass = dataClass;
    }
}
