package padel.operator.learner.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static padel.test.Processes.parameter;
import static padel.test.Processes.value;

import com.rapidminer.Process;
import com.rapidminer.RapidMiner;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.IOContainer;
import com.rapidminer.operator.IOObject;
import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorException;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import padel.test.Processes;

/**
 * PaDELClassificationLearner with a PNN inside, in a process file. The PNN's gamma is 4 ln 2, so a
 * member at distance d gives the kernel 0.5^(4 d^2).
 */
public class PaDELClassificationLearnerTest {

    /**
     * Empirical gamma is switched off because the gamma parameter is otherwise ignored; 4 ln 2
     * times d^2 gives the base-0.5 exponents used below.
     */
    private static final String PNN_GAMMA = "<parameter key=\"empirical_gamma\" value=\"false\"/><parameter key=\"gamma\" value=\"" + 4 * Math.log(2) + "\"/>";

    /** The learner, its model at "result 1"; with apply, the model applied to "input 2" at "result 2", else "input 2" the testing set. */
    private static String learner(String parameters, String pnnParameters, boolean apply) {
        return Processes.classifier("L", parameters, pnnParameters)
                + (apply ? "<operator class=\"apply_model\" name=\"Apply\"/>"
                        + "<connect from_op=\"L\" from_port=\"model\" to_op=\"Apply\" to_port=\"model\"/>"
                        + "<connect from_port=\"input 2\" to_op=\"Apply\" to_port=\"unlabelled data\"/>"
                        + "<connect from_op=\"Apply\" from_port=\"model\" to_port=\"result 1\"/>"
                        + "<connect from_op=\"Apply\" from_port=\"labelled data\" to_port=\"result 2\"/>"
                        : "<connect from_op=\"L\" from_port=\"model\" to_port=\"result 1\"/>"
                        + "<connect from_port=\"input 2\" to_op=\"L\" to_port=\"testing set\"/>")
                + "<connect from_port=\"input 1\" to_op=\"L\" to_port=\"training set\"/>";
    }

    /**
     * Rows r0-r4 are class a at x 0 to 0.08, and r5-r9 are class b at x 1 down to 0.92, so the two
     * classes lie far apart.
     */
    private static ExampleSet ten() {
        List<String> lines = new ArrayList<String>();
        lines.add("id,x,class");
        for (int i = 0; i < 10; i++) {
            lines.add("r" + i + "," + (i < 5 ? 0.02 * i : 1 - 0.02 * (i - 5)) + "," + (i < 5 ? "a" : "b"));
        }
        return Processes.data("class", lines.toArray(new String[0]));
    }

