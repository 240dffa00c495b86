// Stand-in for RapidMiner 5: the objects handed to a process or returned by it, in order.
package com.rapidminer.operator;

public class IOContainer {

    private final IOObject[] objects;

    public IOContainer(IOObject... objects) {
        this.objects = objects.clone();
    }

    public IOObject[] getIOObjects() {
        return objects.clone();
    }
}
