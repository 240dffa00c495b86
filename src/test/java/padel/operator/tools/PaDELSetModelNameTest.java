package padel.operator.tools;

import static org.junit.Assert.assertEquals;

import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;

import org.junit.Test;

import padel.test.Processes;

/**
 * Three PaDELClassificationLearner models named by PaDELSetModelName (two alike) and combined by
 * PaDELVoteLearner: the vote model names each base prediction after its model.
 */
public class PaDELSetModelNameTest {

    /**
     * Learner Li trains on "input i" with thresholds fixed to the given value, Ni names its model,
     * and Ni feeds the vote's "models i" port, so each call needs its own i.
     */
    private static String namedModel(int i, String name, String defaultThreshold) {
        return Processes.classifier("L" + i, Processes.parameter("determine_thresholds_automatically", "false")
                + Processes.parameter("default_thresholds", defaultThreshold), "")
                + "<operator class=\"padel_set_model_name\" name=\"N" + i + "\"><parameter key=\"model_name\" value=\"" + name + "\"/></operator>"
                + "<connect from_port=\"input " + i + "\" to_op=\"L" + i + "\" to_port=\"training set\"/>"
                + "<connect from_op=\"L" + i + "\" from_port=\"model\" to_op=\"N" + i + "\" to_port=\"model\"/>"
                + "<connect from_op=\"N" + i + "\" from_port=\"model\" to_op=\"Vote\" to_port=\"models " + i + "\"/>";
    }

    @Test
    public void theVoteNamesBasePredictionsAfterTheModelsAndKeepsEachVote() throws Exception {
        ExampleSet training = Processes.data("class", "id,x,class", "t1,0.0,a", "t2,1.0,b");
        // Two models share the name det; the test checks that their votes are still counted apart.
        String body = namedModel(1, "det", "0.4") + namedModel(2, "det", "0.4") + namedModel(3, "lenient", "0.4")
                + "<operator class=\"padel_vote_learner\" name=\"Vote\"/><operator class=\"apply_model\" name=\"Apply\"/>"
                + "<connect from_op=\"Vote\" from_port=\"model\" to_op=\"Apply\" to_port=\"model\"/>"
                + "<connect from_port=\"input 4\" to_op=\"Apply\" to_port=\"unlabelled data\"/>"
                + "<connect from_op=\"Apply\" from_port=\"labelled data\" to_port=\"result 1\"/>";
        // Inputs 1 and 3 hold the training set, input 2 the same points with labels swapped, and
        // input 4 the one unlabelled point.
        ExampleSet result = (ExampleSet) Processes.run(body, training,
                Processes.data("class", "id,x,class", "t1,0.0,b", "t2,1.0,a"), training, Processes.data(null, "x", "0.1"))[0];
        Example example = result.getExample(0);

        // x = 0.1: the confidence of the class at 0 is 0.5 (empirical gamma), above 0.4, so the two
        // models named det say a and b and each keeps its vote: a 2/3
        assertEquals("a", example.getNominalValue(result.getAttributes().getSpecial("base_prediction_lenient")));
        // Models 1 and 3 say a and model 2, trained on the swapped labels, says b.
        assertEquals("a", example.getNominalValue(result.getAttributes().getPredictedLabel()));
        assertEquals(2 / 3.0, example.getConfidence("a"), 1e-12);
    }
}
