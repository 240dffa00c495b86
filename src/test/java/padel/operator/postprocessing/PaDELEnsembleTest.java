package padel.operator.postprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rapidminer.RapidMiner;
import com.rapidminer.example.Attribute;
import com.rapidminer.example.AttributeWeights;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.IOObject;
import com.rapidminer.operator.IOObjectCollection;
import com.rapidminer.operator.Model;
import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorChain;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import padel.operator.learner.meta.PaDELVoteModel;
import padel.test.Processes;

/**
 * The ensemble operators on three named PaDEL models (PNN inside padel_classification_learner, every
 * class qualifying), each trained on one attribute of e1..e6 (classes a a a b b b) and validated on
 * its training set. Values one apart do not reach each other (0.5^100), so each model predicts, for
 * each value, the class with the larger share of its examples there:
 * m0 on x1 = 0 0 1 2 3 0 predicts a a a b b a (e6 wrong); m1 and m2 on x2 = 0 0 1 0 0 0 predict
 * b b a b b b (e1, e2 wrong); m2r is m2 trained on the rows in reverse order (its label maps b first)
 * and validated on e1..e6, so its prediction set is m2's in another mapping.
 */
public class PaDELEnsembleTest {

    /**
     * Trained once for all tests; the tests compare kept models by identity with assertSame.
     */
    private static IOObject m0, m1, m2, m2r;

    private static ExampleSet testing() {
        // The ids let prediction sets from different models be matched row by row.
        return Processes.data("class", "id,x1,x2,class", "e1,0,0,a", "e2,0,0,a", "e3,1,1,a", "e4,2,0,b", "e5,3,0,b", "e6,0,0,b");
    }

    /** e1..e6 from e4 on: the label maps b first. */
    private static ExampleSet testingFromE4() {
        // Same rows and values as testing(), reordered so class b is met first.
        return Processes.data("class", "id,x1,x2,class", "e4,2,0,b", "e5,3,0,b", "e6,0,0,b", "e1,0,0,a", "e2,0,0,a", "e3,1,1,a");
    }

    @BeforeClass
    public static void trainModels() throws Exception {
        StringBuilder body = new StringBuilder();
        String[] names = {"m0", "m1", "m2", "m2r"};
        // Thresholds are turned off, and default 0 lets every class qualify. Only L4 (m2r)
        // validates on a separate testing set, "input 5", so its prediction set covers e1..e6
        // rather than its reversed training rows.
        for (int i = 1; i <= 4; i++) {
            body.append(Processes.classifier("L" + i, Processes.parameter("determine_thresholds_automatically", "false")
                    + Processes.parameter("default_thresholds", "0") + (i == 4 ? Processes.parameter("validation_method", "Testing set") : ""), "")
                    + "<operator class=\"padel_set_model_name\" name=\"N" + i + "\"><parameter key=\"model_name\" value=\"" + names[i - 1] + "\"/></operator>"
                    + "<connect from_port=\"input " + i + "\" to_op=\"L" + i + "\" to_port=\"training set\"/>"
                    + "<connect from_op=\"L" + i + "\" from_port=\"model\" to_op=\"N" + i + "\" to_port=\"model\"/>"
                    + "<connect from_op=\"N" + i + "\" from_port=\"model\" to_port=\"result " + i + "\"/>");
        }
        body.append("<connect from_port=\"input 5\" to_op=\"L4\" to_port=\"testing set\"/>");
        // Shared by m1 and m2 as training data, and by m2r as its testing set.
        String[] x2 = {"id,x2,class", "e1,0,a", "e2,0,a", "e3,1,a", "e4,0,b", "e5,0,b", "e6,0,b"};
        // Inputs: 1 x1 for m0, 2 and 3 x2 for m1 and m2, 4 the reversed x2 rows for m2r, 5 m2r's
        // testing set.
        IOObject[] models = Processes.run(body.toString(),
                Processes.data("class", "id,x1,class", "e1,0,a", "e2,0,a", "e3,1,a", "e4,2,b", "e5,3,b", "e6,0,b"),
                Processes.data("class", x2), Processes.data("class", x2),
                Processes.data("class", "id,x2,class", "e6,0,b", "e5,0,b", "e4,0,b", "e3,1,a", "e2,0,a", "e1,0,a"), Processes.data("class", x2));
        // Results 1..4 come back in the order of the names array.
        m0 = models[0];
        m1 = models[1];
        m2 = models[2];
        m2r = models[3];
    }

    private static IOObjectCollection<IOObject> models(IOObject... models) {
        return new IOObjectCollection<IOObject>(Arrays.asList(models));
    }

