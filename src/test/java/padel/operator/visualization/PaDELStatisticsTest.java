package padel.operator.visualization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static padel.test.Processes.parameter;

import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.IOObject;

import org.junit.Test;

import padel.test.Processes;

/**
 * PaDELStatistics in a process file: the "results" table, the "detailed" report and "original".
 * With fewer than 61 readings no numerical attribute reaches the confidence level, so every row is
 * sampled and the table does not depend on the seed.
 */
public class PaDELStatisticsTest {

    /**
     * Results come in port order: the table, the detailed report, then the original set.
     */
    private static IOObject[] statistics(String parameters, ExampleSet set) throws Exception {
        return Processes.run("<operator class=\"padel_statistics\" name=\"S\">" + parameters + "</operator>"
                + "<connect from_port=\"input 1\" to_op=\"S\" to_port=\"example set\"/>"
                + "<connect from_op=\"S\" from_port=\"results\" to_port=\"result 1\"/>"
                + "<connect from_op=\"S\" from_port=\"detailed\" to_port=\"result 2\"/>"
                + "<connect from_op=\"S\" from_port=\"original\" to_port=\"result 3\"/>", set);
    }

    /** The table line of the attribute: its name, then the ten columns, tab-separated. */
    private static String row(IOObject table, String attribute) {
        // Splitting on \r?\n accepts either line ending; the tab after the name keeps x from
        // matching a row such as xy.
        for (String line : table.toString().split("\r?\n")) {
            if (line.startsWith(attribute + "\t")) {
                return line;
            }
        }
        // The failure message carries the whole table.
        throw new AssertionError("no row " + attribute + " in " + table);
    }

    @Test
    public void tableReportAndOriginal() throws Exception {
        ExampleSet set = Processes.data(null, "x,c", "2,k", "8,k", "1,k", "4,k");
        IOObject[] results = statistics(parameter("seed", "1"), set);

        // The first line counts all examples, sampled or not.
        assertEquals("Statistics for 4 examples", results[0].toString().split("\r?\n")[0]);
        // x against its rank 1..4 (values 1, 2, 4, 8): cov 2.875 / sqrt(var 1.25 * var 7.1875) = 0.959166,
        // not above 0.98, so no remark although all 4 values are distinct
        assertEquals("x\tNumerical\t1.0\t8.0\t4\t0\t0.000000\t4\t0.959166\t0.000000\t", row(results[0], "x"));
        // one category: confidence 1 - 0.95^4 = 0.18549375; linearity 1 distinct / 4 values
        assertEquals("c\tCategorical\t-\t-\t1\t0\t0.185494\t4\t0.250000\t0.000000\t", row(results[0], "c"));
        // Report values ascend with running proportions, and each attribute block ends in a blank
        // line.
        assertEquals("Attribute=x, Type=Numerical, Distincts=4\nValue\tCount\tProportion\tCumulative proportion\n"
                + "1.0\t1\t0.250000\t0.250000\n2.0\t1\t0.250000\t0.500000\n4.0\t1\t0.250000\t0.750000\n8.0\t1\t0.250000\t1.000000\n\n"
                + "Attribute=c, Type=Categorical, Distincts=1\nValue\tCount\tProportion\tCumulative proportion\n"
                + "k\t4\t1.000000\t1.000000\n\n", results[1].toString());
        // original is the same object as the input set.
        assertSame(set, results[2]);
    }

    /**
     * Here the missing count is 3 and the sampled count 1: fields five and seven after the name.
     */
    @Test
    public void missingValuesKeepTheSamplingGoing() throws Exception {
        // whichever row comes first, the three missing rows are all counted and the value is sampled
        assertEquals("x\tNumerical\t1.0\t1.0\t1\t3\t0.000000\t1\t0.000000\t0.000000\t",
                row(statistics("", Processes.data(null, "x", "", "1", "", ""))[0], "x"));
        // the same for a nominal attribute: confidence 1 - 0.95^1, 1 distinct of 1 value sampled
        assertEquals("c\tCategorical\t-\t-\t1\t3\t0.050000\t1\t1.000000\t0.000000\tPossible monotonic attribute",
                row(statistics("", Processes.data(null, "c", "", "k", "", ""))[0], "c"));
    }

    @Test
    public void anAttributeStopsBeingSampledOnceItsConfidencePassesTheLevel() throws Exception {
        // A low level lets c pass it within the four rows.
        IOObject[] results = statistics(parameter("confidence_level", "0.5"), Processes.data(null, "x,c", "2,k", "8,k", "1,k", "4,k"));

        // c: 1 - 0.5^1 = 0.5 is not above 0.5, 1 - 0.5^2 = 0.75 is, so c is sampled twice
        assertEquals("c\tCategorical\t-\t-\t1\t0\t0.750000\t2\t0.500000\t0.000000\t", row(results[0], "c"));
    }

    @Test
    public void monotonicAttributeNeedsItsShareOfDistinctValuesAboveTheLevel() throws Exception {
        // values 1, 2, 3, 3 rise exactly with their rank (linearity 1); 3 distinct of 4 = 0.75
        ExampleSet set = Processes.data(null, "x", "3", "1", "3", "2");

        // 0.75 is above 0.74, so the remark appears.
        assertEquals("x\tNumerical\t1.0\t3.0\t3\t0\t0.000000\t4\t1.000000\t0.000000\tPossible monotonic attribute",
                row(statistics(parameter("monotonicity_level", "0.74"), set)[0], "x"));
        // 0.75 is not above 0.75: the comparison is strict, so no remark.
        assertEquals("x\tNumerical\t1.0\t3.0\t3\t0\t0.000000\t4\t1.000000\t0.000000\t",
                row(statistics(parameter("monotonicity_level", "0.75"), set)[0], "x"));
    }

    @Test
    public void aNominalAttributesWindowHoldsItsReadingsOnly() throws Exception {
        // Twelve rows with level 0.8 and seed 1; class has 2 distinct values of 12, 2/12 =
        // 0.166667.
        IOObject[] results = statistics(parameter("seed", "1") + parameter("confidence_level", "0.8"), Processes.data(null, "id,x,class",
                "r1,3,a", "r2,1,b", "r3,4,b", "r4,1,a", "r5,5,a", "r6,9,a", "r7,2,b", "r8,6,b", "r9,5,a", "r10,3,a", "r11,5,a", "r12,8,a"));

        // class stores its first reading only with its second value (r2): its window is read once it
        // holds readings alone, unlike a count of values; the id and x rows do not depend on it
        assertEquals("class\tCategorical\t-\t-\t2\t0\t0.000000\t12\t0.166667\t0.000000\t", row(results[0], "class"));
        // The x row is pinned for seed 1.
        assertEquals("x\tNumerical\t1.0\t9.0\t8\t0\t0.412586\t12\t0.993838\t0.495533\t", row(results[0], "x"));
    }
}
