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

    private static String learners(int models, int minVotingModels) {
        StringBuilder body = new StringBuilder();
        for (int i = 1; i <= models; i++) {
            body.append("<operator class=\"padel_pnn_learner\" name=\"PNN" + i + "\"/>"
                    + "<connect from_port=\"input " + i + "\" to_op=\"PNN" + i + "\" to_port=\"training set\"/>"
                    + "<connect from_op=\"PNN" + i + "\" from_port=\"model\" to_op=\"Vote\" to_port=\"models " + i + "\"/>");
        }
        return body + "<operator class=\"padel_vote_learner\" name=\"Vote\"><parameter key=\"min_number_of_voting_models\" value=\""
                + minVotingModels + "\"/></operator><operator class=\"apply_model\" name=\"Apply\"/>"
                + "<connect from_op=\"Vote\" from_port=\"model\" to_op=\"Apply\" to_port=\"model\"/>"
                + "<connect from_port=\"input " + (models + 1) + "\" to_op=\"Apply\" to_port=\"unlabelled data\"/>"
                + "<connect from_op=\"Apply\" from_port=\"labelled data\" to_port=\"result 1\"/>";
    }

    /** The class at x = 0.5 wins; the others lie at 0 and 1 (the label mapping is a, b, c in every set). */
    private static ExampleSet training(String near, String far1, String far2) {
        return Processes.data("class", "x,class", "0.5," + near, "0.0," + far1, "1.0," + far2);
    }

    @Test
    public void majorityOfUnnamedModelsOnUnlabelledData() throws Exception {
        ExampleSet unlabelled = Processes.data(null, "x", "0.5");
        IOObject[] results = Processes.run(learners(4, 1), training("a", "b", "c"), training("b", "a", "c"),
                training("c", "a", "b"), training("c", "b", "a"), unlabelled);
        Example example = ((ExampleSet) results[0]).getExample(0);

        // votes a = 1, b = 1, c = 2 of 4 voters
        assertEquals("c", example.getNominalValue(example.getAttributes().getPredictedLabel()));
        assertEquals(0.25, example.getConfidence("a"), 1e-12);
        assertEquals(0.25, example.getConfidence("b"), 1e-12);
        assertEquals(0.5, example.getConfidence("c"), 1e-12);
    }
}
