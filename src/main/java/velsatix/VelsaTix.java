package velsatix;

import com.rapid_i.Launcher;
import com.rapidminer.RapidMiner;
import com.rapidminer.example.Attribute;
import com.rapidminer.example.Attributes;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.table.AttributeFactory;
import com.rapidminer.example.table.DoubleArrayDataRow;
import com.rapidminer.example.table.MemoryExampleTable;
import com.rapidminer.operator.IOContainer;
import com.rapidminer.operator.IOObject;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.tools.LogService;
import com.rapidminer.tools.Ontology;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import libpadelmodels.IRapidMiner;
import libpadelmodels.PaDELClinicalModel;
import libpadelmodels.PaDELDrugModel;

/**
 * This is the RapidMiner wrapper for PaDEL.
 *
 */
public class VelsaTix implements IRapidMiner {

    /**
     * This collects messages from the last RunProcess call. A non-empty buffer can coexist with a
     * non-null result.
     */
    private StringBuffer error_;

    public VelsaTix() {
        this.error_ = new StringBuffer();
    }

    /**
     * A required method when programmatically starting RapidMiner. It should be
     * called before attempting to invoke RapidMiner functions.
     */
    @Override
    public void Initialize() {
        // disable logging
        java.util.logging.Logger.getLogger(Launcher.class.getName()).setLevel(Level.OFF);
        // This must run once before either RunProcess. It sets rapidminer.home and the plugin
        // location to the lib folder under user.dir, joined with a backslash.
        LogService.getRoot().setLevel(Level.OFF);
        // set RapidMiner home to the lib folder under the working directory
        System.setProperty("rapidminer.home", System.getProperty("user.dir") + "\\lib");
        // set plugins location to the lib folder under the working directory
        System.setProperty("rapidminer.init.plugins.location", System.getProperty("user.dir") + "\\lib");
        // start RapidMiner
        RapidMiner.init();
    }

