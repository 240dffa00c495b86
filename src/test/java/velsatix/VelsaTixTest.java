/*
 * Trains one classification model with a PNN inside, then checks how VelsaTix runs model folders
 * on drug and clinical tables. trainModel makes two folders under one temporary directory and
 * shares them with every test. The good folder's process.xml reads model.ser and applies it, and
 * the broken folder's process names an operator that no registry holds. Each test builds its own
 * VelsaTix, calls RunProcess on a small table, and checks the returned rows and GetError.
 */
package velsatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import libpadelmodels.PaDELClinicalModel;
import libpadelmodels.PaDELDrugModel;

import org.junit.BeforeClass;
import org.junit.Test;

import padel.test.Processes;

/**
 * VelsaTix runs the process.xml of each model folder; the model is trained by a process file with
 * the id first, as the clinical table has it, while the drug table has the id last.
 */
public class VelsaTixTest {

    /**
     * Applies model.ser to whatever reaches input 1 and wires only the labelled set to result 1,
     * so running a model folder gives back one example set.
     */
    private static final String APPLY = "<operator class=\"read_model\" name=\"Read\"><parameter key=\"model_file\" value=\"model.ser\"/></operator>"
            + "<operator class=\"apply_model\" name=\"Apply\"/>"
            + "<connect from_op=\"Read\" from_port=\"output\" to_op=\"Apply\" to_port=\"model\"/>"
            + "<connect from_port=\"input 1\" to_op=\"Apply\" to_port=\"unlabelled data\"/>"
            + "<connect from_op=\"Apply\" from_port=\"labelled data\" to_port=\"result 1\"/>";

    /**
     * Set once by trainModel and shared by all tests: good holds the applying process and the
     * trained model, broken a process that cannot be built.
     */
    private static File good;
    private static File broken;

    @BeforeClass
    public static void trainModel() throws Exception {
        File folder = Files.createTempDirectory("velsatix").toFile();
        good = new File(folder, "good");
        broken = new File(folder, "broken");
        Processes.write(good, "process.xml", APPLY);
        Processes.write(broken, "process.xml", "<operator class=\"no_such_operator\" name=\"X\"/>");
        // The writer gets good/model.ser and APPLY reads model.ser, so the tests rely on both
        // paths landing in the good folder. The six rows form two clusters, a near x,y of 0.1 to
        // 0.2 and b near 0.8 to 0.9, so 0.12,0.18 is expected to give a and 0.88,0.82 b.
        Processes.run(Processes.write(folder, "train.xml",
                Processes.classifier("L", Processes.parameter("determine_thresholds_automatically", "false")
                        + Processes.parameter("default_thresholds", "0.3"), "")
                        + "<operator class=\"write_model\" name=\"W\"><parameter key=\"model_file\" value=\"good/model.ser\"/></operator>"
                        + "<connect from_port=\"input 1\" to_op=\"L\" to_port=\"training set\"/>"
                        + "<connect from_op=\"L\" from_port=\"model\" to_op=\"W\" to_port=\"input\"/>"),
                Processes.data("class", "id,x,y,class", "a1,0.1,0.2,a", "a2,0.2,0.1,a", "a3,0.15,0.15,a",
                        "b1,0.8,0.9,b", "b2,0.9,0.8,b", "b3,0.85,0.85,b"));
    }

    /**
     * Splits with limit -1 so an empty cell stays as "" instead of being dropped, and copies each
     * row into a list that can be changed; the first line is the header.
     */
    private static ArrayList<List<String>> table(String... lines) {
        ArrayList<List<String>> table = new ArrayList<List<String>>();
        for (String line : lines) {
            table.add(new ArrayList<String>(Arrays.asList(line.split(",", -1))));
        }
        return table;
    }

    /**
     * A new instance per test, so no error text is left over from another test.
     */
    private static VelsaTix velsaTix() {
        VelsaTix velsaTix = new VelsaTix();
        velsaTix.Initialize();
        return velsaTix;
    }

    @Test
    public void drugRunKeepsTheColumnsOfTheModelsThatRanAndReportsTheOthers() {
        VelsaTix velsaTix = velsaTix();
        // broken comes first, so the run must go on past its failure. The drug table has id last,
        // yet the result is expected to put id first, then x and y, then the prediction and
        // confidence columns.
        ArrayList<List<String>> result = velsaTix.RunProcess(
                new ArrayList<PaDELDrugModel>(Arrays.asList(new PaDELDrugModel(broken.getPath()), new PaDELDrugModel(good.getPath()))),
                table("x,y,id", "0.12,0.18,n1", "0.88,0.82,n2", ",0.5,n3"));

        assertEquals(Arrays.asList("id", "x", "y", "prediction(class)", "confidence(a)", "confidence(b)"), result.get(0));
        assertEquals(Arrays.asList("n1", "n2", "n3"), Arrays.asList(result.get(1).get(0), result.get(2).get(0), result.get(3).get(0)));
        assertEquals("a", result.get(1).get(3));
        assertEquals("b", result.get(2).get(3));
        // an empty cell is a missing value, so the PNN gives no confidence and no prediction
        assertEquals(Arrays.asList("n3", "NaN", "0.5", "?", "NaN", "NaN"), result.get(3));
        // The failed model is reported through GetError, not through a null result, and the
        // message names the unknown operator.
        assertTrue(velsaTix.GetError(), velsaTix.GetError().startsWith("Cannot run RapidMiner process: "));
        assertTrue(velsaTix.GetError(), velsaTix.GetError().contains("no_such_operator"));
    }

    @Test
    public void clinicalRunTakesTheIdFromTheFirstColumn() {
        VelsaTix velsaTix = velsaTix();
        // The clinical table already has id first. p1 at 0.88,0.82 is expected to be b and p2 at
        // 0.12,0.18 to be a, in input order.
        ArrayList<List<String>> result = velsaTix.RunProcess(new PaDELClinicalModel(good.getPath()),
                table("id,x,y", "p1,0.88,0.82", "p2,0.12,0.18"), new ArrayList<Integer>(Arrays.asList(1, 4, 4)));

        assertEquals(Arrays.asList("id", "x", "y", "prediction(class)", "confidence(a)", "confidence(b)"), result.get(0));
        assertEquals(Arrays.asList("p1", "0.88", "0.82", "b"), result.get(1).subList(0, 4));
        assertEquals(Arrays.asList("p2", "0.12", "0.18", "a"), result.get(2).subList(0, 4));
        // When every model ran, the error text stays empty.
        assertEquals("", velsaTix.GetError());
    }

    @Test
    public void aCellThatIsNoNumberFailsTheWholeRun() {
        VelsaTix velsaTix = velsaTix();
        // Unlike a model that fails, a cell that does not parse as a number makes RunProcess
        // return null and names a NumberFormatException in the error.
        ArrayList<List<String>> result = velsaTix.RunProcess(new ArrayList<PaDELDrugModel>(Arrays.asList(new PaDELDrugModel(good.getPath()))),
                table("x,y,id", "0.1,0.2,n1", "0.1,abc,n2"));

        assertNull(result);
        assertTrue(velsaTix.GetError(), velsaTix.GetError().startsWith("Cannot add compound descriptors: java.lang.NumberFormatException"));
    }
}