    /** The ids of the model's prediction set, each checked against its label (r0-r4 are a). */
    private static List<String> predictionSetIds(String parameters, ExampleSet... inputs) throws Exception {
        PaDELModel model = (PaDELModel) Processes.run(learner(parameters, PNN_GAMMA, false), inputs)[0];
        List<String> ids = new ArrayList<String>();
        for (Example example : model.getPredictionSet()) {
            String id = value(example, "id");
            // The label must stay with its own row through any split or fold; for example, r7
            // gives 7 >= 5, so b.
            assertEquals(id, Integer.parseInt(id.substring(1)) < 5 ? "a" : "b", value(example, "label"));
            ids.add(id);
        }
        // Sorting makes the list independent of the order in which folds or splits emit rows.
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void userThresholdsLetOnlyClassesThatReachThemCompete() throws Exception {
        // a numerical id
        ExampleSet training = Processes.data("class", "id,x,class", "1,0.0,a", "2,1.0,b");
        // Every class defaults to 0.9. The list sets b twice and also names c, which is no class
        // of the training set; the thresholds value below shows that the last b (0.3) wins and c
        // is dropped.
        String parameters = parameter("determine_thresholds_automatically", "false") + parameter("default_thresholds", "0.9")
                + "<list key=\"user_defined_thresholds\">" + parameter("b", "0.5") + parameter("c", "0.1") + parameter("b", "0.3") + "</list>";
        // RapidMiner must be initialised before the process file is parsed into operators.
        RapidMiner.init();
        // Keeping the Process object lets getOperator("L") read the learner's values after the
        // run.
        Process process = new Process(Processes.write(Files.createTempDirectory("learner").toFile(), "process.xml", learner(parameters, PNN_GAMMA, true)));
        IOObject[] results = process.run(new IOContainer(training, Processes.data(null, "x", "0.05", "0.3", "0.4"))).getIOObjects();
        // results[0] is the model from "result 1"; results[1] is the applied set from "result 2".
        ExampleSet applied = (ExampleSet) results[1];

        // x = 0.05: a 0.5^0.01 >= 0.9; x = 0.3: a 0.5^0.36 = 0.78 < 0.9, b 0.5^1.96 = 0.26 < 0.3;
        // x = 0.4: a 0.64 < 0.9, so b (0.5^1.44 = 0.37) wins with the lower confidence
        assertEquals("a", value(applied.getExample(0), "prediction"));
        assertEquals("?", value(applied.getExample(1), "prediction"));
        assertEquals("b", value(applied.getExample(2), "prediction"));
        Operator learner = process.getOperator("L");
        assertEquals("x", learner.getValue("attributes").getValue());
        assertEquals("a=0.9|b=0.3", learner.getValue("thresholds").getValue());
        // the training set is predicted right with confidence 1 for its own class, nothing rejected
        assertEquals("a=1.0|b=1.0", learner.getValue("precisions").getValue());
        assertEquals("a=0.0|b=0.0", learner.getValue("rejections").getValue());
        assertEquals("1.0", learner.getValue("rejectedAccuracy").getValue());
        ExampleSet predictionSet = ((PaDELModel) results[0]).getPredictionSet();
        assertEquals(2, predictionSet.size());
        // The numerical id is read back as a double, so 2 shows as "2.0".
        assertEquals("2.0", value(predictionSet.getExample(1), "id"));
    }

    @Test
    public void eachValidationMethodPutsItsValidationExamplesInThePredictionSet() throws Exception {
        List<String> all = predictionSetIds("", ten());
        assertEquals(10, all.size());
        // With 3 folds, or with leave one out, every row is validated exactly once, so the ids
        // match the default run.
        assertEquals(all, predictionSetIds(parameter("validation_method", "Cross-validation") + parameter("number_of_validations", "3"), ten()));
        assertEquals(all, predictionSetIds(parameter("validation_method", "Cross-validation") + parameter("leave_one_out", "true"), ten()));
        // By default, split validation holds out 3 of the 10 rows.
        assertEquals(3, predictionSetIds(parameter("validation_method", "Split-validation"), ten()).size());
        assertEquals(4, predictionSetIds(parameter("validation_method", "Split-validation") + parameter("split", "absolute") + parameter("training_set_size", "6"), ten()).size());
        // test_set_size caps the held-out rows at 2, out of the 4 left after training on 6.
        assertEquals(2, predictionSetIds(parameter("validation_method", "Split-validation") + parameter("split", "absolute")
                + parameter("training_set_size", "6") + parameter("test_set_size", "2"), ten()).size());
        // Only the 2 testing rows are predicted; their ids r1 and r7 agree with their labels a and
        // b, so the label check in predictionSetIds passes.
        assertEquals(2, predictionSetIds(parameter("validation_method", "Testing set"), ten(),
                Processes.data("class", "id,x,class", "r1,0.1,a", "r7,0.9,b")).size());
        // out-of-bag rows of 3 draws, each example at most once per draw
        List<String> bootstrapped = predictionSetIds(parameter("validation_method", "Bootstrapping") + parameter("number_of_validations_", "3"), ten());
        // At most 10 out-of-bag rows can come from each of the 3 draws, so fewer than 30 in total.
        assertTrue(bootstrapped.size() > 0 && bootstrapped.size() < 30);
        for (String id : all) {
            assertTrue(Collections.frequency(bootstrapped, id) <= 3);
        }
    }

    /** The description of the model trained on a at 0 and b at 1 (PNN gamma 5) with thresholds found on the testing set. */
    private static String thresholdsOn(String parameters, String... testingSet) throws Exception {
        // Training is always a at 0 and b at 1; the rows passed in become "input 2", the testing
        // set the thresholds are found on.
        return Processes.run(learner(parameter("validation_method", "Testing set") + parameters,
                parameter("empirical_gamma", "false") + parameter("gamma", "5"), false),
                Processes.data("class", "id,x,class", "t1,0.0,a", "t2,1.0,b"), Processes.data("class", testingSet))[0].toString();
    }

    private static void assertThresholds(String a, String b, String description) {
        String n = System.lineSeparator();
        // The line separator on both sides stops a short value such as 0.14 from matching the
        // longer 0.14183.
        assertTrue(description, description.contains(n + "a = " + a + n + "b = " + b + n));
    }

    /**
     * Testing set x = 0.125 a, 0.375 b, 0.625 a, 0.875 a: the candidates are a 0.02175 and 0.924849
     * (the rounded confidences starting a run of class a) and b 0.14183. Both combinations are 0.5
     * from the target: {0.02175, 0.14183} rejects nothing (rejected accuracy 1, precisions a 1/2 and
     * b 0); {0.924849, 0.14183} rejects the first row (accuracy 1 again) and predicts b for the other
     * three, one of them right (precisions 0 and 1/3). The first has the higher total precision and
     * stays. With 2 decimal places the candidates are a 0.02, 0.92 and b 0.14, and {0.92, 0.14}
     * predicts rows 1 and 2 right, so it wins.
     */
    @Test
    public void thresholdSearchBreaksTiesOnTheTotalPrecisionOfTheBestSoFar() throws Exception {
        String[] testingSet = {"id,x,class", "s1,0.125,a", "s2,0.375,b", "s3,0.625,a", "s4,0.875,a"};
        assertThresholds("0.02175", "0.14183", thresholdsOn("", testingSet));
        assertThresholds("0.92", "0.14", thresholdsOn(parameter("maximum thresholds decimal places", "2"), testingSet));
    }

    /** Rounding to 11 places stays within the range of the multiplier; the thresholds reject one row of each class. */
    @Test
    public void thresholdsRoundToElevenDecimalPlaces() throws Exception {
        String body = Processes.classifier("L", parameter("maximum thresholds decimal places", "11"), parameter("empirical_gamma", "false")
                + parameter("gamma", "10")) + Processes.connect(null, "input 1", "L", "training set");
        RapidMiner.init();
        Process process = new Process(Processes.write(Files.createTempDirectory("learner").toFile(), "process.xml", body));
        process.run(new IOContainer(Processes.data("class", "id,x,class", "e1,0,a", "e2,0.2,a", "e3,0.4,b", "e4,0.6,a", "e5,0.8,b", "e6,1,b")));

        // Both classes end with the same threshold, written with exactly 11 decimal places.
        assertEquals("a=0.56588125616|b=0.56588125616", process.getOperator("L").getValue("thresholds").getValue());
        // Each class has 3 rows, and one of them is rejected, giving 1/3.
        assertEquals("a=0.3333333333333333|b=0.3333333333333333", process.getOperator("L").getValue("rejections").getValue());
    }

    /**
     * Testing set a, b, b, a, a, b at x = 1/12, 3/12 ... 11/12: each class's candidates are 0.060055
     * and 0.965874, its rounded confidences, which lie just above the confidences themselves. Both low
     * reject nothing (rejected accuracy 1); both high reject all, of which the unthresholded class is
     * right on the outer two (1/3); one high and one low reject the two rows nearest that class (1/2).
     */
    @Test
    public void thresholdSearchAimsAtTheTargetedRejectionAccuracy() throws Exception {
        String[] testingSet = {"id,x,class", "s1,0.083333,a", "s2,0.25,b", "s3,0.416667,b", "s4,0.583333,a", "s5,0.75,a", "s6,0.916667,b"};
        // A target of 1 chooses the combination that rejects nothing; a target of 0 chooses the
        // one that rejects everything.
        assertThresholds("0.060055", "0.060055", thresholdsOn(parameter("targeted_rejection_accuracy", "1"), testingSet));
        assertThresholds("0.965874", "0.965874", thresholdsOn(parameter("targeted_rejection_accuracy", "0"), testingSet));
        // two combinations at 1/2, equal on precision and rejection: the first found stays
        assertThresholds("0.965874", "0.060055", thresholdsOn("", testingSet));
    }

    /** The model normalizes new rows with the given preprocessing model before the PNN sees them. */
    @Test
    public void aPreprocessingModelIsAppliedBeforeTheInnerModel() throws Exception {
        // The replace call moves L's training input from "input 1" to the normalized output, so L
        // trains on normalized rows and also receives Norm's preprocessing model.
        String body = "<operator class=\"padel_row_normalization\" name=\"Norm\"/>"
                + learner(parameter("determine_thresholds_automatically", "false"), PNN_GAMMA, true)
                        .replace("<connect from_port=\"input 1\" to_op=\"L\"", "<connect from_op=\"Norm\" from_port=\"example set output\" to_op=\"L\"")
                + "<connect from_port=\"input 1\" to_op=\"Norm\" to_port=\"example set input\"/>"
                + "<connect from_op=\"Norm\" from_port=\"preprocessing model\" to_op=\"L\" to_port=\"preprocessing models\"/>";
        // Training rows normalize to (1, 0) for a and (0, 1) for b; results[1] is the applied set.
        ExampleSet applied = (ExampleSet) Processes.run(body, Processes.data("class", "id,x,y,class", "t1,2,0,a", "t2,0,3,b"),
                Processes.data(null, "x,y", "5,0"))[1];

        // (5, 0) becomes (1, 0), the normalized a
        assertEquals(1.0, applied.getExample(0).getConfidence("a"), 1e-12);
        assertEquals("a", value(applied.getExample(0), "prediction"));
    }

    @Test
    public void testingSetValidationNeedsATestingSet() throws Exception {
        try {
            Processes.run(learner(parameter("validation_method", "Testing set"), PNN_GAMMA, false), ten());
            fail();
        } catch (OperatorException e) {
            // The message is prefixed with the operator's class name.
            assertEquals("PaDELClassificationLearner: No testing set provided.", e.getMessage());
        }
    }
}
