package padel.operator.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static padel.test.Processes.connect;
import static padel.test.Processes.parameter;

import com.rapidminer.example.AttributeWeights;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.IOObject;
import com.rapidminer.operator.IOObjectCollection;
import com.rapidminer.operator.postprocessing.Threshold;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import padel.operator.visualization.PaDELApplicabilityDomainDistanceModel;
import padel.operator.visualization.PaDELApplicabilityDomainLeverageModel;
import padel.test.Processes;

/**
 * The model tools on models made by padel_classification_learner and padel_meta_learner around a
 * PNN trained on class a at x = 0 and class b at x = 1. With gamma_sensitivity 1 the PNN's
 * confidence of a class is 0.5^(d^2) at distance d from its point: at x = 0 a 1 and b 0.5, at
 * x = 0.2 a 0.973 and b 0.642, at x = -1 a 0.5 and b 0.0625.
 */
public class ModelToolsTest {

    /**
     * With sensitivity 1, a class's confidence is 0.5^(d^2), the values listed in the class
     * comment.
     */
    private static final String SENSITIVITY = parameter("gamma_sensitivity", "1");

    /**
     * The PNN inside the meta learner's subprocess; its model goes to the inner "model" sink.
     */
    private static final String PNN = "<operator class=\"padel_pnn_learner\" name=\"PNN\">" + SENSITIVITY + "</operator>";

    /** "L": the classification learner, each class's threshold 0.6, trained on what the operator's port delivers. */
    private static String classification(String fromOp, String fromPort) {
        // Thresholds 0.6 for every class leave x = -1 (a 0.5, b 0.0625) without a prediction.
        return Processes.classifier("L", parameter("determine_thresholds_automatically", "false") + parameter("default_thresholds", "0.6"), SENSITIVITY)
                + connect(fromOp, fromPort, "L", "training set");
    }

    /** "M": the meta learner on "input 1", with the inner operators (run before the PNN) and connects given. */
    private static String meta(String inner) {
        // Inner operators come before the PNN, so one of them must connect to the PNN's training
        // set.
        return "<operator class=\"padel_meta_learner\" name=\"M\"><process>" + inner + PNN + connect("PNN", "model", null, "model")
                + "</process></operator>" + connect(null, "input 1", "M", "training set");
    }

    /** The operator, given the model of the operator named from. */
    private static String tool(String key, String name, String from, String parameters) {
        // Every tool reads the model from the "model" port of the named operator.
        return "<operator class=\"" + key + "\" name=\"" + name + "\">" + parameters + "</operator>" + connect(from, "model", name, "model");
    }

    /** Applies the model at the operator's port to "input 2" and delivers the result to "result R". */
    private static String apply(String operator, String port, int result) {
        // The operator is always named "Apply", so each process applies one model only.
        return "<operator class=\"apply_model\" name=\"Apply\"/>" + connect(operator, port, "Apply", "model")
                + connect(null, "input 2", "Apply", "unlabelled data") + connect("Apply", "labelled data", null, "result " + result);
    }

    private static ExampleSet training() {
        return Processes.data("class", "id,x,class", "a1,0,a", "b1,1,b");
    }

    private static ExampleSet unlabelled() {
        // Points at distance 0, 0.2 and 1 from a's point, giving the confidences listed in the
        // class comment.
        return Processes.data(null, "id,x", "n1,0", "n2,0.2", "n3,-1");
    }

    private static String[] predictions(IOObject set) {
        List<String> predictions = new ArrayList<String>();
        for (Example example : (ExampleSet) set) {
            predictions.add(example.getNominalValue(example.getAttributes().getPredictedLabel()));
        }
        return predictions.toArray(new String[0]);
    }

    @Test
    public void setModelThresholdCLearner() throws Exception {
        // "a" appears twice, and the later 0.99 must win; "z" names no class.
        IOObject[] results = Processes.run(classification(null, "input 1") + tool("padel_set_model_threshold_c_learner", "T", "L",
                "<list key=\"user_defined_thresholds\">"
                        + "<parameter key=\"a\" value=\"0.5\"/><parameter key=\"z\" value=\"0.1\"/><parameter key=\"a\" value=\"0.99\"/></list>")
                + apply("T", "model", 1), training(), unlabelled());

        // thresholds a 0.99 (the later entry), b 0.5 (the default; z is no class): at 0.2 a (0.973) falls short, so b;
        // at -1 neither reaches its threshold
        assertArrayEquals(new String[]{"a", "b", "?"}, predictions(results[0]));
    }

    @Test
    public void extractBaseModel() throws Exception {
        // The base model comes out on "modelb", not "model".
        IOObject[] results = Processes.run(classification(null, "input 1") + tool("padel_extract_base_model", "B", "L", "")
                + apply("B", "modelb", 1), training(), unlabelled());

        // the PNN itself, without the thresholds 0.6 that leave x = -1 without a class
        assertArrayEquals(new String[]{"a", "a", "a"}, predictions(results[0]));
    }

    @Test
    public void setAndExtractPredictionSet() throws Exception {
        // Predictions go in on "prediction" and come back unchanged through the extractor. Their
        // ids n1, n2 and labels b, a differ from the training set's.
        IOObject[] results = Processes.run(classification(null, "input 1") + tool("padel_set_prediction_set", "S", "L", "")
                + connect(null, "input 2", "S", "prediction")
                + tool("padel_extract_prediction_set", "E", "S", "") + connect("E", "prediction", null, "result 1"),
                training(), Processes.data("class", "id,x,class", "n1,5,b", "n2,6,a"));
        ExampleSet predictionSet = (ExampleSet) results[0];

        // the special attributes only, in a table of their own
        assertEquals(0, predictionSet.getAttributes().size());
        // size() counts regular attributes only and allSize() counts all; the two special ones
        // here are id and label, with x gone.
        assertEquals(2, predictionSet.getAttributes().allSize());
        Example second = predictionSet.getExample(1);
        assertEquals("n2", second.getNominalValue(second.getAttributes().getId()));
        assertEquals("a", second.getNominalValue(second.getAttributes().getLabel()));
    }

