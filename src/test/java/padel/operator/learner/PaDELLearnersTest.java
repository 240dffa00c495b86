/*
 * Checks each learner's output on a single test row against kernel values worked out by hand.
 * trainAndApply puts the learner with its parameter XML into a process, runs it on a training and
 * a test set and returns the first example of the first result, whose confidences or predicted
 * label each test compares within a tight tolerance.
 */
package padel.operator.learner;

import static org.junit.Assert.assertEquals;

import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;

import org.junit.Test;

import padel.test.Processes;

/**
 * PNN and GRNN trained and applied in a process file. With the default gamma_sensitivity 0.1 and
 * one attribute, the empirical gamma is ln(0.5) / -0.01, so a distance of 0.1 gives a kernel of 0.5.
 */
public class PaDELLearnersTest {

    private static Example trainAndApply(String learner, String parameters, ExampleSet training, ExampleSet test) throws Exception {
        ExampleSet result = (ExampleSet) Processes.run(Processes.applied("<operator class=\"" + learner + "\" name=\"L\">" + parameters + "</operator>",
                "L", "training set", "model", 1), training, test)[0];
        return result.getExample(0);
    }

    /**
     * Two members of a lie near 0 and one b at 1, so a test row at 0.1 sits 0.1 from each a and
     * 0.9 from b.
     */
    private static final ExampleSet CLASSES = Processes.data("class", "x,class", "0.0,a", "0.2,a", "1.0,b");

    @Test
    public void pnnGivesEachClassTheMeanKernelOfItsMembers() throws Exception {
        Example example = trainAndApply("padel_pnn_learner", "", CLASSES, Processes.data(null, "id,x", "n1,0.1"));

        // a: both members at distance 0.1 give 0.5; b: exp(-69.3 * 0.81)
        assertEquals("a", example.getNominalValue(example.getAttributes().getPredictedLabel()));
        assertEquals(0.5, example.getConfidence("a"), 1e-12);
        // 0.9 squared is 81 times 0.1 squared, so b's kernel is 0.5 to the 81st, about 4e-25,
        // hence the tiny tolerance.
        assertEquals(Math.pow(0.5, 81), example.getConfidence("b"), 1e-30);
    }

    @Test
    public void pnnGammaIsUsedOnlyWhenTheEmpiricalGammaIsOffAndItIsNotZero() throws Exception {
        String off = "<parameter key=\"empirical_gamma\" value=\"false\"/>";
        ExampleSet test = Processes.data(null, "x", "0.1");

        // With gamma 1 the kernel at distance 0.1 is exp(-1 * 0.01).
        assertEquals(Math.exp(-0.01), trainAndApply("padel_pnn_learner", off + "<parameter key=\"gamma\" value=\"1\"/>", CLASSES, test).getConfidence("a"), 1e-12);
        // A gamma of 0 falls back to the empirical gamma and gives the same 0.5 as the defaults.
        assertEquals(0.5, trainAndApply("padel_pnn_learner", off + "<parameter key=\"gamma\" value=\"0\"/>", CLASSES, test).getConfidence("a"), 1e-12);
        // the sensitivity 0.2 halves the kernel at 0.2: 0.5^(1/4) at 0.1
        assertEquals(Math.pow(0.5, 0.25), trainAndApply("padel_pnn_learner", "<parameter key=\"gamma_sensitivity\" value=\"0.2\"/>"
                + "<parameter key=\"gamma\" value=\"1\"/>", CLASSES, test).getConfidence("a"), 1e-12);
    }

    @Test
    public void grnnPredictsTheKernelWeightedMeanOfTheLabels() throws Exception {
        ExampleSet training = Processes.data("y", "x,y", "0.0,2", "1.0,10");

        // equal weights halfway: (2 + 10) / 2
        assertEquals(6.0, trainAndApply("padel_grnn_learner", "", training, Processes.data(null, "x", "0.5")).getPredictedLabel(), 1e-12);
        // weights 0.5 and 0.5^81
        double w = Math.pow(0.5, 80);
        // Dividing both weights by 0.5 leaves 1 and w, so the weighted mean is (2 + 10w) / (1 +
        // w), barely above 2.
        assertEquals((2 + 10 * w) / (1 + w), trainAndApply("padel_grnn_learner", "", training, Processes.data(null, "x", "0.1")).getPredictedLabel(), 1e-12);
    }
}
