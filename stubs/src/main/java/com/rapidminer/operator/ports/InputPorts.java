// Stand-in for RapidMiner 5: the input ports of an operator, or the sinks of a subprocess.
package com.rapidminer.operator.ports;

import com.rapidminer.operator.IOObject;
import com.rapidminer.operator.Operator;

import java.util.ArrayList;
import java.util.List;

public class InputPorts {

    private final Operator owner;
    private final List<InputPort> ports = new ArrayList<InputPort>();
    private final List<InputPortExtender> extenders = new ArrayList<InputPortExtender>();

    public InputPorts(Operator owner) {
        this.owner = owner;
    }

    public InputPort createPort(String name) {
        return createPort(name, null);
    }

    public InputPort createPort(String name, Class<? extends IOObject> expectedType) {
        // Duplicate names are accepted; RapidMiner rejects a second port of the same name.
        InputPort port = new InputPort(owner, name, expectedType);
        ports.add(port);
        return port;
    }

    /** The port of that name; an extender creates its numbered ports up to the one asked for. Null if none. */
    public InputPort getPortByName(String name) {
        for (InputPort port : ports) {
            if (port.getName().equals(name)) {
                return port;
            }
        }
        for (InputPortExtender extender : extenders) {
            InputPort port = extender.extendTo(name);
            if (port != null) {
                return port;
            }
        }
        return null;
    }

    public List<InputPort> getAllPorts() {
        return new ArrayList<InputPort>(ports);
    }

    void addExtender(InputPortExtender extender) {
        extenders.add(extender);
    }
}
