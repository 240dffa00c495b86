/*
 * Each test builds a small process file that trains an applicability domain operator on one
 * example set and applies its model to another, then reads back the special value and In/Out
 * attributes of every applied row. The domain helper wires the operator into that process and
 * sends its "original" port to the second result. The test helper builds the unlabelled set, and
 * values and inOut read one special role row by row. The distance and lof helpers fix their
 * parameters so that every expected number in the tests can be worked out by hand, as their
 * comments show.
 */
package padel.operator.visualization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static padel.test.Processes.parameter;

import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.IOObject;

import org.junit.Test;

import padel.test.Processes;

/**
 * The applicability domain operators in a process file: the model, applied to new data, adds the
 * value and In/Out as special attributes. Ids are special and take no part.
 */
public class ApplicabilityDomainTest {

    /**
     * results[0] is the test set after the model is applied, and results[1] is what the operator
     * passed on through "original".
     */
    private static IOObject[] domain(String key, String parameters, ExampleSet training, ExampleSet test) throws Exception {
        return Processes.run(Processes.applied("<operator class=\"" + key + "\" name=\"AD\">" + parameters + "</operator>",
                "AD", "example set", "model", 1) + Processes.connect("AD", "original", null, "result 2"), training, test);
    }

    /**
     * The header goes first because Processes.data reads the first line as the column names; the
     * null means the set has no label.
     */
    private static ExampleSet test(String header, String... points) {
        String[] lines = new String[points.length + 1];
        lines[0] = header;
        System.arraycopy(points, 0, lines, 1, points.length);
        return Processes.data(null, lines);
    }

    /**
     * Reads the numeric value of the special attribute with this role, for each example in order.
     */
    private static double[] values(IOObject set, String role) {
        ExampleSet exampleSet = (ExampleSet) set;
        double[] values = new double[exampleSet.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = exampleSet.getExample(i).getValue(exampleSet.getAttributes().getSpecial(role));
        }
        return values;
    }

    /**
     * Like values, but reads the nominal In/Out text of the role.
     */
    private static String[] inOut(IOObject set, String role) {
        ExampleSet exampleSet = (ExampleSet) set;
        String[] values = new String[exampleSet.size()];
        for (int i = 0; i < values.length; i++) {
            Example example = exampleSet.getExample(i);
            values[i] = example.getNominalValue(example.getAttributes().getSpecial(role));
        }
        return values;
    }

    /** Five 2-D points; median centroid (3, 3), Manhattan distances 6, 3, 2, 7, 4, sorted 2, 3, 4, 6, 7. */
    private static IOObject[] distance(String proportion, String... points) throws Exception {
        // The id column is special, so only x and y count toward the centroid and the distances.
        return domain("padel_applicability_domain_distance", parameter("proportion", proportion)
                        + parameter("centroid_type", "median") + parameter("numerical_measure", "ManhattanDistance"),
                Processes.data(null, "id,x,y", "t1,0,0", "t2,2,1", "t3,4,4", "t4,10,3", "t5,3,7"), test("id,x,y", points));
    }

    @Test
    public void distance() throws Exception {
        // n1 (5,5) is 2 + 2 = 4 from (3,3), n2 (6,5) is 3 + 2 = 5, and n3 sits on the centroid.
        IOObject[] results = distance("0.5", "n1,5,5", "n2,6,5", "n3,3,3");

        // threshold index round(5 * 0.5 - 1) = 2: distance 4, which is still In
        assertArrayEquals(new double[]{4, 5, 0}, values(results[0], "AD_DistanceValue"), 0);
        assertArrayEquals(new String[]{"In", "Out", "In"}, inOut(results[0], "AD_Distance"));
        // With no parameters at all, the "original" port hands back the very training object it
        // received, not a copy.
        ExampleSet training = Processes.data(null, "x", "1");
        assertSame(training, domain("padel_applicability_domain_distance", "", training, training)[1]);
    }

    /**
     * With this threshold of 2, n1 at (3,5) is exactly 2 away and stays In, while n2 at (3,6) is 3
     * away and is Out.
     */
    @Test
    public void distanceProportionZeroTakesTheSmallestDistance() throws Exception {
        // index round(5 * 0 - 1) = -1 is raised to 0: threshold 2
        assertArrayEquals(new String[]{"In", "Out"}, inOut(distance("0", "n1,3,5", "n2,3,6")[0], "AD_Distance"));
    }

