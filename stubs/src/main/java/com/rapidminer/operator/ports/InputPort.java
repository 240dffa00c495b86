// Stand-in for RapidMiner 5: a port through which an operator (or a subprocess sink) receives an object.
package com.rapidminer.operator.ports;

import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.IOObject;
import com.rapidminer.operator.Operator;
import com.rapidminer.operator.UserError;
import com.rapidminer.operator.ports.metadata.ExampleSetMetaData;
import com.rapidminer.operator.ports.metadata.MetaData;
import com.rapidminer.operator.ports.metadata.Precondition;

import java.util.ArrayList;
import java.util.List;

public class InputPort extends Port {

    private final Class<? extends IOObject> expectedType;
    /** Design-time preconditions; kept, not checked. */
    private final List<Precondition> preconditions = new ArrayList<Precondition>();

    public InputPort(Operator owner, String name, Class<? extends IOObject> expectedType) {
        super(owner, name);
        this.expectedType = expectedType;
    }

    public void addPrecondition(Precondition precondition) {
        preconditions.add(precondition);
    }

    public void receive(IOObject object) {
        setStoredData(object);
    }

    /** The received object; an error when there is none or it is not of the port's type. */
    @SuppressWarnings("unchecked")
    public <T extends IOObject> T getData() throws UserError {
        IOObject data = getStoredData();
        if (data == null) {
            throw new UserError(getOwner(), 149, getName());
        }
        if (expectedType != null && !expectedType.isInstance(data)) {
            throw new UserError(getOwner(), 156, getName(), expectedType.getSimpleName(), data.getClass().getSimpleName());
        }
        return (T) data;
    }

    @SuppressWarnings("unchecked")
    public <T extends IOObject> T getDataOrNull() {
        return (T) getStoredData();
    }

    /** The kind of object received, or null while nothing is. */
    public MetaData getMetaData() {
        IOObject data = getStoredData();
        if (data == null) {
            return null;
        }
        // Built from the data held, with no attributes listed; RapidMiner gives the metadata
        // propagated at design time.
        return data instanceof ExampleSet ? new ExampleSetMetaData() : new MetaData(data.getClass());
    }
}