    /**
     * Runs padel_create_optimum_ensemble on the models, with the testing set if one is given, and
     * applies the vote model it delivers to e1..e6.
     */
    private static ExampleSet optimumEnsemble(String parameters, ExampleSet testingSet, IOObject... models) throws Exception {
        // The models collection is always "input 1" and e1..e6 always "input 3". The testing set
        // argument keeps its position even when it is null, and is then left unconnected.
        return (ExampleSet) Processes.run("<operator class=\"padel_create_optimum_ensemble\" name=\"Ensemble\">" + parameters
                + "</operator><operator class=\"apply_model\" name=\"Apply\"/>"
                + "<connect from_port=\"input 1\" to_op=\"Ensemble\" to_port=\"models\"/>"
                + (testingSet != null ? "<connect from_port=\"input 2\" to_op=\"Ensemble\" to_port=\"testing set\"/>" : "")
                + "<connect from_op=\"Ensemble\" from_port=\"model\" to_op=\"Apply\" to_port=\"model\"/>"
                + "<connect from_port=\"input 3\" to_op=\"Apply\" to_port=\"unlabelled data\"/>"
                + "<connect from_op=\"Apply\" from_port=\"labelled data\" to_port=\"result 1\"/>",
                models(models), testingSet, testing())[0];
    }

    /** The vote model's applied set holds base_prediction_NAME for each of its models and no other. */
    private static void assertVoters(ExampleSet set, String... names) {
        List<String> voters = Arrays.asList(names);
        for (String name : new String[] {"m0", "m1", "m2", "m2r"}) {
            // The name is the failure message; presence of base_prediction_NAME must match
            // membership among the four known models.
            assertEquals(name, voters.contains(name), set.getAttributes().getSpecial("base_prediction_" + name) != null);
        }
    }

    private static String prediction(Example example) {
        return example.getNominalValue(example.getAttributes().getPredictedLabel());
    }

    // Error flags (m0, m1, m2) of e1..e6: (0,1,1) (0,1,1) (0,0,0) (0,0,0) (0,0,0) (1,0,0).

    /**
     * padel_optimize_classifier_ensemble_thinning to 2 on the models collected from "input 1..3"
     * (the first, when asked, as the only model of a vote) and the testing set.
     */
    private static List<?> thinned(boolean voteFirst, ExampleSet testingSet) throws Exception {
        // With voteFirst, m0 reaches the collection wrapped as the only model of a vote; m1 and m2
        // go in directly on "input 2" and "input 3".
        IOObject[] results = Processes.run((voteFirst ? "<operator class=\"padel_vote_learner\" name=\"Vote\"/>" : "")
                + "<operator class=\"collect\" name=\"Collect\"/><operator class=\"padel_optimize_classifier_ensemble_thinning\" name=\"Thinning\">"
                + "<parameter key=\"ensemble_size\" value=\"2\"/></operator>"
                + (voteFirst ? Processes.connect(null, "input 1", "Vote", "models 1") + Processes.connect("Vote", "model", "Collect", "input 1")
                        : Processes.connect(null, "input 1", "Collect", "input 1"))
                + "<connect from_port=\"input 2\" to_op=\"Collect\" to_port=\"input 2\"/>"
                + "<connect from_port=\"input 3\" to_op=\"Collect\" to_port=\"input 3\"/>"
                + "<connect from_op=\"Collect\" from_port=\"collection\" to_op=\"Thinning\" to_port=\"models\"/>"
                + "<connect from_port=\"input 4\" to_op=\"Thinning\" to_port=\"testing set\"/>"
                + "<connect from_op=\"Thinning\" from_port=\"models\" to_port=\"result 1\"/>", m0, m1, m2, testingSet);
        return ((IOObjectCollection<?>) results[0]).getObjects();
    }

    @Test
    public void thinningOperatorDropsTheWeakestModelAVoteAmongThem() throws Exception {
        // The collection keeps its input order, so index 0 is the vote wrapping m0.
        List<?> kept = thinned(true, testing());

        // uncertain (1 or 2 of 3 wrong): e1, e2, e6; right on them: vote(m0) 2, m1 1, m2 1, so m1 (the earlier) goes
        assertEquals(2, kept.size());
        assertTrue(kept.get(0) instanceof PaDELVoteModel);
        assertSame(m2, kept.get(1));
    }

    @Test
    public void thinningComparesClassesByValue() throws Exception {
        // the testing set's label maps b first, the models' a: as above, m1 goes
        List<?> kept = thinned(false, testingFromE4());
        assertSame(m0, kept.get(0));
        assertSame(m2, kept.get(1));
        // The same thinning through padel_create_optimum_ensemble gives the same pair.
        assertVoters(optimumEnsemble("<parameter key=\"method\" value=\"Thinning\"/><parameter key=\"ensemble_size\" value=\"2\"/>",
                testingFromE4(), m0, m1, m2), "m0", "m2");
    }

    /**
     * Without a testing set, the models' own prediction sets are joined by id.
     */
    @Test
    public void thinningWithoutTestingSetMergesThePredictionSets() throws Exception {
        // merged by id, m2r's predictions are m2's: as above, m1 goes
        assertVoters(optimumEnsemble("<parameter key=\"method\" value=\"Thinning\"/><parameter key=\"ensemble_size\" value=\"2\"/>",
                null, m0, m1, m2r), "m0", "m2r");
    }

