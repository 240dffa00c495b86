// Stand-in for RapidMiner 5: the output ports of an operator, or the sources of a subprocess.
package com.rapidminer.operator.ports;

import com.rapidminer.operator.Operator;

import java.util.ArrayList;
import java.util.List;

public class OutputPorts {

    private final Operator owner;
    private final List<OutputPort> ports = new ArrayList<OutputPort>();

    public OutputPorts(Operator owner) {
        this.owner = owner;
    }

    public OutputPort createPort(String name) {
        // Duplicate names are accepted here; RapidMiner rejects them.
        OutputPort port = new OutputPort(owner, name);
        ports.add(port);
        return port;
    }

    /** The port of that name, or null. */
    public OutputPort getPortByName(String name) {
        for (OutputPort port : ports) {
            if (port.getName().equals(name)) {
                return port;
            }
        }
        return null;
    }
}
