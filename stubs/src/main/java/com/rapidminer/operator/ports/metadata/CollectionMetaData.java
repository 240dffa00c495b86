// Stand-in for RapidMiner 5 (design-time metadata, a plain holder): a collection of objects of one kind.
package com.rapidminer.operator.ports.metadata;

import com.rapidminer.operator.IOObjectCollection;

public class CollectionMetaData extends MetaData {

    private final MetaData elementMetaData;

    public CollectionMetaData(MetaData elementMetaData) {
        super(IOObjectCollection.class);
        this.elementMetaData = elementMetaData;
    }
}
