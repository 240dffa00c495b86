/*
 * Trains three PNNs on separate inputs and feeds their models into padel_vote_learner, which
 * requires at least three voting models, then applies the vote to input 4. The test checks that
 * vote shares become confidences and that an example gets no prediction when fewer than three
 * models predict it.
 */
package padel.operator.learner.meta;

import static org.junit.Assert.assertEquals;

import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;

import org.junit.Test;

import padel.test.Processes;

/**
 * PaDELVoteLearner over three PNNs given on "models 1..3", with min_number_of_voting_models 3.
 */
public class PaDELVoteLearnerTest {

    @Test
    public void rejectsExamplesWithTooFewVotingModels() throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            // PNN i trains on input i and its model goes to Vote's models i port.
            body.append("<operator class=\"padel_pnn_learner\" name=\"PNN" + i + "\"/>"
                    + "<connect from_port=\"input " + i + "\" to_op=\"PNN" + i + "\" to_port=\"training set\"/>"
                    + "<connect from_op=\"PNN" + i + "\" from_port=\"model\" to_op=\"Vote\" to_port=\"models " + i + "\"/>");
        }
        body.append("<operator class=\"padel_vote_learner\" name=\"Vote\">"
                + "<parameter key=\"min_number_of_voting_models\" value=\"3\"/></operator><operator class=\"apply_model\" name=\"Apply\"/>"
                + "<connect from_op=\"Vote\" from_port=\"model\" to_op=\"Apply\" to_port=\"model\"/>"
                + "<connect from_port=\"input 4\" to_op=\"Apply\" to_port=\"unlabelled data\"/>"
                + "<connect from_op=\"Apply\" from_port=\"labelled data\" to_port=\"result 1\"/>");
        // At 0.1 the third set's b point at 0.2 is nearer than its a at 0.5, so that model votes
        // b. At 0.5 the first set's points at 0.0 and 1.0 are equally far.
        ExampleSet set = (ExampleSet) Processes.run(body.toString(), Processes.data("class", "x,class", "0.0,a", "1.0,b"),
                Processes.data("class", "x,class", "0.5,a", "5.0,b"), Processes.data("class", "x,class", "0.5,a", "0.2,b"),
                Processes.data(null, "x", "0.1", "0.5"))[0];

        // at 0.1 the models say a, a, b (each the class of the nearer point)
        Example example = set.getExample(0);
        assertEquals("a", example.getNominalValue(example.getAttributes().getPredictedLabel()));
        // Two of three voters say a, so a gets 2/3.
        assertEquals(2 / 3.0, example.getConfidence("a"), 1e-12);
        assertEquals(1 / 3.0, example.getConfidence("b"), 1e-12);
        // at 0.5 the first model ties (0.5 from both points) and gives no prediction: 2 voters < 3
        example = set.getExample(1);
        assertEquals("?", example.getNominalValue(example.getAttributes().getPredictedLabel()));
    }
}
