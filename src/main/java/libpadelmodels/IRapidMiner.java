package libpadelmodels;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the saved RapidMiner processes of drug and clinical models on tables of strings.
 */
public interface IRapidMiner {

    /**
     * Starts RapidMiner; must be called before either RunProcess.
     */
    void Initialize();

    /**
     * Runs each drug model on the table (header row first, the id in the last column) and returns
     * the ids with each model's output columns.
     */
    ArrayList<List<String>> RunProcess(ArrayList<PaDELDrugModel> drug_models, ArrayList<List<String>> input);

    /**
     * Runs the clinical model on the table (header row first, the id in the first column), whose
     * columns have the given RapidMiner value types.
     */
    ArrayList<List<String>> RunProcess(PaDELClinicalModel clinical_model, ArrayList<List<String>> input, ArrayList<Integer> AttributesType);

    /**
     * The messages of the last RunProcess, or an empty string.
     */
    String GetError();
}