    @Test
    public void leverage() throws Exception {
        // X'X = [[2, 1], [1, 1]], inverse [[1, -1], [-1, 2]]: h = x^2 - 2xy + 2y^2; threshold 1 * (2 + 1) / 3 = 1
        IOObject[] results = domain("padel_applicability_domain_leverage", parameter("leverage", "1"),
                Processes.data(null, "id,x,y", "t1,1,1", "t2,1,0", "t3,0,0"), Processes.data(null, "id,x,y", "n1,1,1", "n2,2,1", "n3,1,0.5"));

        // Traced through h: n1 gives 1 - 2 + 2 = 1, n2 gives 4 - 4 + 2 = 2, and n3 gives 1 - 1 +
        // 0.5 = 0.5.
        assertArrayEquals(new double[]{1, 2, 0.5}, values(results[0], "AD_LeverageValue"), 1e-12);
        // n1 sits exactly on the threshold 1 and is still In, while n2 at 2 is above it and is
        // Out.
        assertArrayEquals(new String[]{"In", "Out", "In"}, inOut(results[0], "AD_Leverage"));
    }

    /** Points 0, 1, 2, 10 with MinPts 2; in their own space k-distances 2, 1, 2, 9 and densities 2/3, 1/2, 2/3, 2/17. */
    private static IOObject[] lof(String parameters, String... points) throws Exception {
        // Equal lower and upper bounds leave a single MinPts of 2; in one dimension the distance
        // is just the absolute difference.
        return domain("padel_applicability_domain_lof", parameters + parameter("minimal_points_lower_bound", "2")
                        + parameter("minimal_points_upper_bound", "2") + parameter("distance_function", "euclidian distance"),
                Processes.data(null, "id,x", "t1,0", "t2,1", "t3,2", "t4,10"), test("id,x", points));
    }

    @Test
    public void localOutlierFactor() throws Exception {
        IOObject[] results = lof(parameter("proportion", "0.75"), "n1,0", "n2,1", "n3,5");

        // A point's neighbours are the training points, itself included when it is one:
        // 0: neighbours 0 (reach 2), 1 (reach 1), density 2/3, LOF (2/3 + 1/2) / 2 / (2/3) = 7/8
        // 1: neighbours 1, 0, 2 (tie at k-distance 1; reach 1, 2, 2), density 3/5, LOF (1/2 + 2/3 + 2/3) / 3 / (3/5) = 55/54
        // 5: neighbours 2, 1 (reach 3, 4), density 2/7, LOF (2/3 + 1/2) / 2 / (2/7) = 49/24
        // the training points so: 7/8, 55/54, 7/8 and 10 (neighbours 10, 2: reach 9, 8) (2/17 + 2/3) / 2 / (2/17) = 10/3;
        // threshold index round(4 * 0.75 - 1) = 2 of 7/8, 7/8, 55/54, 10/3: 55/54, which is still In
        assertArrayEquals(new double[]{7.0 / 8, 55.0 / 54, 49.0 / 24}, values(results[0], "AD_LOFValue"), 1e-12);
        // n3's 49/24 is above the threshold 55/54, while n2 sits exactly on it and stays In.
        assertArrayEquals(new String[]{"In", "In", "Out"}, inOut(results[0], "AD_LOF"));
    }

    @Test
    public void largeLocalOutlierFactorModelIsWrittenAndReadWithTheThresholdAsGiven() throws Exception {
        // One header line "x" and then the values 0 to 1499; there is no id column here.
        String[] training = new String[1501];
        training[0] = "x";
        for (int i = 0; i < 1500; i++) {
            training[i + 1] = Integer.toString(i);
        }
        // The model goes through write_model and read_model before it is applied, so the results
        // come from the model as it was read back in.
        IOObject[] results = Processes.run("<operator class=\"padel_applicability_domain_lof\" name=\"AD\">" + parameter("proportion", "0")
                + parameter("LOF_threshold", "2.1") + parameter("minimal_points_lower_bound", "2") + parameter("minimal_points_upper_bound", "2")
                + "</operator><operator class=\"write_model\" name=\"Write\">" + parameter("model_file", "lof.ser")
                + "</operator><operator class=\"read_model\" name=\"Read\">" + parameter("model_file", "lof.ser")
                + "</operator><operator class=\"apply_model\" name=\"Apply\"/>" + Processes.connect(null, "input 1", "AD", "example set")
                + Processes.connect("AD", "model", "Write", "input") + Processes.connect("Read", "output", "Apply", "model")
                + Processes.connect(null, "input 2", "Apply", "unlabelled data") + Processes.connect("Apply", "labelled data", null, "result 1"),
                Processes.data(null, training), test("id,x", "n1,5", "n2,3000"));

        // training points 0..1499, MinPts 2: k-distance 1 inside, 2 at either end (densities 1 and 2/3 there).
        // 5: neighbours 5, 4, 6 (reach 1 each), density 1, LOF 1;
        // 3000: neighbours 1499, 1498 (reach 1501, 1502), density 2/3003, LOF (2/3 + 2/3) / 2 * 3003 / 2 = 1001
        assertArrayEquals(new double[]{1, 1001}, values(results[0], "AD_LOFValue"), 1e-9);
        // 1 is not above the given LOF_threshold of 2.1, while 1001 is, even though the proportion
        // is 0.
        assertArrayEquals(new String[]{"In", "Out"}, inOut(results[0], "AD_LOF"));
    }
}
