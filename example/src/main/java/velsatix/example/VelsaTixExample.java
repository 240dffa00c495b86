package velsatix.example;

import com.rapidminer.RapidMiner;
import com.rapidminer.example.Attribute;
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
import java.util.Arrays;
import java.util.List;

import libpadelmodels.PaDELClinicalModel;
import libpadelmodels.PaDELDrugModel;
import velsatix.VelsaTix;

/**
 * The host's part, from the command line:
 * <ul>
 * <li>train PROCESS_FILE LABELLED_CSV LABEL_COLUMN: runs the process with the CSV as its "input 1"
 * (first column the id, the label column numerical if its every value is a number and else nominal,
 * the others numbers; an empty cell is a missing value) and prints its results;</li>
 * <li>drug INPUT_CSV MODEL_FOLDER...: runs VelsaTix on the CSV (first column the id) with each drug
 * model folder;</li>
 * <li>clinical INPUT_CSV MODEL_FOLDER: runs VelsaTix on the CSV with the clinical model folder, the
 * id column nominal and the others real.</li>
 * </ul>
 */
public class VelsaTixExample {

    /**
     * The mode comes from the first argument and the argument count. train needs at least 4
     * arguments, drug at least 3 and clinical exactly 3. Anything else prints the usage and exits
     * with status 2.
     */
    public static void main(String[] args) throws Exception {
        if (args.length >= 4 && args[0].equals("train")) {
            // Only train starts RapidMiner here. The drug and clinical modes start it through
            // VelsaTix.Initialize.
            RapidMiner.init();
            ExampleSet trainingSet = readLabelled(readCsv(args[2]), args[3]);
            IOContainer results = new com.rapidminer.Process(new File(args[1])).run(new IOContainer(new IOObject[]{trainingSet}));
            for (IOObject result : results.getIOObjects()) {
                System.out.println(result);
            }
        } else if (args.length >= 3 && args[0].equals("drug")) {
            ArrayList<List<String>> table = readCsv(args[1]);
            // VelsaTix takes the id in the last column.
            for (List<String> row : table) {
                // The header row is moved too, so the id name stays above the id values. Every row
                // has at least one cell, since split always returns at least one element.
                row.add(row.remove(0));
            }
            ArrayList<PaDELDrugModel> models = new ArrayList<PaDELDrugModel>();
            for (String folder : Arrays.asList(args).subList(2, args.length)) {
                models.add(new PaDELDrugModel(folder));
            }
            VelsaTix velsaTix = new VelsaTix();
            velsaTix.Initialize();
            print(velsaTix.RunProcess(models, table), velsaTix.GetError());
        } else if (args.length == 3 && args[0].equals("clinical")) {
            ArrayList<List<String>> table = readCsv(args[1]);
            ArrayList<Integer> types = new ArrayList<Integer>();
            // The types follow the header's width, so an input with no non-blank line fails at
            // get(0).
            for (int i = 0; i < table.get(0).size(); i++) {
                types.add(i == 0 ? Ontology.NOMINAL : Ontology.REAL);
            }
            VelsaTix velsaTix = new VelsaTix();
            velsaTix.Initialize();
            print(velsaTix.RunProcess(new PaDELClinicalModel(args[2]), table, types), velsaTix.GetError());
        } else {
            System.err.println("Usage: train PROCESS_FILE LABELLED_CSV LABEL_COLUMN | drug INPUT_CSV MODEL_FOLDER... | clinical INPUT_CSV MODEL_FOLDER");
            System.exit(2);
        }
    }

    private static ArrayList<List<String>> readCsv(String file) throws IOException {
        ArrayList<List<String>> rows = new ArrayList<List<String>>();
        for (String line : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                // Limit -1 keeps trailing empty cells, so "a,b," gives three cells with the last
                // one empty. There is no quoting, so a comma always splits. The lists are mutable
                // so the drug mode can reorder them.
                rows.add(new ArrayList<String>(Arrays.asList(line.split(",", -1))));
            }
        }
        return rows;
    }

    private static ExampleSet readLabelled(List<List<String>> rows, String labelName) {
        List<String> header = rows.get(0);
        List<Attribute> attributes = new ArrayList<Attribute>();
        for (int i = 0; i < header.size(); i++) {
            // By precedence this is i == 0 || (label && !numbers). The id column is always
            // nominal, and the label is nominal only when one of its cells fails to parse.
            boolean nominal = i == 0 || header.get(i).equals(labelName) && !isNumbers(rows, i);
            attributes.add(AttributeFactory.createAttribute(header.get(i), nominal ? Ontology.NOMINAL : Ontology.REAL));
        }
        MemoryExampleTable table = new MemoryExampleTable(attributes);
        for (List<String> row : rows.subList(1, rows.size())) {
            // The array follows the row's width, so a row longer than the header fails at
            // attributes.get.
            double[] values = new double[row.size()];
            for (int i = 0; i < values.length; i++) {
                Attribute attribute = attributes.get(i);
                values[i] = row.get(i).isEmpty() ? Double.NaN
                        : attribute.isNominal() ? attribute.getMapping().mapString(row.get(i)) : Double.parseDouble(row.get(i));
            }
            table.addDataRow(new DoubleArrayDataRow(values));
        }
        // The label is found by name, so a name missing from the header fails here. Column 0 takes
        // the id role, and no weight attribute is set.
        return table.createExampleSet(attributes.get(header.indexOf(labelName)), null, attributes.get(0));
    }

    /** Whether every non-empty cell of the column (below the header) is a number. */
    private static boolean isNumbers(List<List<String>> rows, int column) {
        try {
            for (List<String> row : rows.subList(1, rows.size())) {
                if (!row.get(column).isEmpty()) {
                    Double.parseDouble(row.get(column));
                }
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static void print(List<List<String>> table, String errors) {
        if (table != null) {
            for (List<String> row : table) {
                System.out.println(String.join("\t", row));
            }
        }
        // errors must not be null. A null table prints only this line.
        System.out.println("Errors: " + (errors.isEmpty() ? "none" : errors));
    }
}
