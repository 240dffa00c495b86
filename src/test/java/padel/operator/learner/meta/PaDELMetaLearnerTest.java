/*
 * Tests padel_meta_learner by running small process XML through Processes.run, where inputs are
 * numbered in the order the example sets are passed. The first test wraps a PNN with distance and
 * leverage applicability domains and checks predictions and domain attributes on labelled and
 * unlabelled data. The second applies two meta models one after the other and checks that the
 * later one's domain replaces the earlier one's. The third feeds an inner threshold to the meta
 * learner and checks that the threshold, not the PNN, picks the class.
 */
package padel.operator.learner.meta;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static padel.test.Processes.connect;
import static padel.test.Processes.parameter;
import static padel.test.Processes.value;

import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.IOObject;

import org.junit.Test;

import padel.test.Processes;

/**
 * PaDELMetaLearner around a PNN trained on a at 0.0, 0.2 and b at 0.8, 1.0. With the empirical gamma
 * a training point at distance d adds 0.5^((d / 0.1)^2) to its class's mean.
 */
public class PaDELMetaLearnerTest {

    private static ExampleSet training() {
        // One attribute x. The a points sit at 0.0 and 0.2 and the b points at 0.8 and 1.0, so the
        // centroid the leverage and distance comments use is 0.5.
        return Processes.data("class", "id,x,class", "a1,0.0,a", "a2,0.2,a", "b1,0.8,b", "b2,1.0,b");
    }

    /**
     * The same trained meta model must give the same prediction and domain attributes whether or
     * not the applied data carries a label.
     */
    @Test
    public void predictsWithEachApplicabilityDomainOnLabelledAndUnlabelledData() throws Exception {
        // Labelled passes the meta model on through its model port to Unlabelled, so both results
        // come from one training run. Input 2 labels 0.1 as b and 1.5 as a, the reverse of the
        // asserted predictions, so those labels do not decide the result.
        IOObject[] results = Processes.run("<operator class=\"padel_meta_learner\" name=\"Meta\"><process>"
                + "<operator class=\"padel_pnn_learner\" name=\"PNN\"/>"
                + "<operator class=\"padel_applicability_domain_distance\" name=\"Distance\"/>"
                + "<operator class=\"padel_applicability_domain_leverage\" name=\"Leverage\"/>"
                + "<connect from_port=\"training set\" to_op=\"PNN\" to_port=\"training set\"/>"
                + "<connect from_op=\"PNN\" from_port=\"exampleSet\" to_op=\"Distance\" to_port=\"example set\"/>"
                + "<connect from_op=\"Distance\" from_port=\"original\" to_op=\"Leverage\" to_port=\"example set\"/>"
                + "<connect from_op=\"PNN\" from_port=\"model\" to_port=\"model\"/>"
                + "<connect from_op=\"Distance\" from_port=\"model\" to_port=\"ad 1\"/>"
                + "<connect from_op=\"Leverage\" from_port=\"model\" to_port=\"ad 2\"/></process></operator>"
                + "<operator class=\"apply_model\" name=\"Labelled\"/><operator class=\"apply_model\" name=\"Unlabelled\"/>"
                + "<connect from_port=\"input 1\" to_op=\"Meta\" to_port=\"training set\"/>"
                + "<connect from_op=\"Meta\" from_port=\"model\" to_op=\"Labelled\" to_port=\"model\"/>"
                + "<connect from_port=\"input 2\" to_op=\"Labelled\" to_port=\"unlabelled data\"/>"
                + "<connect from_op=\"Labelled\" from_port=\"model\" to_op=\"Unlabelled\" to_port=\"model\"/>"
                + "<connect from_port=\"input 3\" to_op=\"Unlabelled\" to_port=\"unlabelled data\"/>"
                + "<connect from_op=\"Labelled\" from_port=\"labelled data\" to_port=\"result 1\"/>"
                + "<connect from_op=\"Unlabelled\" from_port=\"labelled data\" to_port=\"result 2\"/>",
                training(), Processes.data("class", "x,class", "0.1,b", "1.5,a"), Processes.data(null, "x", "0.1", "1.5"));

        // Both result sets hold x = 0.1 then x = 1.5, so one set of assertions covers each.
        for (IOObject result : results) {
            ExampleSet set = (ExampleSet) result;
            // centroid 0.5, distance threshold the largest training distance 0.5; leverage x^2 / 1.68
            // (1.68 = 0 + 0.04 + 0.64 + 1), threshold 3 * (1 + 1) / 4 = 1.5
            Example near = set.getExample(0);
            // At 0.1 both a points lie 0.1 away, giving a mean of 0.5. Both b points lie 0.7 or
            // more away, giving about 0.5^49.
            assertEquals("a", value(near, "prediction"));
            // |0.1 - 0.5| = 0.4, which is within the 0.5 threshold.
            assertEquals(0.4, near.getValue(near.getAttributes().getSpecial("AD_DistanceValue")), 1e-12);
            assertEquals("In", value(near, "AD_Distance"));
            assertEquals(0.01 / 1.68, near.getValue(near.getAttributes().getSpecial("AD_LeverageValue")), 1e-12);
            assertEquals("In", value(near, "AD_Leverage"));
            Example far = set.getExample(1);
            assertEquals("b", value(far, "prediction"));
            assertEquals(1.0, far.getValue(far.getAttributes().getSpecial("AD_DistanceValue")), 1e-12);
            assertEquals("Out", value(far, "AD_Distance"));
            // 2.25 / 1.68 ≈ 1.34 stays below the 1.5 threshold, so the same example is In for
            // leverage though Out for distance.
            assertEquals(2.25 / 1.68, far.getValue(far.getAttributes().getSpecial("AD_LeverageValue")), 1e-12);
            assertEquals("In", value(far, "AD_Leverage"));
        }
    }

