package padel.operator.learner.meta;

import static org.junit.Assert.assertEquals;

import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;

import org.junit.Test;

import padel.test.Processes;

/**
 * The consensus of a class-0 model that says a when its confidence for a reaches 0.0001 and a
 * class-1 model that says b when its confidence for b does, both PNNs trained on a at 0.0, 0.2 and
 * b at 0.8, 1.0 (a point at distance d adds 0.5^((d / 0.1)^2) to its class's mean), with or
 * without a plain PNN as the general model, applied to unlabelled 0.1, 0.9, 0.55 and 1.5.
 */
public class PaDELSequentialConsensusLearnerTest {

    /**
     * A threshold of 2 can never be reached by a confidence, so Class0 can only say a and Class1
     * only b.
     */
    private static String learner(String name, String a, String b) {
        return Processes.classifier(name, Processes.parameter("determine_thresholds_automatically", "false")
                + "<list key=\"user_defined_thresholds\">" + Processes.parameter("a", a) + Processes.parameter("b", b) + "</list>", "");
    }

    private static ExampleSet run(boolean general) throws Exception {
        // Class0's example set output trains Class1, and Class1's trains General.
        return (ExampleSet) Processes.run(Processes.applied("<operator class=\"padel_sequential_consensus_learner\" name=\"Consensus\">"
                + "<parameter key=\"first_class\" value=\"a\"/><parameter key=\"second_class\" value=\"b\"/><process>"
                + learner("Class0", "0.0001", "2") + learner("Class1", "2", "0.0001")
                + "<operator class=\"padel_pnn_learner\" name=\"General\"/>"
                + "<connect from_port=\"training set\" to_op=\"Class0\" to_port=\"training set\"/>"
                + "<connect from_op=\"Class0\" from_port=\"example set\" to_op=\"Class1\" to_port=\"training set\"/>"
                + "<connect from_op=\"Class1\" from_port=\"example set\" to_op=\"General\" to_port=\"training set\"/>"
                + "<connect from_op=\"Class0\" from_port=\"model\" to_port=\"cl0 models 1\"/>"
                + "<connect from_op=\"Class1\" from_port=\"model\" to_port=\"c11 models 1\"/>"
                + (general ? "<connect from_op=\"General\" from_port=\"model\" to_port=\"general model\"/>" : "")
                + "</process></operator>", "Consensus", "training set", "model", 1),
                Processes.data("class", "id,x,class", "a1,0.0,a", "a2,0.2,a", "b1,0.8,b", "b2,1.0,b"),
                Processes.data(null, "x", "0.1", "0.9", "0.55", "1.5"))[0];
    }

    /**
     * A missing predicted label reads as "?".
     */
    private static void assertPrediction(String expected, double a, double b, Example example) {
        assertEquals(expected, example.getNominalValue(example.getAttributes().getPredictedLabel()));
        assertEquals(a, example.getConfidence("a"), 1e-12);
        assertEquals(b, example.getConfidence("b"), 1e-12);
    }

    // At 0.1 only a reaches 0.0001 (0.5) and at 0.9 only b; at 0.55 both do (a: (0.5^30.25 + 0.5^12.25) / 2
    // = 1.03E-4, b: (0.5^6.25 + 0.5^20.25) / 2 = 0.0066) and at 1.5 neither (b: (0.5^49 + 0.5^25) / 2 = 1.5E-8);
    // the general PNN says b at both.

    @Test
    public void undecidedExamplesTakeTheGeneralModel() throws Exception {
        ExampleSet set = run(true);
        // An example decided by one class model alone gets confidence 1 for that class and 0 for
        // the other.
        assertPrediction("a", 1, 0, set.getExample(0));
        assertPrediction("b", 0, 1, set.getExample(1));
        // Both class models decide at 0.55, so the general PNN's confidences are used, and b wins
        // with 0.0066 against 1.03E-4.
        assertPrediction("b", (Math.pow(0.5, 30.25) + Math.pow(0.5, 12.25)) / 2, (Math.pow(0.5, 6.25) + Math.pow(0.5, 20.25)) / 2,
                set.getExample(2));
        // General's a confidence at 1.5 is (0.5^225 + 0.5^169) / 2, which counts as 0 within
        // 1e-12.
        assertPrediction("b", 0, (Math.pow(0.5, 49) + Math.pow(0.5, 25)) / 2, set.getExample(3));
    }

    @Test
    public void withoutGeneralModelUndecidedExamplesStayUnpredicted() throws Exception {
        ExampleSet set = run(false);
        assertPrediction("a", 1, 0, set.getExample(0));
        assertPrediction("b", 0, 1, set.getExample(1));
        // With no general model, an undecided row keeps no prediction and NaN confidences.
        assertPrediction("?", Double.NaN, Double.NaN, set.getExample(2));
        assertPrediction("?", Double.NaN, Double.NaN, set.getExample(3));
    }
}
