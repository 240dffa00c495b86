// Stand-in for RapidMiner 5: an operator that fits a preprocessing model on an example set and applies it.
package com.rapidminer.operator.preprocessing;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;
import com.rapidminer.tools.Ontology;

import java.util.ArrayList;
import java.util.List;

public abstract class PreprocessingOperator extends Operator {

    private final InputPort exampleSetInput = getInputPorts().createPort("example set input", ExampleSet.class);
    private final OutputPort exampleSetOutput = getOutputPorts().createPort("example set output");
    private final OutputPort originalOutput = getOutputPorts().createPort("original");
    private final OutputPort modelOutput = getOutputPorts().createPort("preprocessing model");

    public PreprocessingOperator(OperatorDescription description) {
        super(description);
    }

    public InputPort getExampleSetInputPort() {
        return exampleSetInput;
    }

    /** Fits the model on the given set: the regular attributes of the filtered types and all special ones. */
    public abstract PreprocessingModel createPreprocessingModel(ExampleSet exampleSet) throws OperatorException;

    public abstract Class<? extends PreprocessingModel> getPreprocessingModelClass();

    /** The value types of the regular attributes the model works on. */
    protected abstract int[] getFilterValueTypes();

    /** Whether the model may be applied as a view; if not, it works on a copy of the data in memory. */
    public boolean isSupportingView() {
        return true;
    }

    /**
     * Fits the model on (a copy of) the input, delivers the input unchanged as "original", the
     * model, and the copy with the model applied.
     */
    @Override
    public void doWork() throws OperatorException {
        ExampleSet exampleSet = exampleSetInput.getData();
        ExampleSet working = isSupportingView() ? (ExampleSet) exampleSet.clone() : MaterializeDataInMemory.materializeExampleSet(exampleSet, 0);
        ExampleSet filtered = (ExampleSet) working.clone();
        List<Attribute> other = new ArrayList<Attribute>();
        // Only the value types choose the attributes here; RapidMiner also narrows them by the
        // user's attribute subset parameters.
        for (Attribute attribute : filtered.getAttributes()) {
            boolean accepted = false;
            for (int type : getFilterValueTypes()) {
                accepted |= Ontology.isA(attribute.getValueType(), type);
            }
            if (!accepted) {
                other.add(attribute);
            }
        }
        for (Attribute attribute : other) {
            filtered.getAttributes().remove(attribute);
        }
        PreprocessingModel model = createPreprocessingModel(filtered);
        originalOutput.deliver(exampleSet);
        modelOutput.deliver(model);
        exampleSetOutput.deliver(model.apply(working));
    }
}
