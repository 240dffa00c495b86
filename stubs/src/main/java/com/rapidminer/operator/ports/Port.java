// Stand-in for RapidMiner 5: a named port of an operator or of a subprocess, holding the object last passed through it.
package com.rapidminer.operator.ports;

import com.rapidminer.operator.IOObject;
import com.rapidminer.operator.Operator;

public abstract class Port {

    private final Operator owner;
    private final String name;
    private IOObject data;

    protected Port(Operator owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The operator of the port or, for a subprocess's port, the chain; null at the process root. */
    public Operator getOwner() {
        return owner;
    }

    protected IOObject getStoredData() {
        return data;
    }

    protected void setStoredData(IOObject data) {
        this.data = data;
    }

    /**
     * Takes no flags; RapidMiner's clear chooses what to clear by flags.
     */
    public void clear() {
        data = null;
    }
}
