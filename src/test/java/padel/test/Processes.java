package padel.test;

import com.rapidminer.Process;
import com.rapidminer.RapidMiner;
import com.rapidminer.example.Attribute;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.table.AttributeFactory;
import com.rapidminer.example.table.DoubleArrayDataRow;
import com.rapidminer.example.table.MemoryExampleTable;
import com.rapidminer.operator.IOContainer;
import com.rapidminer.operator.IOObject;
import com.rapidminer.tools.Ontology;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helpers: example sets from comma-separated lines, and process files run as the host runs them.
 */
public final class Processes {

    /**
     * Static helpers only.
     */
    private Processes() {
    }

    /**
     * An example set from a header line and rows. The column "id" is the id, the column named label
     * (if any) the label; a column whose cells are all numbers (or empty) is REAL, any other NOMINAL.
     */
    public static ExampleSet data(String label, String... lines) {
        // Cells are split on bare commas with no quoting, so no cell can hold a comma.
        String[] header = lines[0].split(",");
        List<Attribute> attributes = new ArrayList<Attribute>();
        for (int c = 0; c < header.length; c++) {
            boolean numerical = true;
            for (int r = 1; r < lines.length && numerical; r++) {
                // Limit -1 keeps trailing empty cells, so a row ending in a missing value still
                // has every column.
                String cell = lines[r].split(",", -1)[c];
                // Only an uppercase E and no plus sign: "1e5" or "+1" makes the column NOMINAL,
                // while a column of only empty cells is REAL.
                numerical = cell.isEmpty() || cell.matches("-?[0-9.]+(E-?[0-9]+)?");
            }
            attributes.add(AttributeFactory.createAttribute(header[c], numerical ? Ontology.REAL : Ontology.NOMINAL));
        }
        MemoryExampleTable table = new MemoryExampleTable(attributes);
        for (int r = 1; r < lines.length; r++) {
            String[] cells = lines[r].split(",", -1);
            double[] values = new double[cells.length];
            for (int c = 0; c < cells.length; c++) {
                Attribute attribute = attributes.get(c);
                // An empty cell is missing (NaN) for both types; a nominal cell is stored as its
                // mapping index.
                values[c] = cells[c].isEmpty() ? Double.NaN
                        : attribute.isNominal() ? attribute.getMapping().mapString(cells[c]) : Double.parseDouble(cells[c]);
            }
            table.addDataRow(new DoubleArrayDataRow(values));
        }
        Map<Attribute, String> roles = new LinkedHashMap<Attribute, String>();
        for (Attribute attribute : attributes) {
            // id is tested first, so a label named id stays the id; a null label matches no
            // column.
            if (attribute.getName().equals("id")) {
                roles.put(attribute, "id");
            } else if (attribute.getName().equals(label)) {
                roles.put(attribute, "label");
            }
        }
        return table.createExampleSet(roles);
    }

    public static String parameter(String key, String value) {
        return "<parameter key=\"" + key + "\" value=\"" + value + "\"/>";
    }

    /** A connect; a null operator stands for the process's (or subprocess's) own port. */
    public static String connect(String fromOp, String fromPort, String toOp, String toPort) {
        // A left-out attribute makes DOM getAttribute return "", which the process reader takes as
        // the process's own port.
        return "<connect " + (fromOp == null ? "" : "from_op=\"" + fromOp + "\" ") + "from_port=\"" + fromPort + "\" "
                + (toOp == null ? "" : "to_op=\"" + toOp + "\" ") + "to_port=\"" + toPort + "\"/>";
    }

    /**
     * The operator (named name) trained on "input 1" at its input port, and apply_model applying the
     * model at its model port to "input 2"; the applied set reaches "result N".
     */
    public static String applied(String operator, String name, String inputPort, String modelPort, int result) {
        // The applier is always named Apply, so the operator passed in must not use that name.
        return operator + "<operator class=\"apply_model\" name=\"Apply\"/>" + connect(null, "input 1", name, inputPort)
                + connect(name, modelPort, "Apply", "model") + connect(null, "input 2", "Apply", "unlabelled data")
                + connect("Apply", "labelled data", null, "result " + result);
    }

    /** A padel_classification_learner with its parameters and a padel_pnn_learner (with its own) inside. */
    public static String classifier(String name, String parameters, String pnnParameters) {
        // Inside, the subprocess's "training set" feeds the PNN and the PNN's model goes to the
        // subprocess's "model".
        return "<operator class=\"padel_classification_learner\" name=\"" + name + "\">" + parameters
                + "<process><operator class=\"padel_pnn_learner\" name=\"PNN\">" + pnnParameters + "</operator>"
                + connect(null, "training set", "PNN", "training set") + connect("PNN", "model", null, "model") + "</process></operator>";
    }

    /** The value of the example's special attribute of that role, as text. */
    public static String value(Example example, String role) {
        return example.getNominalValue(example.getAttributes().getSpecial(role));
    }

    /** Wraps operators and connects in the root of a process file. */
    public static String process(String body) {
        // This nesting is the shape the process reader insists on.
        return "<process version=\"5.3\"><operator class=\"process\" name=\"Process\"><process>" + body + "</process></operator></process>";
    }

    /** Writes the process file into the folder (created if need be) and returns it. */
    public static File write(File folder, String fileName, String body) throws IOException {
        // A failed mkdirs shows up as an IOException from Files.write.
        folder.mkdirs();
        File file = new File(folder, fileName);
        Files.write(file.toPath(), process(body).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Runs the process file on the inputs ("input 1", "input 2"...) and returns its results. */
    public static IOObject[] run(File processFile, IOObject... inputs) throws Exception {
        // Called before every run.
        RapidMiner.init();
        return new Process(processFile).run(new IOContainer(inputs)).getIOObjects();
    }

    /** Runs the process body from a file in a new temporary folder. */
    public static IOObject[] run(String body, IOObject... inputs) throws Exception {
        // Each call gets its own temporary folder, which is not deleted.
        return run(write(Files.createTempDirectory("process").toFile(), "process.xml", body), inputs);
    }
}
