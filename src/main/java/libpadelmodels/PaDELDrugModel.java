package libpadelmodels;

/**
 * A drug model: the folder that holds its process.xml.
 */
public class PaDELDrugModel {

    private final String modelPath;

    /**
     * The path is kept as given, and nothing here checks that the folder exists.
     */
    public PaDELDrugModel(String modelPath) {
        this.modelPath = modelPath;
    }

    public String getModelPath() {
        return modelPath;
    }
}
