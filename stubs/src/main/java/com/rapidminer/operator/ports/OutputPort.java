// Stand-in for RapidMiner 5: a port through which an operator (or a subprocess source) delivers an object.
package com.rapidminer.operator.ports;

import com.rapidminer.operator.IOObject;
import com.rapidminer.operator.Operator;

public class OutputPort extends Port {

    private InputPort destination;

    public OutputPort(Operator owner, String name) {
        super(owner, name);
    }

    public void connectTo(InputPort destination) {
        this.destination = destination;
    }

    /** Keeps the object and hands it to the connected input port, if any. */
    public void deliver(IOObject object) {
        setStoredData(object);
        if (destination != null) {
            destination.receive(object);
        }
    }

    public IOObject getDataOrNull() {
        return getStoredData();
    }
}
