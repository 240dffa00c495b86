// Stand-in for RapidMiner 5: start-up; registers the operators that process files name by key.
package com.rapidminer;

import com.rapidminer.operator.IOCollector;
import com.rapidminer.operator.ModelApplier;
import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.io.ModelLoader;
import com.rapidminer.operator.io.ModelWriter;
import com.rapidminer.operator.postprocessing.ThresholdCreator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class RapidMiner {

    /** A plug-in's operator descriptor: one line "key = operator class" per operator. */
    public static final String OPERATOR_DESCRIPTOR = "META-INF/rapidminer-operators.properties";

    private static final Map<String, OperatorDescription> OPERATORS = new HashMap<String, OperatorDescription>();

    private RapidMiner() {
    }

    /** Registers the stand-in's own operators and those of every plug-in descriptor on the class path. */
    public static synchronized void init() {
        OPERATORS.clear();
        // Only these five keys and those named in class-path descriptors are known here, whereas
        // RapidMiner's own start-up registers its full operator library.
        register("apply_model", ModelApplier.class);
        register("read_model", ModelLoader.class);
        register("write_model", ModelWriter.class);
        register("collect", IOCollector.class);
        register("create_threshold", ThresholdCreator.class);
        try {
            ClassLoader loader = RapidMiner.class.getClassLoader();
            for (Enumeration<URL> descriptors = loader.getResources(OPERATOR_DESCRIPTOR); descriptors.hasMoreElements();) {
                Properties operators = new Properties();
                InputStream in = descriptors.nextElement().openStream();
                try {
                    operators.load(in);
                } finally {
                    in.close();
                }
                for (String key : operators.stringPropertyNames()) {
                    register(key, Class.forName(operators.getProperty(key).trim(), true, loader).asSubclass(Operator.class));
                }
            }
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new IllegalStateException("Cannot read the operator descriptors: " + e, e);
        }
    }

    private static void register(String key, Class<? extends Operator> operatorClass) {
        OPERATORS.put(key, new OperatorDescription(key, operatorClass));
    }

    /** A new operator registered under the key. */
    public static synchronized Operator createOperator(String key) throws OperatorException {
        OperatorDescription description = OPERATORS.get(key);
        if (description == null) {
            throw new OperatorException("Unknown operator '" + key + "'" + (OPERATORS.isEmpty() ? "; RapidMiner.init() has not run." : "."));
        }
        return description.createOperator();
    }
}
