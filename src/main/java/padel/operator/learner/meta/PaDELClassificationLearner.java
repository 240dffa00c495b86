package padel.operator.learner.meta;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.AttributeWeights;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.set.MappedExampleSet;
import com.rapidminer.example.set.SplittedExampleSet;
import com.rapidminer.example.table.AttributeFactory;
import com.rapidminer.example.table.DataRow;
import com.rapidminer.example.table.DataRowFactory;
import com.rapidminer.example.table.MemoryExampleTable;
import com.rapidminer.operator.Model;
import com.rapidminer.operator.OperatorCapability;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.UserError;
import com.rapidminer.operator.ValueString;
import com.rapidminer.operator.learner.PredictionModel;
import com.rapidminer.operator.learner.meta.AbstractMetaLearner;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.metadata.MetaData;
import com.rapidminer.operator.ports.metadata.SimplePrecondition;
import com.rapidminer.operator.preprocessing.PreprocessingModel;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeBoolean;
import com.rapidminer.parameter.ParameterTypeCategory;
import com.rapidminer.parameter.ParameterTypeDouble;
import com.rapidminer.parameter.ParameterTypeInt;
import com.rapidminer.parameter.ParameterTypeList;
import com.rapidminer.parameter.ParameterTypeString;
import com.rapidminer.parameter.conditions.BooleanParameterCondition;
import com.rapidminer.parameter.conditions.EqualTypeCondition;
import com.rapidminer.parameter.conditions.NonEqualTypeCondition;
import com.rapidminer.tools.Ontology;
import com.rapidminer.tools.RandomGenerator;
import com.rapidminer.tools.Tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The PaDELClassificationLearner is a RapidMiner operator that calculates thresholds for classification
 * models to perform measured predictions.
 *
 * <p>
 * The learner has the following settings:
 * </p>
 * <ul>
 * <li>Determine model thresholds automatically - if checked, user-defined thresholds will be ignored and the model's thresholds will be optimized for a targeted rejection accuracy specified by the user.</li>
 * <ul>
 * <li>Targeted accuracy for rejected examples - can be any number between 0 to 1.</li>
 * <li>Maximum number of decimal places - defines the number of decimal places of the thresholds. Use 0 for no restriction.</li>
 * </ul>
 * <li>User-defined thresholds - specifies a list of values. The name of the class must be correctly specified, otherwise the entry is ignored.</li>
 * <ul>
 * <li>Default_thresholds - default values for the threshold of each class. This is a convenient way to update the thresholds of all classes simultaneously.</li>
 * </ul>
 * <li>Validation method - 'Training set', 'Testing set', 'Cross-validation', 'Split-validation' or 'Bootstrapping'.</li>
 * <ul>
 * <li>If 'Testing set' is selected, an example set must be connected to the 'testing set' port.</li>
 * </ul>
 * </ul>
 *
 * <p>
 * The PaDELClassificationLearner reports a <b>PaDELClassificationModel</b> which contains the optional <b>preprocessing model</b>, the generated <b>classification model</b>,
 * the thresholds and a prediction set with the label, prediction and confidence values of the validation examples.
 * </p>
 *
 */

public class PaDELClassificationLearner extends AbstractMetaLearner {
    //add testing set input port
    private final InputPort testingSetInput = getInputPorts().createPort("testing set");

    //add preprocessing model input port
    private final InputPort preprocessingInput = getInputPorts().createPort("preprocessing models");

    //class names
    private String[] classNames_;

    //desired or targeted rejection accuracy
    private double targetedRejectionAccuracy_ = 0.5;

    //used for reporting model parameters
    private StringBuffer attributes_;
    private StringBuffer modelThresholds_;
    private StringBuffer modelPrecisions_;
    private StringBuffer modelRejections_;
    private StringBuffer modelRejectionAccuracy_;
    /**
     * Entry i is the ID of dataset row i. It is filled in step with the rows by the example-set,
     * cross-validation, split-validation and bootstrapping builders.
     */
    private String[] ids_;

    //define parameters
    public static final String PARAMETER_AUTO_THRESHOLDS = "determine_thresholds_automatically";
    public static final String PARAMETER_THRESHOLDS_DP = "maximum thresholds decimal places";
    public static final String PARAMETER_TARGETED_REJECTION_ACCURACY = "targeted_rejection_accuracy";
    public static final String PARAMETER_DEFAULT_THRESHOLDS = "default_thresholds";
    public static final String PARAMETER_USER_THRESHOLDS = "user_defined_thresholds";

    public static final String PARAMETER_VALIDATION = "validation_method";
    /**
     * Positions in this array are the validation_method values tested in learn and
     * GetThresholdStatistics.
     */
    public static final String[] validationStrings = {"Training set", "Testing set", "Cross-validation", "Split-validation", "Bootstrapping"};

    public static final String PARAMETER_NUMBER_OF_VALIDATIONS1 = "number_of_validations";
    public static final String PARAMETER_LEAVE_ONE_OUT = "leave_one_out";
    public static final String PARAMETER_SAMPLING_TYPE1 = "sampling_type";
    public static final String PARAMETER_SPLIT = "split";
    public static final String[] SPLIT_MODES = {"absolute", "relative"};
    public static final int SPLIT_ABSOLUTE = 0;
    public static final int SPLIT_RELATIVE = 1;
    public static final String PARAMETER_SPLIT_RATIO = "split_ratio";
    public static final String PARAMETER_TRAINING_SET_SIZE = "training_set_size";
    public static final String PARAMETER_TEST_SET_SIZE = "test_set_size";
    public static final String PARAMETER_SAMPLING_TYPE2 = "sampling_type_";
    public static final String PARAMETER_NUMBER_OF_VALIDATIONS2 = "number_of_validations_";
    public static final String PARAMETER_SAMPLE_RATIO = "sample_ratio";
    public static final String PARAMETER_USE_WEIGHTS = "use_weights";

