// Stand-in for RapidMiner 5: the "write_model" operator; writes a model serialized to "model_file" and passes it on.
package com.rapidminer.operator.io;

import com.rapidminer.operator.Model;
import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

public class ModelWriter extends Operator {

    private final InputPort modelInput = getInputPorts().createPort("input", Model.class);
    private final OutputPort modelOutput = getOutputPorts().createPort("through");

    public ModelWriter(OperatorDescription description) {
        super(description);
    }

    @Override
    public void doWork() throws OperatorException {
        Model model = modelInput.getData();
        File file = ModelLoader.resolve(this, getParameterAsString(ModelLoader.PARAMETER_MODEL_FILE));
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Only Java serialization is written; RapidMiner's writer offers an output type parameter
        // with XML forms.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(model);
        } catch (IOException e) {
            throw new OperatorException("Cannot write the model to " + file + ": " + e);
        }
        modelOutput.deliver(model);
    }

    @Override
    public List<ParameterType> getParameterTypes() {
        List<ParameterType> types = super.getParameterTypes();
        types.add(new ParameterTypeString(ModelLoader.PARAMETER_MODEL_FILE, "The file the model is written to."));
        return types;
    }
}
