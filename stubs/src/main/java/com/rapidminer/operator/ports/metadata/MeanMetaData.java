// Stand-in for RapidMiner 5 (design-time metadata, a plain holder): the expected mean of an attribute, or that it is unknown.
package com.rapidminer.operator.ports.metadata;

public class MeanMetaData {

    private boolean known = true;

    public void setUnkown() {
        known = false;
    }

    public MeanMetaData copy() {
        MeanMetaData copy = new MeanMetaData();
        copy.known = known;
        return copy;
    }
}