    /**
     * Runs the drug RapidMiner models and returns list of results. Note that
     * multiple models can be run just by letting a list of drug models instead
     * of a single drug model.
     *
     * @param drug_models list of drug models
     * @param input data table with given attributes and compounds
     * @return list of results
     */
    @Override
    public ArrayList<List<String>> RunProcess(ArrayList<PaDELDrugModel> drug_models, ArrayList<List<String>> input) {
        // The error buffer is reset on each call, so GetError reports only the last run.
        this.error_ = new StringBuffer();
        ArrayList<List<String>> result = null;
        // create table
        Attribute id;
        List<Attribute> attrs = new LinkedList<Attribute>();
        // Row 0 is the header: every column but the last names a descriptor, and the last names
        // the id. An empty input list throws here.
        List<String> first_row = input.get(0);
        //create number of Attributes
        int n_attribute = first_row.size() - 1;
        for (int i = 0; i < n_attribute; i++) {
            attrs.add(AttributeFactory.createAttribute(first_row.get(i), Ontology.REAL));
        }
        // id
        String labelName = first_row.get(first_row.size() - 1);
        // The id column holds strings; each row stores the id's mapping index rather than the
        // text.
        id = AttributeFactory.createAttribute(labelName, Ontology.NOMINAL);
        attrs.add(id);
        MemoryExampleTable table = new MemoryExampleTable(attrs);
        // array
        int n_example = input.size() - 1;
        result = new ArrayList<List<String>>();
        result.add(new ArrayList<String>());
        result.get(0).add(labelName);
        try {
            for (int i = 1; i < n_example + 1; i++) {

                // data row
                List<String> row = input.get(i);
                //create doubleArray with number of columns
                double[] value = new double[row.size()];
                int n_col = row.size() - 1;
                // write
                for (int j = 0; j < n_col; j++) {
                    // An empty cell becomes NaN. Text that is not a number makes parseDouble
                    // throw, which the catch below turns into a null result for the whole call.
                    if (!row.get(j).equals("")) {// if text is not empty 
                        // infinite values become NaN
                        value[j] = Double.parseDouble(row.get(j));
                        // Infinite values are stored as NaN too, so the model sees them as
                        // missing.
                        if (Double.isInfinite(value[j])) {
                            value[j] = Double.NaN;
                        }
                    } else {// if empty then  NaN
                        value[j] = Double.NaN;
                    }
                }
                // id
                value[value.length - 1] = table.findAttribute(labelName).getMapping().mapString(row.get(row.size() - 1));

                // example set
                table.addDataRow(new DoubleArrayDataRow(value));
                // Result row i matches input row i and starts with that row's id, so prediction
                // columns line up with the compounds.
                result.add(new ArrayList<String>());
                result.get(i).add(row.get(row.size() - 1));
            }
        } catch (Exception ex) {
            // One bad row fails the whole call and not just that row.
            this.error_.append("Cannot add compound descriptors: " + ex.toString() + ".\n");
            return null;
        }

        // create example set
        ExampleSet input_port = table.createExampleSet(null, null, id);

        // Each model appends its output columns to the same header and rows. A model that fails is
        // logged and skipped, so the other models still run and the result can hold only some
        // models' columns.
        for (PaDELDrugModel current_model : drug_models) {

            IOContainer output_port = null;

            try {
                // create process
                com.rapidminer.Process process = new com.rapidminer.Process(new File(current_model.getModelPath() + File.separator + "process.xml"));
                // run process
                output_port = process.run(new IOContainer(new IOObject[]{input_port}));
            } catch (Exception ex) {
                this.error_.append("Cannot run RapidMiner process: " + ex.toString() + ".\n");
                continue;
            }

            if (output_port != null) {
                IOObject[] results = output_port.getIOObjects();
                if (results != null) {
                    int n_result = results.length;
                    for (int i = 0; i < n_result; i++) {
                        IOObject current_result = results[i];
                        if (current_result instanceof ExampleSet) {
                            // example set
                            ExampleSet examples = (ExampleSet) current_result;
                            // attributes
                            Attributes attributes = examples.getAttributes();
                            // id
                            Attribute id_attribute = attributes.getId();
                            // attribute
                            Iterator<Attribute> itAttribute = attributes.allAttributes();
                            // Every non-id attribute of each returned ExampleSet becomes a header
                            // column, in the attribute order.
                            while (itAttribute.hasNext()) {
                                Attribute current_attribute = itAttribute.next();
                                // if not id
                                if (current_attribute != id_attribute) {
                                    result.get(0).add(current_attribute.getName());
                                }
                            }
                            // current prediction
                            int n_output_example = examples.size();
                            // Output example j is written to result row j + 1, so each process
                            // must keep the input's row order and must not return more examples
                            // than there are input rows.
                            for (int j = 0; j < n_output_example; j++) {
                                Example example = examples.getExample(j);
                                itAttribute = attributes.allAttributes();
                                while (itAttribute.hasNext()) {
                                    Attribute current_attribute = itAttribute.next();
                                    // if not id
                                    if (current_attribute != id_attribute) {
                                        // Numeric values are written with String.valueOf, so 0.5
                                        // becomes "0.5" and a missing value becomes "NaN". Nominal
                                        // values are written as their text.
                                        if (current_attribute.isNumerical()) {
                                            result.get(j + 1).add(String.valueOf(example.getValue(current_attribute)));
                                        } else {
                                            result.get(j + 1).add(example.getNominalValue(current_attribute));
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    this.error_.append("No results from RapidMiner.\n");
                }
            } else {
                this.error_.append("No results from RapidMiner.\n");
            }
        }

        // This is returned even if every model failed; the table then holds only the id column,
        // and GetError tells the cases apart.
        return result;
    }

    /**
     * Returns the error messages collected during the last run, or an empty
     * string if no error occurred.
     *
     * @return error messages or an empty string if no error occurred
     */
    @Override
    public String GetError() {
        return this.error_.toString();
    }

    /**
     * Runs the clinical RapidMiner model and returns list of results. Note
     * that only a single clinical model is run per call.
     *
     * @param clinical_model clinical model
     * @param input data table with given attributes and patients
     * @param AttributesType attribute value type of each column
     * @return list of results
     */
    @Override
    public ArrayList<List<String>> RunProcess(PaDELClinicalModel clinical_model, ArrayList<List<String>> input, ArrayList<Integer> AttributesType) {
        // The error buffer is reset on each call, so GetError reports only the last run.
        this.error_ = new StringBuffer();
        ArrayList<List<String>> result = null;
        // create table
        List<Attribute> attrs = new LinkedList<Attribute>();
        // Here every column, including the first, becomes an attribute. AttributesType must give
        // one type per header column, in the same order.
        List<String> first_row = input.get(0);
        //create number of Attributes
        int n_attribute = first_row.size();

        for (int i = 0; i < n_attribute; i++) {
            attrs.add(AttributeFactory.createAttribute(first_row.get(i), AttributesType.get(i)));
        }

        MemoryExampleTable table = new MemoryExampleTable(attrs);
        // id
        String labelName = first_row.get(0);
        // array
        int n_example = input.size();
        result = new ArrayList<List<String>>();
        result.add(new ArrayList<String>());
        result.get(0).add(labelName);
        try {
            // Row 0 is the header, so data starts at index 1 and result row i matches input row i.
            for (int i = 1; i < n_example; i++) {

                // data row
                List<String> row = input.get(i);
                //create doubleArray with number of columns
                double[] value = new double[row.size()];

                int n_col = row.size();
                // write
                for (int j = 0; j < n_col; j++) {
                    if (!row.get(j).equals("")) {// if text is not empty 
                        // nominal and polynominal types are mapped as nominal values, the rest parsed as numbers
                        if (AttributesType.get(j) != Ontology.NOMINAL && AttributesType.get(j) != Ontology.POLYNOMINAL) {
                            value[j] = Double.parseDouble(row.get(j));
                            if (Double.isInfinite(value[j])) {
                                value[j] = Double.NaN;
                            }
                        } else {
                            // Nominal cells are stored as mapping indices; the first time a value
                            // is seen, it gets a new index.
                            value[j] = table.findAttribute(first_row.get(j)).getMapping().mapString(row.get(j));
                        }

                    } else {// if empty then  NaN
                        value[j] = Double.NaN;
                    }
                }

                // example set
                table.addDataRow(new DoubleArrayDataRow(value));
                result.add(new ArrayList<String>());
                // The first column is the patient id and keys each result row.
                result.get(i).add(row.get(0));
            }
        } catch (Exception ex) {
            this.error_.append("Cannot add patient data: " + ex.toString() + ".\n");
            return null;
        }

        // create example set
        ExampleSet input_port;
        try {
            // The first column is made the id attribute, so it is not passed to the model as a
            // regular input.
            input_port = table.createExampleSet(null, null, table.findAttribute(labelName));
        } catch (OperatorException ex) {
            this.error_.append("Cannot create exampleSet: " + ex.toString() + ".\n");
            return null;
        }
        IOContainer output_port = null;

        try {
            // create process
            com.rapidminer.Process process = new com.rapidminer.Process(new File(clinical_model.getModelPath() + File.separator + "process.xml"));
            // run process
            output_port = process.run(new IOContainer(new IOObject[]{input_port}));
        } catch (Exception ex) {
            // Unlike the drug run, a failed process returns null rather than a partial table.
            this.error_.append("Cannot run RapidMiner process: " + ex.toString() + ".\n");
            return null;
        }

        if (output_port != null) {
            IOObject[] results = output_port.getIOObjects();
            if (results != null) {
                int n_result = results.length;
                for (int i = 0; i < n_result; i++) {
                    IOObject current_result = results[i];
                    if (current_result instanceof ExampleSet) {
                        // example set
                        ExampleSet examples = (ExampleSet) current_result;
                        // attributes
                        Attributes attributes = examples.getAttributes();
                        // id
                        Attribute id_attribute = attributes.getId();
                        // attribute
                        Iterator<Attribute> itAttribute = attributes.allAttributes();
                        while (itAttribute.hasNext()) {
                            Attribute current_attribute = itAttribute.next();
                            // if not id
                            if (current_attribute != id_attribute) {
                                result.get(0).add(current_attribute.getName());
                            }
                        }
                        // current prediction
                        int n_output_example = examples.size();
                        // Output example j fills result row j + 1, so the process must keep the
                        // input's row order and must not return more rows than it was given.
                        for (int j = 0; j < n_output_example; j++) {
                            Example example = examples.getExample(j);
                            itAttribute = attributes.allAttributes();
                            while (itAttribute.hasNext()) {
                                Attribute current_attribute = itAttribute.next();
                                // if not id
                                if (current_attribute != id_attribute) {
                                    if (current_attribute.isNumerical()) {
                                        result.get(j + 1).add(String.valueOf(example.getValue(current_attribute)));
                                    } else {
                                        result.get(j + 1).add(example.getNominalValue(current_attribute));
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Unlike the drug run, missing results return null rather than a table holding
                // only ids.
                this.error_.append("No results from RapidMiner.\n");
                return null;
            }
        } else {
            this.error_.append("No results from RapidMiner.\n");
            return null;
        }

        return result;
    }

}