    /** A padel_meta_learner named name with a PNN (gamma 10) and a distance domain of the proportion, trained on "input N". */
    private static String metaWithDistance(String name, String proportion, int input) {
        // A null operator in connect stands for the enclosing port, so the inner PNN trains on the
        // meta learner's training set and both models leave through its model and ad 1 ports.
        return "<operator class=\"padel_meta_learner\" name=\"" + name + "\"><process><operator class=\"padel_pnn_learner\" name=\"PNN\">"
                + parameter("empirical_gamma", "false") + parameter("gamma", "10") + "</operator>"
                + "<operator class=\"padel_applicability_domain_distance\" name=\"Distance\">" + parameter("proportion", proportion) + "</operator>"
                + connect(null, "training set", "PNN", "training set") + connect("PNN", "exampleSet", "Distance", "example set")
                + connect("PNN", "model", null, "model") + connect("Distance", "model", null, "ad 1") + "</process></operator>"
                + connect(null, "input " + input, name, "training set");
    }

    /**
     * Reads the AD_Distance value of each example in set order, one entry per example.
     */
    private static String[] distanceDomain(ExampleSet set) {
        String[] values = new String[set.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = value(set.getExample(i), "AD_Distance");
        }
        return values;
    }

    /**
     * Eight 2-D points: the a points lie toward (0, 0), the b points toward (1, 1), and r4 and r5
     * sit near the middle.
     */
    private static ExampleSet eight() {
        return Processes.data("class", "id,x1,x2,class", "r1,.1,.2,a", "r2,.2,.1,a", "r3,.3,.3,a", "r4,.45,.5,a",
                "r5,.55,.45,b", "r6,.7,.8,b", "r7,.8,.7,b", "r8,.9,.9,b");
    }

    @Test
    public void aMetaModelAppliedAfterAnotherGivesItsOwnDomain() throws Exception {
        // A1 labels input 3 with M1's model. A2 then applies M2's model to that already-labelled
        // output, while Alone applies the same M2 model, passed through A2's model port, to a
        // fresh copy in input 4. All four inputs are the same eight points.
        IOObject[] results = Processes.run(metaWithDistance("M1", "0.5", 1) + metaWithDistance("M2", "0.75", 2)
                + "<operator class=\"apply_model\" name=\"A1\"/><operator class=\"apply_model\" name=\"A2\"/><operator class=\"apply_model\" name=\"Alone\"/>"
                + connect("M1", "model", "A1", "model") + connect(null, "input 3", "A1", "unlabelled data")
                + connect("M2", "model", "A2", "model") + connect("A1", "labelled data", "A2", "unlabelled data")
                + connect("A2", "model", "Alone", "model") + connect(null, "input 4", "Alone", "unlabelled data")
                + connect("A2", "labelled data", null, "result 1") + connect("Alone", "labelled data", null, "result 2"),
                eight(), eight(), eight(), eight());

        // the second model's domain, as it gives alone (the first's is O O I I I O I O)
        assertArrayEquals(new String[]{"Out", "In", "In", "In", "In", "In", "In", "Out"}, distanceDomain((ExampleSet) results[1]));
        // results[0] is A2's output. Matching Alone's means M1's earlier AD_Distance values do not
        // survive the second application.
        assertArrayEquals(distanceDomain((ExampleSet) results[1]), distanceDomain((ExampleSet) results[0]));
    }

    @Test
    public void innerThresholdDecidesTheClass() throws Exception {
        // The inner create_threshold output goes to the meta learner's threshold port, with a as
        // the first class and b as the second.
        ExampleSet set = (ExampleSet) Processes.run(Processes.applied("<operator class=\"padel_meta_learner\" name=\"Meta\"><process>"
                + "<operator class=\"padel_pnn_learner\" name=\"PNN\"/><operator class=\"create_threshold\" name=\"Threshold\">"
                + parameter("threshold", "0.000005") + parameter("first_class", "a") + parameter("second_class", "b") + "</operator>"
                + connect(null, "training set", "PNN", "training set") + connect("PNN", "model", null, "model")
                + connect("Threshold", "output", null, "threshold") + "</process></operator>", "Meta", "training set", "model", 1),
                training(), Processes.data(null, "x", "0.4", "1.5"))[0];

        // a b confidence above 0.000005 gives b, else a:
        // b at 0.4: (0.5^16 + 0.5^36) / 2 = 7.6E-6 > 5E-6 (the PNN alone says a, 0.031);
        // b at 1.5: (0.5^49 + 0.5^25) / 2 = 1.5E-8, so a (the PNN alone says b)
        assertEquals("b", value(set.getExample(0), "prediction"));
        // At 1.5 the b confidence of 1.5E-8 falls below 0.000005, so the threshold gives a even
        // though b is the nearer class.
        assertEquals("a", value(set.getExample(1), "prediction"));
    }
}