    /**
     * The constructor for the PaDELClassificationLearner operator.
     */
    public PaDELClassificationLearner(OperatorDescription description) {
        super(description);
        // Both extra ports are optional, so the operator also runs with neither connected.
        testingSetInput.addPrecondition(new SimplePrecondition(testingSetInput, new MetaData(ExampleSet.class), false));
        preprocessingInput.addPrecondition(new SimplePrecondition(preprocessingInput, new MetaData(PreprocessingModel.class), false));

        //define RapidMiner values for reporting model parameters
        addValue(new ValueString("attributes", "Attributes used in model.", false) {
            @Override
            public String getStringValue() {
                // Each reported value is an empty string until learn has run once.
                if (attributes_ != null)
                    return attributes_.toString();
                else return "";
            }
        });
        addValue(new ValueString("thresholds", "Model thresholds.", false) {
            @Override
            public String getStringValue() {
                if (modelThresholds_ != null)
                    return modelThresholds_.toString();
                else return "";
            }
        });
        addValue(new ValueString("precisions", "Model precisions.", false) {
            @Override
            public String getStringValue() {
                if (modelPrecisions_ != null)
                    return modelPrecisions_.toString();
                else return "";
            }
        });
        addValue(new ValueString("rejections", "Model rejection rates.", false) {
            @Override
            public String getStringValue() {
                if (modelRejections_ != null)
                    return modelRejections_.toString();
                else return "";
            }
        });
        addValue(new ValueString("rejectedAccuracy", "Model accuracy for rejected examples.", false) {
            @Override
            public String getStringValue() {
                if (modelRejectionAccuracy_ != null)
                    return modelRejectionAccuracy_.toString();
                else return "";
            }
        });

    }

    /**
     * Calculates the classification thresholds implementation of the interface method from a learner
     */
    @Override
    public Model learn(ExampleSet exampleSet) throws OperatorException {
        //get all attributes of the model
        AttributeWeights weights = new AttributeWeights(exampleSet);
        // Names are joined with "|" and no trailing separator, e.g. "a|b|c".
        boolean first = true;
        attributes_ = new StringBuffer();
        for (String name : weights.getAttributeNames()) {
            if (first)
                first = false;
            else attributes_.append("|");
            attributes_.append(name);
        }
        //get class names
        Attribute label = exampleSet.getAttributes().getLabel();
        // The order of classNames_ fixes what every class index means: dataset column 0, the
        // thresholds, precisions and rejections arrays, and the confidence columns all use
        // positions in this list.
        List<String> names = label.getMapping().getValues();
        classNames_ = new String[names.size()];
        classNames_ = names.toArray(classNames_);


        //apply inner learner
        Model model = applyInnerLearner(exampleSet);
        //instantiate variables for dataset
        double[][] dataset = null;

        //prepare dataset for threshold calculation
        int validationMethod = getParameterAsInt(PARAMETER_VALIDATION);
        // The numbers follow the order of validationStrings. Reordering that array means changing
        // these branches, GetThresholdStatistics and the EqualTypeCondition indices with it.
        if (validationMethod == 0)// "Training Set";
            dataset = CreateDatasetFromExampleSet(model, exampleSet);
        else if (validationMethod == 1)//"Testing Set";
        {
            // The testing set port is read only in this mode. An empty port is an error only here.
            ExampleSet testingSet = testingSetInput.getDataOrNull();
            if (testingSet == null)
                throw new OperatorException("PaDELClassificationLearner: No testing set provided.");
            dataset = CreateDatasetFromExampleSet(model, testingSet);
        } else if (validationMethod == 2)//"Cross-Validation";
            dataset = CreateDatasetFromCrossValidation(exampleSet);
        else if (validationMethod == 3)
            dataset = CreateDatasetFromSplitValidation(exampleSet);
        else if (validationMethod == 4)
            dataset = CreateDatasetFromBootstrapping(exampleSet);

        //calculate/assign thresholds
        double[] thresholds = null;
        if (getParameterAsBoolean(PARAMETER_AUTO_THRESHOLDS)) {
            // This must be set before FindThresholds, which reads it. In user-defined mode the
            // field keeps its previous value.
            targetedRejectionAccuracy_ = getParameterAsDouble(PARAMETER_TARGETED_REJECTION_ACCURACY);
            thresholds = FindThresholds(dataset);
        } else {
            //user-defined thresholds
            thresholds = new double[classNames_.length];
            double defaultThreshold = getParameterAsDouble(PARAMETER_DEFAULT_THRESHOLDS);
            for (int i = 0, s = classNames_.length; i < s; i++)
                thresholds[i] = defaultThreshold;
            // Every class starts at default_thresholds. An entry overrides a class only on an
            // exact name match, names matching no class are ignored, and a later entry for the
            // same class wins. A non-numeric threshold makes Double.valueOf throw
            // NumberFormatException.
            for (String[] classThresholdPair : getParameterList(PARAMETER_USER_THRESHOLDS)) {
                String className = classThresholdPair[0];
                double threshold = Double.valueOf(classThresholdPair[1]);
                for (int i = 0, s = classNames_.length; i < s; i++)
                    if (className.equals(classNames_[i])) {
                        thresholds[i] = threshold;
                        break;
                    }
            }
        }

        //calculate precision/rejection for model
        double[] precisions = new double[classNames_.length];
        double[] rejections = new double[classNames_.length];

        //get theoretical rejection accuracy
        double[] theoreticalPredictions = GetTheoreticalPredictions(dataset);
        // Recomputed for the chosen thresholds, since FindThresholds keeps its own arrays. These
        // values feed the reported values and the model description.
        double rejectAccuracy = CalculatePrecisionRejection(dataset, thresholds, theoreticalPredictions, precisions, rejections);

        //prepare modelInfo for reporting model parameters
        first = true;
        modelThresholds_ = new StringBuffer();
        for (int i = 0, s = thresholds.length; i < s; i++) {
            if (first) first = false;
            else modelThresholds_.append("|");
            modelThresholds_.append(classNames_[i] + "=" + thresholds[i]);
        }
        first = true;
        modelPrecisions_ = new StringBuffer();
        for (int i = 0, s = precisions.length; i < s; i++) {
            if (first) first = false;
            else modelPrecisions_.append("|");
            modelPrecisions_.append(classNames_[i] + "=" + precisions[i]);
        }
        first = true;
        modelRejections_ = new StringBuffer();
        for (int i = 0, s = rejections.length; i < s; i++) {
            if (first) first = false;
            else modelRejections_.append("|");
            modelRejections_.append(classNames_[i] + "=" + rejections[i]);
        }
        modelRejectionAccuracy_ = new StringBuffer();
        modelRejectionAccuracy_.append(rejectAccuracy);
        //get info about threshold calculation which will be then displayed in PaDELClassificationModel's description

        StringBuffer thresholdStatistics = GetThresholdStatistics(validationMethod, dataset, thresholds, precisions, rejections, rejectAccuracy);


        //get preprocessing model
        PreprocessingModel preprocessing = preprocessingInput.getDataOrNull();

        //create our whole model
        PaDELClassificationModel classificationModel = new PaDELClassificationModel(exampleSet, model, preprocessing, classNames_, thresholds, thresholdStatistics);

        //get predictions
        double[] predictions = GetPredictions(dataset, thresholds);

        // Attribute order matters: id, label, prediction, then one confidence per class in
        // classNames_ order. The row loop writes confidences at position 3 + j.
        List<Attribute> attributes = new ArrayList<Attribute>();
        Map<Attribute, String> specialAttributes = new LinkedHashMap<Attribute, String>();

        //configure Id attribute
        Attribute idAttribute = exampleSet.getAttributes().getId();
        // The input must carry an ID attribute. This copy and the ids read in SetExample depend on
        // it.
        Attribute newId = AttributeFactory.createAttribute(idAttribute.getName(), idAttribute.getValueType());
        if (idAttribute.isNominal()) {
            newId.setMapping(idAttribute.getMapping());
        }
        attributes.add(newId);
        // The roles are the ones the readers of the prediction set look up: id, label, prediction
        // and confidence_<class>.
        specialAttributes.put(newId, "id");

        //configure label attribute
        Attribute labelAttribute = AttributeFactory.createAttribute(label, "label");
        labelAttribute.clearTransformations();
        attributes.add(labelAttribute);
        specialAttributes.put(labelAttribute, "label");

        //configure prediction attribute
        Attribute predictedAttribute = AttributeFactory.createAttribute(label, "prediction");
        predictedAttribute.clearTransformations();
        attributes.add(predictedAttribute);
        specialAttributes.put(predictedAttribute, "prediction");

        //configure confidence attributes for each class
        for (int i = 0, s = classNames_.length; i < s; i++) {
            Attribute confidence = AttributeFactory.createAttribute("confidence(" + classNames_[i] + ")", Ontology.REAL);
            attributes.add(confidence);
            specialAttributes.put(confidence, "confidence_" + classNames_[i]);
        }

        //create prediction exampleset
        MemoryExampleTable table = new MemoryExampleTable(attributes);
        DataRowFactory factory = new DataRowFactory(DataRowFactory.TYPE_DOUBLE_ARRAY, '.');

        //add records to the prediction table, one per validation example
        for (int i = 0; i < dataset.length; i++) {

            DataRow row = factory.create(attributes.size());
            //add id
            // ids_[i] must line up with dataset row i. A numerical id was read as its number's text.
            double value = newId.isNominal() ? newId.getMapping().mapString(ids_[i]) : Double.parseDouble(ids_[i]);
            row.set(newId, value);

            //add actual class
            value = dataset[i][0];
            // Class indexes are turned back into names and mapped through the new attribute's
            // mapping. The table therefore does not rely on the two mappings using the same
            // indexes.
            value = labelAttribute.getMapping().mapString(classNames_[(int) value]);
            row.set(labelAttribute, value);

            //add predicted class
            value = predictions[i];
            // A rejected row (-1) gets NaN, RapidMiner's missing value, as its prediction.
            if (value != -1) {
                value = predictedAttribute.getMapping().mapString(classNames_[(int) value]);
            } else value = Double.NaN;
            row.set(predictedAttribute, value);

            //add confidence values
            for (int j = 0, s = classNames_.length; j < s; j++)
                row.set(attributes.get(3 + j), dataset[i][1 + j]);
            //append row to table
            table.addDataRow(row);
        }

        classificationModel.setPredictionSet(table.createExampleSet(specialAttributes));

        return classificationModel;
    }

