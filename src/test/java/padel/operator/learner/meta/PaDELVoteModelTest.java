package padel.operator.learner.meta;

import static org.junit.Assert.assertEquals;

import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.IOObject;

import org.junit.Test;

import padel.test.Processes;

/**
 * PaDELVoteLearner's vote model over PNN models, each trained on three 1-D points so that it
 * predicts the class placed at x = 0.5 for the example at 0.5 (and, by symmetry, votes a, b, c, c).
 */
public class PaDELVoteModelTest {

    /**
     * PNN learners with no parameters.
     */
    private static String learners(int models, int minVotingModels) {
        return learners("padel_pnn_learner", "", models, minVotingModels);
    }

    /**
     * Learners PNN1..PNNn on "input 1..n" feed "models 1..n" of Vote; the set to apply the vote to
     * must be passed last, on "input n+1".
     */
    private static String learners(String learner, String parameters, int models, int minVotingModels) {
        StringBuilder body = new StringBuilder();
        for (int i = 1; i <= models; i++) {
            body.append("<operator class=\"" + learner + "\" name=\"PNN" + i + "\">" + parameters + "</operator>"
                    + "<connect from_port=\"input " + i + "\" to_op=\"PNN" + i + "\" to_port=\"training set\"/>"
                    + "<connect from_op=\"PNN" + i + "\" from_port=\"model\" to_op=\"Vote\" to_port=\"models " + i + "\"/>");
        }
        // The test below swaps value="2" for value="3" in this string, which works only while no
        // learner parameter has the value 2.
        return body + "<operator class=\"padel_vote_learner\" name=\"Vote\"><parameter key=\"min_number_of_voting_models\" value=\""
                + minVotingModels + "\"/></operator><operator class=\"apply_model\" name=\"Apply\"/>"
                + "<connect from_op=\"Vote\" from_port=\"model\" to_op=\"Apply\" to_port=\"model\"/>"
                + "<connect from_port=\"input " + (models + 1) + "\" to_op=\"Apply\" to_port=\"unlabelled data\"/>"
                + "<connect from_op=\"Apply\" from_port=\"labelled data\" to_port=\"result 1\"/>";
    }

    /** The class at x = 0.5 wins; the others lie at 0 and 1 (the label mapping is a, b, c in every set). */
    private static ExampleSet training(String near, String far1, String far2) {
        // The example applied later sits exactly on the near point, so each model predicts that
        // point's class.
        return Processes.data("class", "x,class", "0.5," + near, "0.0," + far1, "1.0," + far2);
    }

    @Test
    public void majorityOfUnnamedModelsOnUnlabelledData() throws Exception {
        ExampleSet unlabelled = Processes.data(null, "x", "0.5");
        // Models vote a, b, c, c; with min 1, every model counts.
        IOObject[] results = Processes.run(learners(4, 1), training("a", "b", "c"), training("b", "a", "c"),
                training("c", "a", "b"), training("c", "b", "a"), unlabelled);
        Example example = ((ExampleSet) results[0]).getExample(0);

        // votes a = 1, b = 1, c = 2 of 4 voters
        assertEquals("c", example.getNominalValue(example.getAttributes().getPredictedLabel()));
        assertEquals(0.25, example.getConfidence("a"), 1e-12);
        assertEquals(0.25, example.getConfidence("b"), 1e-12);
        assertEquals(0.5, example.getConfidence("c"), 1e-12);
    }

    @Test
    public void meanOfTheNumericalPredictionsWhenEnoughModelsPredict() throws Exception {
        // a single training point predicts its own y; the one at x = 10 gets weight exp(-1000 * 9.5^2) = 0
        String body = learners("padel_grnn_learner", "<parameter key=\"empirical_gamma\" value=\"false\"/><parameter key=\"gamma\" value=\"1000\"/>", 3, 2);
        // The label 7 is only carried along; the prediction comes from the three models.
        ExampleSet labelled = Processes.data("y", "x,y", "0.5,7");
        ExampleSet[] training = {Processes.data("y", "x,y", "0.4,2"), Processes.data("y", "x,y", "0.6,4"), Processes.data("y", "x,y", "10,100")};

        // Two models predict 2 and 4, and the one trained at x = 10 gives none, so 2 voters meet
        // min 2 and the mean is (2 + 4) / 2 = 3.
        Example example = ((ExampleSet) Processes.run(body, training[0], training[1], training[2], labelled)[0]).getExample(0);
        assertEquals(3.0, example.getPredictedLabel(), 0);
        // With min 3, the same two voters fall short.
        example = ((ExampleSet) Processes.run(body.replace("value=\"2\"", "value=\"3\""), training[0], training[1], training[2], labelled)[0]).getExample(0);
        // JUnit's double assertEquals treats NaN as equal to NaN, so this checks for no
        // prediction.
        assertEquals(Double.NaN, example.getPredictedLabel(), 0);
    }
}
