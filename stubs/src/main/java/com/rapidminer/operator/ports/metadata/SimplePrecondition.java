// Stand-in for RapidMiner 5 (design-time metadata, a plain holder): an input port expects an object of a kind, maybe optionally.
package com.rapidminer.operator.ports.metadata;

import com.rapidminer.operator.ports.InputPort;

public class SimplePrecondition implements Precondition {

    private final InputPort port;
    private final MetaData expected;
    private final boolean mandatory;

    public SimplePrecondition(InputPort port, MetaData expected, boolean mandatory) {
        this.port = port;
        this.expected = expected;
        this.mandatory = mandatory;
    }
}
