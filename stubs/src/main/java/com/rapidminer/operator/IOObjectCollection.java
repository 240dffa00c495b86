// Stand-in for RapidMiner 5: several IO objects passed on as one.
package com.rapidminer.operator;

import java.util.ArrayList;
import java.util.List;

public class IOObjectCollection<T extends IOObject> extends AbstractIOObject {

    private static final long serialVersionUID = 1L;

    private final List<T> objects;

    public IOObjectCollection(List<T> objects) {
        this.objects = new ArrayList<T>(objects);
    }

    public List<T> getObjects() {
        return objects;
    }

    @Override
    public String toString() {
        return "Collection of " + objects.size() + " objects: " + objects;
    }
}
