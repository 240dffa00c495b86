/*
 * Builds the voting model directly on small prediction tables and checks, row by row, that empty
 * cells are left out of both the vote and the average.
 */
package padel.operator.learner.lazy;

import static org.junit.Assert.assertEquals;

import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;

import org.junit.Test;

import padel.test.Processes;

/**
 * PaDELAttributeBasedVotingModel built, as its callers do, on a training set whose regular attributes
 * are three sub-models' predictions, then applied to other predictions (missing ones empty).
 */
public class PaDELAttributeBasedVotingModelTest {

    private static String prediction(Example example) {
        return example.getNominalValue(example.getAttributes().getPredictedLabel());
    }

    @Test
    public void majorityOfThePresentVotes() throws Exception {
        PaDELAttributeBasedVotingModel model = new PaDELAttributeBasedVotingModel(
                Processes.data("class", "p1,p2,p3,class", "a,b,a,a", "b,a,b,b"));
        // The rows hold two a and one b; one a and one b with p3 empty; and only p3, as b.
        ExampleSet set = model.apply(Processes.data(null, "p1,p2,p3", "a,a,b", "a,b,", ",,b"));

        Example example = set.getExample(0);
        assertEquals("a", prediction(example));
        // Each class's confidence is its share of the present votes: 2 of 3 for a.
        assertEquals(2 / 3.0, example.getConfidence("a"), 1e-12);
        assertEquals(1 / 3.0, example.getConfidence("b"), 1e-12);
        // one vote each of two present: a tie, no prediction
        example = set.getExample(1);
        assertEquals("?", prediction(example));
        assertEquals(0.5, example.getConfidence("a"), 1e-12);
        assertEquals(0.5, example.getConfidence("b"), 1e-12);
        example = set.getExample(2);
        assertEquals("b", prediction(example));
        assertEquals(0, example.getConfidence("a"), 1e-12);
        assertEquals(1, example.getConfidence("b"), 1e-12);
    }

    @Test
    public void averageOfThePresentNumbers() throws Exception {
        PaDELAttributeBasedVotingModel model = new PaDELAttributeBasedVotingModel(
                Processes.data("y", "p1,p2,p3,y", "1,2,3,2"));
        // The present values 2 and 4 average to 3; the all-empty row has nothing to average.
        ExampleSet set = model.apply(Processes.data(null, "p1,p2,p3", "2,,4", ",,"));

        assertEquals(3.0, set.getExample(0).getPredictedLabel(), 1e-12);
        // JUnit's double assertEquals counts NaN as equal to NaN, so this checks that the
        // prediction is NaN.
        assertEquals(Double.NaN, set.getExample(1).getPredictedLabel(), 0);
    }
}