    @Test
    public void ksChoosesEachModelOnce() throws Exception {
        ExampleSet set = optimumEnsemble("<parameter key=\"method\" value=\"KS\"/>", testing(), m0, m1, m2);

        // disagreements m0-m1 3, m0-m2 3, m1-m2 0: the pair m0, m1 first, then m2; the majority of the
        // three is right on 4 of 6 (> 0), so m2 stays, and every model is chosen. e1 gets a, b, b.
        assertVoters(set, "m0", "m1", "m2");
        Example example = set.getExample(0);
        // On e1, m0 votes a while m1 and m2 vote b.
        assertEquals("b", prediction(example));
        assertEquals(1 / 3.0, example.getConfidence("a"), 1e-12);
        assertEquals(2 / 3.0, example.getConfidence("b"), 1e-12);
    }

    @Test
    public void ksStartsFromTwoModelsWhenNoneDisagree() throws Exception {
        // m1 and m2 err alike: the pair is m1, m2, not m1 twice
        assertVoters(optimumEnsemble("<parameter key=\"method\" value=\"KS\"/>", testing(), m1, m2), "m1", "m2");
    }

    @Test
    public void ksComparesClassesByValue() throws Exception {
        // m2r's prediction set is m2's with b mapped first: as above, m0-m1 disagree most and stay
        assertVoters(optimumEnsemble("<parameter key=\"method\" value=\"KS\"/><parameter key=\"max_ensemble_size\" value=\"2\"/>",
                testing(), m0, m1, m2r), "m0", "m1");
    }

    /** Weight 1 for each base prediction that gives the label on at least 5 examples. */
    public static class AccurateAttributes extends Operator {
        private final InputPort input = getInputPorts().createPort("example set");
        private final OutputPort output = getOutputPorts().createPort("weights");

        public AccurateAttributes(OperatorDescription description) {
            super(description);
        }

        @Override
        public void doWork() throws OperatorException {
            ExampleSet set = input.getData();
            // Attributes are removed from a clone, not from the set whose attributes the loop
            // iterates.
            ExampleSet accurate = (ExampleSet) set.clone();
            for (Attribute attribute : set.getAttributes()) {
                int right = 0;
                for (Example example : set) {
                    // Compares by nominal value, so differing index mappings of prediction and
                    // label do not matter.
                    right += example.getNominalValue(attribute).equals(example.getNominalValue(example.getAttributes().getLabel())) ? 1 : 0;
                }
                // On e1..e6, m0 is right 5 times and m1 and m2 4 times, so only m0 stays.
                if (right < 5) {
                    accurate.getAttributes().remove(attribute);
                }
            }
            // The weights cover only the attributes left in the clone.
            output.deliver(new AttributeWeights(accurate));
        }
    }

    /** The chain with AccurateAttributes as its subprocess, given m0, m1, m2 and, when asked, e1..e6 to test on. */
    private static OperatorChain featureSelection(String key, boolean testingSet) throws Exception {
        // The operator registry must be set up before createOperator can find the key.
        RapidMiner.init();
        OperatorChain chain = (OperatorChain) RapidMiner.createOperator(key);
        Operator weights = new AccurateAttributes(null);
        chain.getSubprocess(0).addOperator(weights);
        // Inner wiring: the chain's "training set" source to AccurateAttributes, and its weights
        // to the chain's "weights" sink.
        chain.getSubprocess(0).getInnerSources().getPortByName("training set").connectTo(weights.getInputPorts().getPortByName("example set"));
        weights.getOutputPorts().getPortByName("weights").connectTo(chain.getSubprocess(0).getInnerSinks().getPortByName("weights"));
        // Data is put on the chain's ports directly, with no surrounding process.
        chain.getInputPorts().getPortByName("models").receive(models(m0, m1, m2));
        if (testingSet) {
            chain.getInputPorts().getPortByName("testing set").receive(testing());
        }
        chain.execute();
        return chain;
    }

    // Only m0 (5 of 6 right) is weighted.

    @Test
    public void optimizeClassifierEnsembleKeepsTheWeightedModels() throws Exception {
        List<?> kept = ((IOObjectCollection<?>) featureSelection("padel_optimize_classifier_ensemble", true)
                .getOutputPorts().getPortByName("models").getDataOrNull()).getObjects();
        // Only m0 gets a weight, so it alone is kept.
        assertEquals(1, kept.size());
        assertSame(m0, kept.get(0));
    }

    @Test
    public void featureSelectionOnTheTestingSetOrThePredictionSets() throws Exception {
        // The result must not depend on whether the testing set or the prediction sets are used.
        for (boolean testingSet : new boolean[] {true, false}) {
            Model vote = (Model) featureSelection("padel_create_optimum_ensemble", testingSet).getOutputPorts().getPortByName("model").getDataOrNull();
            ExampleSet set = vote.apply(testing());
            assertVoters(set, "m0");
            // e6 (index 5) is class b, but m0 predicts a there; as the only voter, m0 decides.
            assertEquals("a", prediction(set.getExample(5)));
        }
    }
}
