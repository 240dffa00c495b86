// Stand-in for RapidMiner 5: the "read_model" operator; reads a serialized model from "model_file".
package com.rapidminer.operator.io;

import com.rapidminer.operator.Model;
import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.OutputPort;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeString;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public class ModelLoader extends Operator {

    public static final String PARAMETER_MODEL_FILE = "model_file";

    private final OutputPort modelOutput = getOutputPorts().createPort("output");

    public ModelLoader(OperatorDescription description) {
        super(description);
    }

    @Override
    public void doWork() throws OperatorException {
        File file = resolve(this, getParameterAsString(PARAMETER_MODEL_FILE));
        // Only Java serialization is read here, while RapidMiner's reader also takes the XML forms
        // that its writer can produce.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            modelOutput.deliver((Model) in.readObject());
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new OperatorException("Cannot read a model from " + file + ": " + e);
        }
    }

    /** A relative path is taken from the folder of the operator's process file. */
    static File resolve(Operator operator, String path) {
        File file = new File(path);
        if (!file.isAbsolute() && operator.getProcess() != null) {
            file = new File(operator.getProcess().getProcessFile().getAbsoluteFile().getParentFile(), path);
        }
        return file;
    }

    @Override
    public List<ParameterType> getParameterTypes() {
        List<ParameterType> types = super.getParameterTypes();
        types.add(new ParameterTypeString(PARAMETER_MODEL_FILE, "The file the model is read from."));
        return types;
    }
}