    @Test
    public void extractPreprocessingModelAndModelToWeights() throws Exception {
        // Default N 1 divides by the sum of the values: 2,6 / 8 * 4 = 1,3.
        IOObject[] results = Processes.run("<operator class=\"padel_row_normalization\" name=\"N\"><parameter key=\"constant\" value=\"4\"/></operator>"
                + connect(null, "input 1", "N", "example set input") + classification("N", "example set output")
                + connect("N", "preprocessing model", "L", "preprocessing models")
                + tool("padel_extract_preprocessing_model", "P", "L", "") + apply("P", "modelp", 1)
                + tool("padel_model_to_weights", "W", "P", "") + connect("W", "weights", null, "result 2"),
                Processes.data("class", "id,x,y,class", "a1,1,3,a", "b1,3,1,b"), Processes.data(null, "x,y", "2,6"));

        // the row normalization (N 1, constant 4): 2,6 / 8 * 4
        Example example = ((ExampleSet) results[0]).getExample(0);
        assertEquals(1, example.getValue(example.getAttributes().getRegular("x")), 1e-12);
        assertEquals(3, example.getValue(example.getAttributes().getRegular("y")), 1e-12);
        AttributeWeights weights = (AttributeWeights) results[1];
        // The preprocessing model's weights name x and y with weight 1 each.
        assertEquals("[x, y]", weights.getAttributeNames().toString());
        assertEquals(1, weights.getWeight("x"), 0);
        assertEquals(1, weights.getWeight("y"), 0);
    }

    @Test
    public void setAndExtractThreshold() throws Exception {
        // With a meta model, the threshold 0.4 on "input 3" chooses between a (zero class) and b
        // (one class).
        IOObject[] results = Processes.run(meta(connect(null, "training set", "PNN", "training set"))
                + tool("padel_set_model_threshold", "T", "M", "") + connect(null, "input 3", "T", "threshold")
                + tool("padel_extract_threshold", "E", "T", "") + connect("E", "threshold", null, "result 2") + apply("E", "model", 1),
                training(), unlabelled(), new Threshold(0.4, "a", "b"));

        // b when its confidence is above 0.4: 0.5 at 0, 0.642 at 0.2, 0.0625 at -1
        assertArrayEquals(new String[]{"b", "b", "a"}, predictions(results[0]));
        Threshold threshold = (Threshold) results[1];
        // The threshold read back is the one set, with its classes in the same roles.
        assertEquals(0.4, threshold.getThreshold(), 0);
        assertEquals("a", threshold.getZeroClass());
        assertEquals("b", threshold.getOneClass());
    }

    /** The meta model with a distance domain from its subprocess, then a leverage domain set by PaDELSetApplicabilityDomain. */
    private static IOObject[] setApplicabilityDomain(String parameters) throws Exception {
        // M's subprocess delivers a distance domain on "ad 1"; a leverage domain built on M's
        // example set is then set on M by S.
        return Processes.run(meta("<operator class=\"padel_applicability_domain_distance\" name=\"D\"/>"
                        + connect(null, "training set", "D", "example set") + connect("D", "original", "PNN", "training set")
                        + connect("D", "model", null, "ad 1"))
                + "<operator class=\"padel_applicability_domain_leverage\" name=\"V\"/>"
                + connect("M", "example set", "V", "example set")
                + tool("padel_set_applicability_domain", "S", "M", parameters)
                + connect("V", "model", "S", "ad 1")
                + tool("padel_extract_applicability_domain_models", "E", "S", "") + connect("E", "models", null, "result 2") + apply("E", "model", 1),
                training(), Processes.data(null, "id,x", "n1,-1"));
    }

    private static List<Class<?>> classes(IOObject collection) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (Object model : ((IOObjectCollection<?>) collection).getObjects()) {
            classes.add(model.getClass());
        }
        return classes;
    }

    @Test
    public void setApplicabilityDomainAddedToTheExistingAndExtracted() throws Exception {
        IOObject[] results = setApplicabilityDomain("<parameter key=\"add to existing\" value=\"true\"/>");
        Example example = ((ExampleSet) results[0]).getExample(0);

        // distance 1.5 from the centroid 0.5 is above the largest training distance 0.5; leverage x^2 / 1 = 1 is
        // not above 3 * (1 + 1) / 2 = 3
        assertEquals("Out", example.getNominalValue(example.getAttributes().getSpecial("AD_Distance")));
        assertEquals("In", example.getNominalValue(example.getAttributes().getSpecial("AD_Leverage")));
        // The distance domain comes first and the added leverage domain after it; the list order
        // is checked.
        assertEquals(Arrays.asList(PaDELApplicabilityDomainDistanceModel.class, PaDELApplicabilityDomainLeverageModel.class), classes(results[1]));
    }

    @Test
    public void setApplicabilityDomainReplacesTheExistingByDefault() throws Exception {
        IOObject[] results = setApplicabilityDomain("");

        // Replacing drops the distance domain, so apply adds no AD_Distance attribute.
        assertNull(((ExampleSet) results[0]).getAttributes().getSpecial("AD_Distance"));
        assertEquals(Arrays.asList(PaDELApplicabilityDomainLeverageModel.class), classes(results[1]));
    }
}