    @Override
    public boolean supportsCapability(OperatorCapability capability) {
        return true;
    }

    @Override
    public List<ParameterType> getParameterTypes() {
        List<ParameterType> types = super.getParameterTypes();

        ParameterType type = new ParameterTypeBoolean(PARAMETER_AUTO_THRESHOLDS, "Determine model thresholds automatically", true);
        type.setExpert(false);
        types.add(type);

        // 0 means confidences are used unrounded as candidate thresholds.
        type = new ParameterTypeInt(PARAMETER_THRESHOLDS_DP, "Maximum number of decimal places for thresholds. Use 0 to represent no restrictions.", 0, Integer.MAX_VALUE, 6);
        // Shown only when automatic thresholds are on. The default and user-defined thresholds
        // below are shown only when it is off.
        type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_AUTO_THRESHOLDS, false, true));
        type.setExpert(false);
        types.add(type);

        type = new ParameterTypeDouble(PARAMETER_TARGETED_REJECTION_ACCURACY, "Targeted accuracy for rejected examples.", 0, 1, 0.5);
        type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_AUTO_THRESHOLDS, false, true));
        type.setExpert(false);
        types.add(type);

        type = new ParameterTypeDouble(PARAMETER_DEFAULT_THRESHOLDS, "Default thresholds", -Double.MAX_VALUE, Double.MAX_VALUE, 0.5);
        type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_AUTO_THRESHOLDS, false, false));
        type.setExpert(false);
        types.add(type);

        type = new ParameterTypeList(PARAMETER_USER_THRESHOLDS, "User-defined thresholds.",
                new ParameterTypeString("class_name", "Specifies the name of the class"),
                new ParameterTypeString("threshold", "Threshold for the class."));
        type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_AUTO_THRESHOLDS, false, false));
        type.setExpert(false);
        types.add(type);


        type = new ParameterTypeCategory(PARAMETER_VALIDATION, "Validation method for thresholds", validationStrings, 0);
        type.setExpert(false);
        types.add(type);

        type = new ParameterTypeBoolean(PARAMETER_LEAVE_ONE_OUT, "Set the number of validations to the number of examples. If set to true, number_of_validations is ignored", false);
        type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION, validationStrings, true, 2));
        type.setExpert(false);
        types.add(type);


        // At least 2 subsets. This is hidden when leave_one_out is checked.
        type = new ParameterTypeInt(PARAMETER_NUMBER_OF_VALIDATIONS1, "Number of subsets for the crossvalidation.", 2, Integer.MAX_VALUE, 10);
        type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION, validationStrings, true, 2));
        type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_LEAVE_ONE_OUT, true, false));
        type.setExpert(false);
        types.add(type);


        type = new ParameterTypeCategory(PARAMETER_SAMPLING_TYPE1, "Defines the sampling type of the cross validation (linear = consecutive subsets, shuffled = random subsets, stratified = random subsets with class distribution kept constant)", SplittedExampleSet.SAMPLING_NAMES, SplittedExampleSet.STRATIFIED_SAMPLING);
        type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION, validationStrings, true, 2));
        type.registerDependencyCondition(new BooleanParameterCondition(this, PARAMETER_LEAVE_ONE_OUT, true, false));
        type.setExpert(false);
        types.add(type);

        type = new ParameterTypeCategory(PARAMETER_SPLIT, "Specifies how the example set should be splitted.", SPLIT_MODES, SPLIT_RELATIVE);
        type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION, validationStrings, true, 3));
        type.setExpert(false);
        types.add(type);

        type = new ParameterTypeDouble(PARAMETER_SPLIT_RATIO, "Relative size of the training set", 0.0d, 1.0d, 0.7d);
        type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION, validationStrings, true, 3));
        type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_SPLIT, SPLIT_MODES, true, SPLIT_RELATIVE));
        type.setExpert(false);
        types.add(type);

        type = new ParameterTypeInt(PARAMETER_TRAINING_SET_SIZE, "Absolute size required for the training set (-1: use rest for training)", -1, Integer.MAX_VALUE, 100);
        type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION, validationStrings, true, 3));
        type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_SPLIT, SPLIT_MODES, true, SPLIT_ABSOLUTE));
        type.setExpert(false);
        types.add(type);

        type = new ParameterTypeInt(PARAMETER_TEST_SET_SIZE, "Absolute size required for the test set (-1: use rest for testing)", -1, Integer.MAX_VALUE, -1);
        type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION, validationStrings, true, 3));
        type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_SPLIT, SPLIT_MODES, true, SPLIT_ABSOLUTE));
        type.setExpert(false);
        types.add(type);


        type = new ParameterTypeCategory(PARAMETER_SAMPLING_TYPE2, "Defines the sampling type of the cross validation (linear = consecutive subsets, shuffled = random subsets, stratified = random subsets with class distribution kept constant)", SplittedExampleSet.SAMPLING_NAMES, SplittedExampleSet.SHUFFLED_SAMPLING);
        type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION, validationStrings, true, 3));
        type.setExpert(false);
        types.add(type);

        type = new ParameterTypeInt(PARAMETER_NUMBER_OF_VALIDATIONS2, "The number of validations that should be executed.", 2, Integer.MAX_VALUE, 10);
        type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION, validationStrings, true, 4));
        type.setExpert(false);
        types.add(type);

        type = new ParameterTypeDouble(PARAMETER_SAMPLE_RATIO,  "This ratio of examples will be sampled (with replacement) in each iteration.", 0, Double.POSITIVE_INFINITY, 1);
        type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION, validationStrings, true, 4));
        type.setExpert(false);
        types.add(type);

        type = new ParameterTypeBoolean(PARAMETER_USE_WEIGHTS, "If checked, example weights will be used for bootstrapping if such weights are available.",true);
        type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION, validationStrings, true, 4));
        type.setExpert(false);
        types.add(type);

        for (ParameterType p : RandomGenerator.getRandomGeneratorParameters(this)) {
            // Seed settings are hidden in training set and testing set modes, which draw no
            // samples.
            p.registerDependencyCondition(new NonEqualTypeCondition(this, PARAMETER_VALIDATION, validationStrings, true, 0));
            p.registerDependencyCondition(new NonEqualTypeCondition(this, PARAMETER_VALIDATION, validationStrings, true, 1));

            types.add(p);
        }

        return types;
    }

    //finds the next combination of thresholds; returns false when all combinations have been visited
    private boolean GetNextThreshold(double[] thresholds, List<ArrayList<Double>> potentialThresholds, int[] curThresholdIndex) {
        // Advances curThresholdIndex like an odometer, with the first class turning fastest. A
        // position below its last index is incremented and the rest are kept. A position at its
        // last index wraps to 0 and carries to the next class. With 2 and 3 candidates the visits
        // are {0,0}, {1,0}, {0,1}, {1,1}, {0,2}, {1,2}, then false, so all 6 combinations are
        // tried once. FindThresholds starts position 0 at -1 so that the first call yields {0,0}.
        // On a true return thresholds is fully rewritten; on false it is left as it was.
        boolean isCompleted = true;
        for (int i = 0, s = curThresholdIndex.length; i < s; i++) {
            if (curThresholdIndex[i] != potentialThresholds.get(i).size() - 1) {
                curThresholdIndex[i]++;
                isCompleted = false;
                break;
            } else curThresholdIndex[i] = 0;
        }

        if (!isCompleted) {
            for (int i = 0, s = thresholds.length; i < s; i++)
                thresholds[i] = potentialThresholds.get(i).get(curThresholdIndex[i]).doubleValue();
            return true;
        } else {
            return false;
        }
    }

    //finds the optimized thresholds using brute force
    private double[] FindThresholds(double[][] dataset) throws OperatorException {
        //current thresholds, precisions and rejection rates for each class
        double[] thresholds = new double[classNames_.length];
        // Brute force: the number of evaluations is the product of the candidate counts per class,
        // and each evaluation rescans the whole dataset. For example, 3 classes with 40 candidates
        // each means 64,000 passes.
        double[] precisions = new double[classNames_.length];
        double[] rejectRates = new double[classNames_.length];
        int[] curThresholdIndex = new int[classNames_.length];

        //2D array containing the potentials thresholds for each class
        List<ArrayList<Double>> potentialThresholds = new ArrayList<ArrayList<Double>>();

        for (int i = 0, s = classNames_.length; i < s; i++) {
            //initialize threshold to 0
            thresholds[i] = 0;
            curThresholdIndex[i] = 0;
        }

        //initialize next threshold for first class
        curThresholdIndex[0] = -1;

        //calculate potential thresholds
        //get maximum decimal places
        int maxDP = getParameterAsInt(PARAMETER_THRESHOLDS_DP);
        for (int i = 0, s = classNames_.length; i < s; i++) {
            TreeMap<Double, ArrayList<Double>> classThresholds = new TreeMap<Double, ArrayList<Double>>();

            // Each key is class i's confidence, rounded to maxDP decimal places when maxDP is not
            // 0, so rounding merges nearby confidences and cuts the candidate count. Each key's
            // list holds every true class seen at that key once.
            for (int j = 0, n = dataset.length; j < n; j++) {
                //check if dp restriction is enforced
                double key = (maxDP == 0 ? dataset[j][1 + i] : Round(dataset[j][1 + i], maxDP));
                ArrayList<Double> classes = classThresholds.get(key);
                if (classes != null) {
                    boolean isAdded = false;
                    for (int c = 0, l = classes.size(); c < l; c++) {
                        if (classes.get(c).doubleValue() == dataset[j][0]) {
                            isAdded = true;
                            break;
                        }
                    }
                    if (!isAdded) classes.add(dataset[j][0]);

                } else {
                    classes = new ArrayList<Double>();
                    classes.add(dataset[j][0]);

                }
                classThresholds.put(key, classes);
            }

            TreeSet<Double> classPotentialThresholds = new TreeSet<Double>();
            Set<Double> keys = classThresholds.keySet();
            // For class i this walks class i's confidences in ascending order and keeps the first
            // key of every run of groups whose true class is i. A run ends at a group of another
            // single class or at a mixed group. Example for class 0: keys 0.1{1}, 0.3{0}, 0.4{0},
            // 0.6{1}, 0.8{0,1}, 0.9{0} give candidates 0.3, 0.8 and 0.9. 0.4 is skipped because
            // 0.3 already started that run.
            double prevClass = -1;
            //loop each threshold
            for (Double key : keys) {
                ArrayList<Double> classes = classThresholds.get(key);

                //Add a potential threshold if:
                //the current threshold group being looked at has only 1 class AND
                //this class matches the class of the current threshold being looked at AND
                //this class does not match the previous threshold class.
                //or that the current threshold group being looked at has a class which matches the class of the current threshold being looked at
                //OR
                //the previous threshold is represents a group of class
                //and ADDING THE potential threshold WHEN THE PREVIOUS THRESHOLD IS A GROUP


                if (classes.size() == 1) {
                    if (classes.get(0).doubleValue() == i)
                        if (classes.get(0).doubleValue() != prevClass) {
                            classPotentialThresholds.add(key);
                        }
                    prevClass = classes.get(0).doubleValue();
                } else {
                    for (int c = 0, l = classes.size(); c < l; c++) {
                        if (classes.get(c).doubleValue() == i)
                            if (classes.get(c).doubleValue() != prevClass) {
                                classPotentialThresholds.add(key);
                                break;
                            }

                    }
                    // A mixed group ends any run, so the next group holding class i always becomes
                    // a new candidate.
                    prevClass = -1;
                }


            }
            potentialThresholds.add(new ArrayList<Double>(classPotentialThresholds));
        }

        //the minimum difference of from targetrejectionaccuracy
        double minRejectAccuracy = Double.MAX_VALUE;

        double highestRejectionRates = 0;
        double highestPrecision = 0;

        //instantiate variables for storing minimum thresholds
        double[] bestThresholds = new double[classNames_.length];

        //get theoretical predictions
        double[] theoreticalPredictions = GetTheoreticalPredictions(dataset);

        //find values
        while (GetNextThreshold(thresholds, potentialThresholds, curThresholdIndex)) {
            //get rejection accuracy
            double rejectAccuracy = CalculatePrecisionRejection(dataset, thresholds, theoreticalPredictions, precisions, rejectRates);
            // The score is the distance from the target, not the accuracy itself: 0.62 against a
            // target of 0.5 scores 0.12, and so does 0.38.
            rejectAccuracy = Math.abs(rejectAccuracy - targetedRejectionAccuracy_);
            //check if rejection accuracy is smaller
            if (rejectAccuracy < minRejectAccuracy) {
                // A strictly closer combination always replaces the best one and records its total
                // precision and rejection rate, which later ties are compared with.
                minRejectAccuracy = rejectAccuracy;
                highestRejectionRates = 0;
                highestPrecision = 0;
                for (int i = 0, s = classNames_.length; i < s; i++) {
                    bestThresholds[i] = thresholds[i];
                    highestRejectionRates += rejectRates[i];
                    highestPrecision += precisions[i];
                }

            }
            //if accuracy difference is equal, check precision
            else if (rejectAccuracy == minRejectAccuracy) {

                //calculate the total precision
                double totalPrecision = 0;
                // Ties on distance are broken first by the higher sum of per-class precisions,
                // then by the higher sum of per-class rejection rates. A combination equal on all
                // three keeps the earlier one.
                for (int i = 0, s = classNames_.length; i < s; i++)
                    totalPrecision += precisions[i];

                //if the precision of current set is higher, use it
                if (totalPrecision > highestPrecision) {
                    highestRejectionRates = 0;
                    for (int i = 0, s = classNames_.length; i < s; i++) {
                        bestThresholds[i] = thresholds[i];
                        highestRejectionRates += rejectRates[i];
                    }
                    highestPrecision = totalPrecision;
                }
                //if precision and rejection accuracies are equal then check the total rejection rate
                else if (totalPrecision == highestPrecision) {
                    //calculate total rejection rate
                    double totalRejectionRates = 0;
                    for (int i = 0, s = classNames_.length; i < s; i++)
                        totalRejectionRates += rejectRates[i];
                    if (totalRejectionRates > highestRejectionRates) {
                        //save thresholds currently being checked
                        for (int i = 0, s = classNames_.length; i < s; i++)
                            bestThresholds[i] = thresholds[i];
                        highestRejectionRates = totalRejectionRates;
                    }
                }
            }

        }

        // The first combination always replaces the starting zeros, since any finite distance is
        // below Double.MAX_VALUE.
        return bestThresholds;
    }

    //Functions for creating datasets from various validation methods

    //creates dataset when training set/testing set is used for the validation set
    private double[][] CreateDatasetFromExampleSet(Model model, ExampleSet exampleSet) throws OperatorException {
        //instantiate dataset
        //the first column is the label
        //the succeeding rows contain the predicted confidences
        double[][] dataset = new double[exampleSet.size()][1 + classNames_.length];
        //apply model
        exampleSet = model.apply(exampleSet);
        ids_ = new String[exampleSet.size()];
        SetDataset(exampleSet, dataset, ids_);
        // Drops the prediction and confidence attributes that apply added, so the set passed on
        // does not keep them.
        PredictionModel.removePredictedLabel(exampleSet, true, true);
        return dataset;
    }

    //creates dataset when cross-validation is used for the validation set
    private double[][] CreateDatasetFromCrossValidation(ExampleSet exampleSet) throws OperatorException {

        // Every example lands in exactly one test subset, so i ends at exampleSet.size(). Rows are
        // stored in subset order, not input order, and ids_ is kept parallel to them.
        double[][] dataset = new double[exampleSet.size()][1 + classNames_.length];

        ids_ = new String[exampleSet.size()];

        int number;
        // Leave-one-out trains one model per example.
        if (getParameterAsBoolean(PARAMETER_LEAVE_ONE_OUT)) {
            number = exampleSet.size();
        } else {
            number = getParameterAsInt(PARAMETER_NUMBER_OF_VALIDATIONS1);
        }
        int samplingType = getParameterAsInt(PARAMETER_SAMPLING_TYPE1);

        // The seed parameters are the ones added by RandomGenerator.getRandomGeneratorParameters
        // in getParameterTypes.
        SplittedExampleSet splittedES = new SplittedExampleSet(exampleSet, number, samplingType, getParameterAsBoolean(RandomGenerator.PARAMETER_USE_LOCAL_RANDOM_SEED), getParameterAsInt(RandomGenerator.PARAMETER_LOCAL_RANDOM_SEED));

        int i = 0;
        // loop all k subsets
        for (int iteration = 0; iteration < number; iteration++) {
            // select all subsets but the iteration one
            splittedES.selectAllSubsetsBut(iteration);

            Model model = applyInnerLearner(splittedES);
            // select only iteration subset for testing
            splittedES.selectSingleSubset(iteration);
            // apply model on this subset

            model.apply(splittedES);

            //get the dataset
            for (Example example : splittedES) {
                SetExample(example, dataset, ids_, i++);
            }
        }
        PredictionModel.removePredictedLabel(splittedES, true, true);
        return dataset;
    }

    //creates dataset when split-validation is used for the validation set
    private double[][] CreateDatasetFromSplitValidation(ExampleSet exampleSet) throws OperatorException {

        SplittedExampleSet eSet = null;
        switch (getParameterAsInt(PARAMETER_SPLIT)) {
            case SPLIT_ABSOLUTE:
                // get size and rest values of the example set
                int trainingSetSize = getParameterAsInt(PARAMETER_TRAINING_SET_SIZE);
                int testSetSize = getParameterAsInt(PARAMETER_TEST_SET_SIZE);
                int inputSetSize = exampleSet.size();
                // Sizes of -1 still count in this sum, so training 100 with test -1 only needs 99
                // examples.
                if (inputSetSize < trainingSetSize + testSetSize) {
                    throw new UserError(this, 110, new Object[]{(trainingSetSize + testSetSize) + " (" + trainingSetSize + " for training, " + testSetSize + " for testing)"});
                }
                int rest = inputSetSize - (trainingSetSize + testSetSize);
                if ((trainingSetSize < 1) && (testSetSize < 1)) {
                    throw new UserError(this, 116, new Object[]{"training_set_size / test_set_size", "either training_set_size or test_set_size or both must be greater than 1."});
                }

                // A size below 1 means the other part takes the rest. With 200 examples, training
                // 100 and test -1 become 100 and 100 with nothing unused. Training 100 and test 50
                // leave 50 examples unused.
                if (testSetSize < 1) {
                    rest = 0;
                    testSetSize = inputSetSize - trainingSetSize;
                } else if (trainingSetSize < 1) {
                    rest = 0;
                    trainingSetSize = inputSetSize - testSetSize;
                }
                log("Using " + trainingSetSize + " examples for learning and " + testSetSize + " examples for testing. " + rest + " examples are not used.");
                // The three sizes become fractions, e.g. 100, 50 and 50 of 200 give {0.5, 0.25,
                // 0.25}. Subset 0 trains, subset 1 tests, and subset 2 is left out.
                double[] ratios = {trainingSetSize / (double) inputSetSize, testSetSize / (double) inputSetSize, rest / (double) inputSetSize};
                eSet = new SplittedExampleSet(exampleSet, ratios, getParameterAsInt(PARAMETER_SAMPLING_TYPE2), getParameterAsBoolean(RandomGenerator.PARAMETER_USE_LOCAL_RANDOM_SEED), getParameterAsInt(RandomGenerator.PARAMETER_LOCAL_RANDOM_SEED));
                break;
            case SPLIT_RELATIVE:
                double splitRatio = getParameterAsDouble(PARAMETER_SPLIT_RATIO);
                // In relative mode split_ratio is the training share, and subset 1 holds the
                // remainder.
                eSet = new SplittedExampleSet(exampleSet, splitRatio, getParameterAsInt(PARAMETER_SAMPLING_TYPE2), getParameterAsBoolean(RandomGenerator.PARAMETER_USE_LOCAL_RANDOM_SEED), getParameterAsInt(RandomGenerator.PARAMETER_LOCAL_RANDOM_SEED));
                break;
            default:
        }

        // In both modes subset 0 is the training part and subset 1 the testing part. Only the
        // testing part goes into the dataset.
        eSet.selectSingleSubset(0);

        Model model = applyInnerLearner(eSet);

        eSet.selectSingleSubset(1);
        model.apply(eSet);

        double[][] dataset = new double[eSet.size()][1 + classNames_.length];
        ids_ = new String[eSet.size()];
        SetDataset(eSet, dataset, ids_);
        PredictionModel.removePredictedLabel(eSet, true, true);
        return dataset;
    }

    //creates dataset when bootstrapping is used for the validation set
    private double[][] CreateDatasetFromBootstrapping(ExampleSet exampleSet) throws OperatorException {
        int number = getParameterAsInt(PARAMETER_NUMBER_OF_VALIDATIONS2);
        // Draws per iteration are round(n × sample_ratio), e.g. 150 examples at 0.8 give 120 draws
        // with replacement.
        int size = (int) Math.round(exampleSet.size() * getParameterAsDouble(PARAMETER_SAMPLE_RATIO));
        RandomGenerator random = RandomGenerator.getRandomGenerator(this);

        //incorporate the dataset for each iteration
        ArrayList<ArrayList<Double>> tempDataset = new ArrayList<ArrayList<Double>>();
        ArrayList<String> ids = new ArrayList<String>();

        for(int iteration=0;iteration<number;iteration++)
        {


                int[] mapping = null;
                if (getParameterAsBoolean(PARAMETER_USE_WEIGHTS) && exampleSet.getAttributes().getWeight() != null) {
                    mapping = MappedExampleSet.createWeightedBootstrappingMapping(exampleSet, size, random);
                } else {
                    mapping = MappedExampleSet.createBootstrappingMapping(exampleSet, size, random);
                }
            // The model is trained on the drawn rows (true) and applied to the rows never drawn
            // (false). Each iteration works on its own clone of the input.
            MappedExampleSet trainingSet = new MappedExampleSet((ExampleSet) exampleSet.clone(), mapping, true);
            Model model = applyInnerLearner(trainingSet);
            MappedExampleSet inverseExampleSet = new MappedExampleSet((ExampleSet) exampleSet.clone(), mapping, false);
            model.apply(inverseExampleSet);
            // Out-of-bag rows of every iteration are appended. One example can therefore appear
            // several times, and the dataset length depends on the draws, not on the input size.
            AddToDataset(inverseExampleSet, tempDataset);
            for (Example example : inverseExampleSet)
                ids.add(example.getNominalValue(example.getAttributes().getId()));
        }
        ids_ = ids.toArray(new String[ids.size()]);
        double[][] dataset = new double[tempDataset.size()][1 + classNames_.length];
        for (int i = 0, s = tempDataset.size(); i < s; i++) {
            dataset[i][0] = tempDataset.get(i).get(0).doubleValue();
            for (int j = 0, s1 = classNames_.length; j < s1; j++) {
                dataset[i][1 + j] = tempDataset.get(i).get(1 + j).doubleValue();
            }
        }
        PredictionModel.removePredictedLabel(exampleSet, true, true);
        return dataset;
    }

    //methods for adding to the dataset set

    private void SetDataset(ExampleSet exampleSet, double[][] dataset, String[] ids) {
        int i = 0;
        for (Example example : exampleSet) {
            SetExample(example, dataset, ids, i++);
        }
    }

    private void SetExample(Example example, double[][] dataset, String[] ids, int index) {
        String label = example.getNominalValue(example.getAttributes().getLabel());
        ids[index] = example.getNominalValue(example.getAttributes().getId());
        for (int i = 0, s = classNames_.length; i < s; i++) {
            String className = classNames_[i];
            // If the label matches no class name, column 0 keeps its initial 0. Confidence columns
            // follow classNames_ order.
            if (label.equals(className))
                dataset[index][0] = i;
            dataset[index][1 + i] = example.getConfidence(className);
        }
    }

    private void AddToDataset(ExampleSet exampleSet, ArrayList<ArrayList<Double>> dataset) {
        // Each row starts as a copy of a zeroed template of 1 + class count entries, the same
        // layout SetExample fills.
        List<Double> template = new ArrayList<Double>();
        template.add(0.0);
        for (int i = 0, s = classNames_.length; i < s; i++) {
            template.add(0.0);
        }

        for (Example example : exampleSet) {
            dataset.add(new ArrayList<Double>(template));
            int index = dataset.size() - 1;
            String label = example.getNominalValue(example.getAttributes().getLabel());
            for (int i = 0, s = classNames_.length; i < s; i++) {
                String className = classNames_[i];
                if (label.equals(className))
                    dataset.get(index).set(0, (double) i);
                dataset.get(index).set(1 + i, example.getConfidence(className));
            }
        }
    }

    //function to calculate the predictions
    //note that they could be ambiguous
    //returns -1 if classification is rejected
    private double[] GetPredictions(double[][] dataset, double[] thresholds) {
        double[] predictions = new double[dataset.length];

        //check the thresholds of each class
        //and get the class which reaches the threshold
        //and has the highest value
        for (int i = 0, s = dataset.length; i < s; i++) {
            double maxConfidence = -Double.MAX_VALUE;
            double bestIndex = -1;
            boolean sameConfidence = false;

            // A class only competes when its confidence reaches its own threshold, so a
            // lower-confidence class can win. Thresholds {0.6, 0.3} with confidences {0.55, 0.45}
            // predict class 1. A NaN confidence never qualifies, since comparisons with NaN are
            // false.
            for (int j = 0, s1 = thresholds.length; j < s1; j++) {
                double confidence = dataset[i][1 + j];
                //check confidence if they satisfy the thresholds
                if (confidence >= thresholds[j])
                    if (confidence > maxConfidence) {
                        maxConfidence = confidence;
                        bestIndex = j;
                        sameConfidence = false;
                    }
                    //take note if a classes satisfy the threshold and have the same confidence
                    else if (confidence == maxConfidence) {
                        sameConfidence = true;
                    }
            }

            // The row is rejected (-1) when no class reaches its threshold or when qualifying
            // classes share the top confidence. A later, strictly higher confidence clears an
            // earlier tie.
            if (sameConfidence) bestIndex = -1;
            predictions[i] = bestIndex;
        }
        return predictions;
    }

    //function to get theoretical prediction of each class
    //regardless of thresholds.
    private double[] GetTheoreticalPredictions(double dataset[][]) {
        double[] predictions = new double[dataset.length];
        for (int i = 0, s = dataset.length; i < s; i++) {
            double maxConfidence = -Double.MAX_VALUE;
            double bestIndex = -1;
            boolean sameConfidence = false;

            // Starts at column 1 because column 0 holds the true class. A tie at the top gives -1,
            // as in GetPredictions.
            for (int j = 1, s1 = dataset[i].length; j < s1; j++) {
                double confidence = dataset[i][j];
                if (confidence > maxConfidence) {
                    maxConfidence = confidence;
                    bestIndex = j - 1;//the class value is stored at dataset[i][0]
                    sameConfidence = false;
                }
                //take note if classes have the same highest confidence
                else if (confidence == maxConfidence) {
                    sameConfidence = true;
                }
            }

            if (sameConfidence) bestIndex = -1;
            predictions[i] = bestIndex;
        }
        return predictions;
    }

    //function to calculate the precision and rejection rates for each class,
    //for the complete dataset and current set of thresholds
    private double CalculatePrecisionRejection(double[][] dataset, double[] thresholds, double[] theoreticalPredictions, double precisions[], double[] rejections) {
        //first calculate the predictions based on the current thresholds and confidence values
        int maxRejects = 0;
        // Counts are kept per true class. Rejection rate of class c = rejected rows of class c /
        // rows of class c. Precision of c = correct predictions of c / all predictions of c.
        // Either is 0 when its denominator is 0. The returned value is the share of rejected rows
        // whose unthresholded argmax was right, e.g. 4 of 10 rejected gives 0.4, and it is 1 when
        // nothing is rejected. precisions and rejections are filled in place and need
        // classNames_.length entries.
        int corrects = 0;
        int[] maxClass = new int[classNames_.length];
        int[] rejectClass = new int[classNames_.length];
        int[] maxPredictedClass = new int[classNames_.length];
        int[] maxCorrectPrediction = new int[classNames_.length];

        double[] predictions = GetPredictions(dataset, thresholds);

        //loop all records
        for (int i = 0, s = dataset.length; i < s; i++) {

            // Column 0 is used directly as an array index, so it must hold a valid position in
            // classNames_.
            int curClass = (int) dataset[i][0];
            int predictedClass = (int) predictions[i];

            //add to total shown per class
            maxClass[curClass]++;

            //this part is for rejected predictions
            if (predictedClass == -1) {
                // A tie in the theoretical prediction is stored as -1, which never equals a class,
                // so such rejected rows count as wrong.
                rejectClass[curClass]++;
                maxRejects++;
                //if the theoretical predictions are correct then add to total corrects
                if (curClass == theoreticalPredictions[i])
                    corrects++;
            }
            //the is for predictions
            else {
                maxPredictedClass[predictedClass]++;
                if (predictedClass == curClass)
                    maxCorrectPrediction[predictedClass]++;
            }
        }
        for (int i = 0, s = classNames_.length; i < s; i++) {
            //get rejection rates
            rejections[i] = maxClass[i] > 0 ? (double) rejectClass[i] / maxClass[i] : 0;

            //get precision
            precisions[i] = maxPredictedClass[i] > 0 ? (double) maxCorrectPrediction[i] / maxPredictedClass[i] : 0;
        }

        //to Accuracy for rejected examples
        return (maxRejects > 0 ? (double) corrects / maxRejects : 1);

    }

    //creates a string buffer containing statistics on thresholds
    private StringBuffer GetThresholdStatistics(int validationMethod, double[][] dataset, double[] thresholds, double[] precisions, double[] rejections, double rejectAccuracy) throws OperatorException {
        StringBuffer results = new StringBuffer();
        String valMethod = null;
        if (validationMethod == 0)//"Training Set";
            valMethod = "training set";
        else if (validationMethod == 1)//"Testing Set";
            valMethod = "testing set";
        else if (validationMethod == 2)//"Cross-Validation";
        {
            if (getParameterAsBoolean(PARAMETER_LEAVE_ONE_OUT))
                valMethod = "leave-one-out cross-validation";
            else
                valMethod = getParameterAsInt(PARAMETER_NUMBER_OF_VALIDATIONS1) + "-fold cross-validation";
        } else if (validationMethod == 3)
            valMethod = "split-validation";
        else if (validationMethod == 4)
            valMethod = "bootstrapping";

        results.append("Thresholds (");
        if (getParameterAsBoolean(PARAMETER_AUTO_THRESHOLDS)) {
            results.append("optimized using " + valMethod + "):");
        } else results.append("user-defined):");
        results.append(Tools.getLineSeparator());

        for (int i = 0, s = classNames_.length; i < s; i++) {
            results.append(classNames_[i] + " = " + thresholds[i]);
            results.append(Tools.getLineSeparator());
        }
        results.append(Tools.getLineSeparator());
        results.append(Tools.getLineSeparator());

        int[] maxClass = new int[classNames_.length];

        // For bootstrapping these counts include repeated out-of-bag rows.
        for (int i = 0, s = dataset.length; i < s; i++)
            maxClass[(int) dataset[i][0]]++;
        results.append("Dataset (" + valMethod + "):");
        results.append(Tools.getLineSeparator());
        for (int i = 0, s = classNames_.length; i < s; i++) {
            results.append(classNames_[i] + " = " + maxClass[i] + " examples.");
            results.append(Tools.getLineSeparator());
        }
        results.append(Tools.getLineSeparator());
        results.append(Tools.getLineSeparator());

        results.append("Precisions (" + valMethod + "):");
        results.append(Tools.getLineSeparator());
        for (int i = 0, s = classNames_.length; i < s; i++) {
            results.append(classNames_[i] + " = " + precisions[i]);
            results.append(Tools.getLineSeparator());
        }
        results.append(Tools.getLineSeparator());
        results.append(Tools.getLineSeparator());

        results.append("Rejection rates (" + valMethod + "):");
        results.append(Tools.getLineSeparator());
        for (int i = 0, s = classNames_.length; i < s; i++) {
            results.append(classNames_[i] + " = " + rejections[i]);
            results.append(Tools.getLineSeparator());
        }
        results.append(Tools.getLineSeparator());
        results.append(Tools.getLineSeparator());

        results.append("Theoretical accuracy for rejected examples=" + rejectAccuracy);
        results.append(Tools.getLineSeparator());
        results.append(Tools.getLineSeparator());

        return results;

    }


    //Helper/utility methods

    //converts an array of doubles to a list of doubles
    private ArrayList<Double> ArrayToList(double[] array) {
        ArrayList<Double> list = new ArrayList<Double>();
        for (int i = 0, s = array.length; i < s; i++)
            list.add(array[i]);
        return list;
    }

    //prints the dataset to the console
    private void PrintDataset(double[][] dataset) {
        for (int i = 0, s = dataset.length; i < s; i++) {
            System.out.print(dataset[i][0]);
            for (int j = 0, s1 = classNames_.length; j < s1; j++)
                System.out.print("\t" + dataset[i][1 + j]);
            System.out.print("\n");
        }
    }

    //rounds of a certain double value up to the maximum decimal places
    private double Round(double val, int dp) {
        double modifier = 1;
        for (int i = 0; i < dp; i++)
            modifier *= 10;

        // Rounds half away from zero. Round(0.125, 2) = floor(12.5 + 0.5) / 100 = 0.13,
        // Round(-0.125, 2) = -0.13, and Round(0.12345, 2) = 0.12.
        return (val < 0.0 ? Math.ceil(val * modifier - 0.5) / modifier : Math.floor(val * modifier + 0.5) / modifier);
    }


}
