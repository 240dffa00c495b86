package libpadelmodels;

/**
 * A clinical model: the folder that holds its process.xml.
 */
public class PaDELClinicalModel {

    private final String modelPath;

    /**
     * The path is kept as given, and nothing here checks that the folder exists.
     */
    public PaDELClinicalModel(String modelPath) {
        this.modelPath = modelPath;
    }

    public String getModelPath() {
        return modelPath;
    }
}
