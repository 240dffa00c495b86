// Stand-in for RapidMiner 5: the "collect" operator; passes its connected inputs on as one collection.
package com.rapidminer.operator;

import com.rapidminer.operator.ports.InputPortExtender;
import com.rapidminer.operator.ports.OutputPort;

public class IOCollector extends Operator {

    private final InputPortExtender inputExtender = new InputPortExtender("input", getInputPorts(), null, true);
    private final OutputPort collectionOutput = getOutputPorts().createPort("collection");

    public IOCollector(OperatorDescription description) {
        super(description);
        inputExtender.start();
    }

    /** The objects of "input 1", "input 2", ... in port order; a collection given is kept whole. */
    @Override
    public void doWork() throws OperatorException {
        // Collections stay whole; RapidMiner's unfold parameter is not offered.
        collectionOutput.deliver(new IOObjectCollection<IOObject>(inputExtender.<IOObject>getData(false)));
    }
}
