package padel.operator.preprocessing.normalization;

import static org.junit.Assert.assertArrayEquals;
import static padel.test.Processes.parameter;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.IOObject;

import org.junit.Test;

import padel.test.Processes;

/**
 * Row and probability quotient normalization in a process file: the normalized training set
 * ("example set output") and the "preprocessing model" applied to new data.
 */
public class NormalizationTest {

    /**
     * results[0] is the normalized training set; results[1] is the second set after the
     * preprocessing model.
     */
    private static IOObject[] normalize(String key, String parameters, ExampleSet training, ExampleSet unlabelled) throws Exception {
        return Processes.run(Processes.applied("<operator class=\"" + key + "\" name=\"N\">" + parameters + "</operator>",
                "N", "example set input", "preprocessing model", 2) + Processes.connect("N", "example set output", null, "result 1"), training, unlabelled);
    }

    private static IOObject[] pqn(String parameters) throws Exception {
        // Rows of class a sum to 10, the constant, so only row b changes: 16,2,2 * 10 / 20.
        return normalize("padel_probability_quotient_normalization", parameter("constant", "10") + parameters,
                // three rows of class a, one of b (sum 20, integral-normalized to 8,1,1)
                Processes.data("class", "p,q,r,class", "2,4,4,a", "2,2,6,a", "5,3,2,a", "16,2,2,b"),
                Processes.data(null, "r,p,q", "14,4,2"));
    }

    /** The regular values of the example at the index. */
    private static double[] values(IOObject set, int index) {
        Example example = ((ExampleSet) set).getExample(index);
        // Values follow the set's own attribute order, which may differ from the training set's.
        double[] values = new double[example.getAttributes().size()];
        int i = 0;
        for (Attribute attribute : example.getAttributes()) {
            values[i++] = example.getValue(attribute);
        }
        return values;
    }

    @Test
    public void rowNormalization() throws Exception {
        // N 3 divides each row by the cube root of the sum of cubed absolute values, then scales
        // by the constant 18.
        IOObject[] results = normalize("padel_row_normalization", parameter("N", "3") + parameter("constant", "18"),
                Processes.data(null, "x,y,z", "3,4,5"), Processes.data(null, "z,x,y,w", "8,-1,6,100"));

        // 3,4,5 / (27 + 64 + 125)^(1/3) = 6, * 18; x,y,z = -1,6,8 / (|-1|^3 + 216 + 512)^(1/3) = 9, * 18,
        // found by name; w was not trained on and stays
        assertArrayEquals(new double[]{9, 12, 15}, values(results[0], 0), 1e-12);
        // Order is z, x, y, w, with 18 / 9 = 2: 8*2, -1*2, 6*2, and w unchanged.
        assertArrayEquals(new double[]{16, -2, 12, 100}, values(results[1], 0), 1e-12);
    }

    @Test
    public void probabilityQuotientNormalization() throws Exception {
        // results[1] lists values in the unlabelled set's order r, p, q, e.g. 7 / (4/7) = 12.25
        // first.
        IOObject[] results = pqn("");

        // references, medians over all four rows: p (2, 2, 5, 8) 3.5, q (1, 2, 3, 4) 2.5, r (1, 2, 4, 6) 3
        // 8,1,1: quotients 16/7, 0.4, 1/3, median 0.4
        assertArrayEquals(new double[]{20, 2.5, 2.5}, values(results[0], 3), 1e-12);
        // p,q,r = 4,2,14 (given as r,p,q) sums to 20 -> 2,1,7: quotients 4/7, 0.4, 7/3, median 4/7
        assertArrayEquals(new double[]{12.25, 3.5, 1.75}, values(results[1], 0), 1e-12);
    }

    @Test
    public void referencesFromTheLabelFilterAndCentersByMean() throws Exception {
        // Later assertions add their parameters to this shared filter.
        String labelA = parameter("reference_source", "label_filter") + parameter("reference_label", "a");

        // references of the rows of class a: medians p 2, q 3, r 4 -> quotients of 2,1,7: 1, 1/3, 7/4
        // (values below in the order r, p, q)
        assertArrayEquals(new double[]{7, 2, 1}, values(pqn(labelA)[1], 0), 1e-12);
        // means p 3, q 3, r 4 -> quotients 2/3, 1/3, 7/4, median 2/3
        assertArrayEquals(new double[]{10.5, 3, 1.5}, values(pqn(labelA + parameter("reference_center", "mean"))[1], 0), 1e-12);
        // mean of the quotients (2/3 + 1/3 + 7/4) / 3 = 11/12
        assertArrayEquals(new double[]{84.0 / 11, 24.0 / 11, 12.0 / 11},
                values(pqn(labelA + parameter("reference_center", "mean") + parameter("quotient_center", "mean"))[1], 0), 1e-12);
    }
}
