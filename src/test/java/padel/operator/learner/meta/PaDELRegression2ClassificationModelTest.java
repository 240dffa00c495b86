package padel.operator.learner.meta;

import static org.junit.Assert.assertEquals;
import static padel.test.Processes.value;

import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.Model;

import org.junit.Test;

import padel.test.Processes;

/**
 * A caller wraps a GRNN model (trained in a process file on y = 2 at x = 0 and y = 8 at x = 1) in
 * classes low (0, 4] and high (4, 10], each needing lower and upper confidences of at least 0.2.
 */
public class PaDELRegression2ClassificationModelTest {

    @Test
    public void binsTheRegressionValueIntoClassesWithConfidences() throws Exception {
        // With the empirical gamma, the point x = 0.5 is equally far from both training points, so
        // GRNN predicts (2 + 8) / 2 = 5.
        ExampleSet training = Processes.data("y", "x,y", "0,2", "1,8");
        Model grnn = (Model) Processes.run("<operator class=\"padel_grnn_learner\" name=\"GRNN\"/>"
                + "<connect from_port=\"input 1\" to_op=\"GRNN\" to_port=\"training set\"/>"
                + "<connect from_op=\"GRNN\" from_port=\"model\" to_port=\"result 1\"/>", training)[0];
        // Class i spans (lower[i], upper[i]]: low is (0, 4] and high is (4, 10], each needing
        // lower and upper confidences of 0.2.
        PaDELRegression2ClassificationModel model = new PaDELRegression2ClassificationModel(training, grnn, null,
                new String[]{"low", "high"}, new double[]{0, 4}, new double[]{4, 10}, new double[]{0.2, 0.2}, new double[]{0.2, 0.2}, new StringBuffer());

        // the id first and the label last, unlike the training set; GRNN predicts 5 halfway
        ExampleSet result = model.apply(Processes.data("y", "id,x,y", "n1,0.5,3", "n2,0,5"));
        Example halfway = result.getExample(0);
        Example low = result.getExample(1);

        // 5 lies in high with lower confidence (5-4)/6 = 1/6 < 0.2, and above low: no class
        assertEquals("?", value(halfway, "prediction"));
        assertEquals(1.0 / 6, halfway.getValue(halfway.getAttributes().getSpecial("confidence_L_high")), 1e-9);
        // The upper confidence is (10 - 5) / (10 - 4).
        assertEquals(5.0 / 6, halfway.getValue(halfway.getAttributes().getSpecial("confidence_U_high")), 1e-9);
        // The class confidence is the smaller of the two, here the lower 1/6.
        assertEquals(1.0 / 6, halfway.getConfidence("high"), 1e-9);
        // The predicted value goes into an attribute named from the label, here y.
        assertEquals("5.0", value(halfway, "predictedy_y"));
        // the measured 3 is in low; the nominal class takes the label role, the value stays as actualy
        assertEquals("low", value(halfway, "label"));
        assertEquals("3.0", value(halfway, "actualy_y"));
        // x = 0 predicts 2 (the other weight is 0.5^100): low with confidences 0.5 and 0.5
        assertEquals("low", value(low, "prediction"));
        // 2 in (0, 4] gives lower (2 - 0) / 4 and upper (4 - 2) / 4.
        assertEquals(0.5, low.getConfidence("low"), 1e-9);
        // The measured 5 lies in (4, 10], so the label is high while the prediction is low.
        assertEquals("high", value(low, "label"));
        assertEquals("5.0", value(low, "actualy_y"));
    }
}
