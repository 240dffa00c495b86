// Stand-in for RapidMiner 5: a growing group of input ports "<name> 1", "<name> 2", ... read together.
package com.rapidminer.operator.ports;

import com.rapidminer.operator.IOObject;
import com.rapidminer.operator.IOObjectCollection;
import com.rapidminer.operator.UserError;
import com.rapidminer.operator.ports.metadata.MetaData;

import java.util.ArrayList;
import java.util.List;

public class InputPortExtender {

    private final String name;
    private final InputPorts ports;
    /** Design-time metadata each port expects; kept, not checked. */
    private final MetaData preconditionMetaData;
    private final boolean firstIsMandatory;
    private final List<InputPort> managedPorts = new ArrayList<InputPort>();

    public InputPortExtender(String name, InputPorts ports, MetaData preconditionMetaData, boolean firstIsMandatory) {
        this.name = name;
        this.ports = ports;
        this.preconditionMetaData = preconditionMetaData;
        this.firstIsMandatory = firstIsMandatory;
        ports.addExtender(this);
    }

    /** Creates the first port. */
    public void start() {
        extendTo(name + " 1");
    }

    /** Creates the numbered ports up to the named one and returns it; null if the name is not one of this group's. */
    InputPort extendTo(String portName) {
        if (!portName.startsWith(name + " ")) {
            return null;
        }
        int number;
        try {
            number = Integer.parseInt(portName.substring(name.length() + 1));
        } catch (NumberFormatException e) {
            return null;
        }
        if (number < 1) {
            return null;
        }
        // Ports appear when asked for by name; RapidMiner adds one whenever the last is connected.
        while (managedPorts.size() < number) {
            managedPorts.add(ports.createPort(name + " " + (managedPorts.size() + 1)));
        }
        return managedPorts.get(number - 1);
    }

    /** The objects received, in port order; collections are unfolded into their objects when asked. */
    @SuppressWarnings("unchecked")
    public <T extends IOObject> List<T> getData(boolean unfold) throws UserError {
        List<T> data = new ArrayList<T>();
        for (int i = 0; i < managedPorts.size(); i++) {
            IOObject object = managedPorts.get(i).getDataOrNull();
            if (object == null) {
                if (i == 0 && firstIsMandatory) {
                    managedPorts.get(0).getData(); // reports the missing object
                }
            } else if (unfold && object instanceof IOObjectCollection) {
                data.addAll(((IOObjectCollection<T>) object).getObjects());
            } else {
                data.add((T) object);
            }
        }
        return data;
    }
}
