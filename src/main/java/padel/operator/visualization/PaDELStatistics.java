/*
 * Profiles each attribute returned by allAttributes, reading examples in shuffled order and, for
 * each attribute, stopping once a stability confidence passes the configured level. doWork keeps
 * per-attribute running sums, distinct-value counts and a circular window of spread readings.
 * standardDeviation supplies each spread, and NP turns the window's range into a confidence. After
 * sampling, each numerical attribute's sorted distinct values go through IncReg into a STDEV
 * accumulator, and LinReg returns a rank-to-value correlation. Rows of a PaDELTable, an optional
 * text report and the unchanged input leave through three output ports.
 */
package padel.operator.visualization;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Attributes;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.SimpleResultObject;
import com.rapidminer.operator.UserError;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeBoolean;
import com.rapidminer.parameter.ParameterTypeDouble;
import com.rapidminer.parameter.ParameterTypeInt;
import com.rapidminer.tools.Ontology;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import padel.tools.PaDELTable;

public class PaDELStatistics extends Operator
{
	public static final String PARAMETER_SEED = "seed";
	public static final String PARAMETER_CONFIDENCE_LEVEL = "confidence_level";
	public static final String PARAMETER_MONOTONICITY_LEVEL = "monotonicity_level";
	public static final String PARAMETER_DETAILED_REPORT = "detailed_report";

	/**
	 * Column headers indexed 0 to 9 by the setValue calls in doWork; column 8 receives the
	 * standard deviation of the spread readings.
	 */
	private static String[] colLabels = { "Type", "Min", "Max", "Distinct", "Empty", "Confidence", "Required", "Linearity", "Variance", "Remarks" };

	private final InputPort exampleSetInput = getInputPorts().createPort("example set");
	private final OutputPort tableOutput = getOutputPorts().createPort("results");
	private final OutputPort resultOutput = getOutputPorts().createPort("detailed");
	private final OutputPort exampleSetOriginal = getOutputPorts().createPort("original");

	public PaDELStatistics(OperatorDescription description)
	{
		super(description);
		// Lets the "original" port's metadata follow the input's, since that port re-emits the
		// input unchanged.
		getTransformer().addPassThroughRule(exampleSetInput, exampleSetOriginal);
	}

	public void doWork() throws OperatorException
	{
		ExampleSet exampleSet = exampleSetInput.getData();

		// Either emptiness check aborts the run before any table is built.
		if (exampleSet.getAttributes().size() == 0)
			throw new UserError(this, 106);
		if (exampleSet.size() == 0)
			throw new UserError(this, 117);

		int maxExamples = exampleSet.size();
		String name = "Statistics for " + maxExamples + " examples";
		Attributes attributes = exampleSet.getAttributes();
		String[] rowLabels = getAttributeNames(exampleSet);
		PaDELTable matrix = new PaDELTable(name, rowLabels, colLabels);

		// Get all row IDs and shuffle them.
		ArrayList<Integer> ranIndex = new ArrayList<Integer>();
		for (int i = 0; i < maxExamples; i++)
			ranIndex.add(i);

		int seed = getParameterAsInt(PARAMETER_SEED);
		// The parameter's minimum is -1, so -1 is the only negative value and gives an unseeded
		// shuffle; any other seed gives a repeatable order.
		if (seed < 0)
			Collections.shuffle(ranIndex);
		else
			Collections.shuffle(ranIndex, new Random(seed));

		double confLevelSmpl = getParameterAsDouble(PARAMETER_CONFIDENCE_LEVEL);

		// Clamping keeps both logarithms and the later c^N finite. confSample =
		// (int)(log(1−c)/log(c)+1); for the default 0.95 that is (int)(−2.996/−0.0513+1) =
		// (int)59.4 = 59, and any level below 0.5 gives 1.
		if (confLevelSmpl == 1.0)
			confLevelSmpl = 0.99999;
		else if (confLevelSmpl == 0.0)
			confLevelSmpl = 0.00001;

		// This is an initial estimate of the number of samples required.
		int confSample = (int) (Math.log(1.0 - confLevelSmpl) / Math.log(confLevelSmpl) + 1);

		int maxAttributes = attributes.allSize();

		boolean[] isActive = new boolean[maxAttributes];
		double[] mins = new double[maxAttributes];
		double[] maxs = new double[maxAttributes];
		ArrayList<TreeMap> distincts = new ArrayList<TreeMap>();
		int[] emptys = new int[maxAttributes];
		double[] confs = new double[maxAttributes];
		int[] reqs = new int[maxAttributes];
		double[] lins = new double[maxAttributes];
		double[] sumXs = new double[maxAttributes];
		double[] sumXSqs = new double[maxAttributes];
		double[] variances = new double[maxAttributes];
		// sumVars, sumVarSqs and nvar accumulate every spread reading; circulates is the next
		// write slot in that attribute's window.
		double[] sumVars = new double[maxAttributes];
		double[] sumVarSqs = new double[maxAttributes];
		int[] circulates = new int[maxAttributes];
		int[] nvar = new int[maxAttributes];
		// One circular window of confSample readings per attribute; only its min and max are read.
		double[][] variancesHistories = new double[maxAttributes][confSample];

		for (int a = 0; a < maxAttributes; a++)
		{
			isActive[a] = true;
			mins[a] = Double.MAX_VALUE;
			maxs[a] = -Double.MAX_VALUE;
			distincts.add(new TreeMap());
			emptys[a] = 0;
			confs[a] = 0.0;
			reqs[a] = 0;
			lins[a] = 0.0;
			sumXs[a] = 0.0;
			sumXSqs[a] = 0.0;
			variances[a] = 0.0;
			sumVars[a] = 0.0;
			sumVarSqs[a] = 0.0;
			circulates[a] = 0;
			nvar[a] = 0;
			for (int i = 0; i < confSample; i++)
				variancesHistories[a][i] = 0.0;
		}

		for (int i = 0; i < maxExamples; i++)
		{
			Example example = exampleSet.getExample(ranIndex.get(i).intValue());
			// Stays true only if no still-active attribute met a missing value or fell short of
			// the confidence level in this pass.
			boolean isFinished = true;
			int a = 0;

			Iterator<Attribute> attr = attributes.allAttributes();
			while (attr.hasNext())
			{
				Attribute attribute = attr.next();
				// Deactivated attributes keep their statistics frozen but still advance the index
				// a, which must match the iterator's position.
				if (isActive[a])
				{
					double variance = 0.0;
					// N counts the non-missing values seen for this attribute, including the
					// current one. A missing value is added to emptys only after N is taken, and
					// its branch then skips the rest but keeps the example loop going.
					int N = (i + 1 - emptys[a]);
					if (attribute.isNumerical())
					{
						double value = example.getNumericalValue(attribute);
						if (Double.isNaN(value))
						{
							emptys[a]++;
							isFinished = false;
							a++;
							continue;
						}

						if (distincts.get(a).containsKey(value))
							distincts.get(a).put(value, (Integer) distincts.get(a).get(value) + 1);
						else
							distincts.get(a).put(value, 1);

						mins[a] = Math.min(mins[a], value);
						maxs[a] = Math.max(maxs[a], value);
						sumXs[a] += value;
						sumXSqs[a] += (value * value);
						// A range above zero needs two differing values, so N is at least 2 here;
						// while all values are equal the reading stays 0.
						if (maxs[a] > mins[a])
							variance = standardDeviation(N, sumXs[a], sumXSqs[a]);
					}
					else
					{
						String value = example.getNominalValue(attribute);
						if (value.equals("?"))
						{
							emptys[a]++;
							isFinished = false;
							a++;
							continue;
						}

						if (distincts.get(a).containsKey(value))
							distincts.get(a).put(value, (Integer) distincts.get(a).get(value) + 1);
						else
							distincts.get(a).put(value, 1);

						// The nominal spread reading is a standard deviation over each distinct
						// value's proportion count/N plus one extra value, maxDistincts+1,
						// counting maxDistincts+1 values in all.
						double sumX = 0.0;
						double sumSq = 0.0;
						Iterator iter = distincts.get(a).values().iterator();
						while (iter.hasNext())
						{
							Integer count = (Integer) iter.next();
							double x = count.doubleValue() / N;
							sumX += x;
							sumSq += x * x;
						}

						int maxDistincts = distincts.get(a).size();
						// A single distinct value skips the window: with c = 0.95, 1 − 0.95^58 ≈
						// 0.949 keeps the attribute active, while 1 − 0.95^59 ≈ 0.952 deactivates
						// it after 59 non-missing values.
						if (maxDistincts == 1)
						{
							variances[a] = 0.0;
							confs[a] = 1 - Math.pow(confLevelSmpl, N);
							reqs[a]++;
							if (confs[a] > confLevelSmpl)
								isActive[a] = false;
							else
								isFinished = false;
							a++;
							continue;
						}

						int x = maxDistincts + 1;
						sumX += x;
						sumSq += (double) x * x;
						variance = standardDeviation(x, sumX, sumSq);
					}
					// The first non-missing value gives no reading, and confs keeps its earlier
					// value.
					if (N >= 2)
					{
						nvar[a]++;
						sumVars[a] += variance;
						sumVarSqs[a] += (variance * variance);
						variancesHistories[a][circulates[a]] = variance;
						circulates[a]++;
						// Wraps the write slot so the window always holds the newest confSample
						// readings.
						if (circulates[a] >= confSample)
							circulates[a] = 0;
						// Skip one full set of data plus
						// one before declaring
						// a constant distribution.
						if (nvar[a] > confSample)
						{
							// At this point at least confSample+1 readings have been stored, so
							// every slot of the window holds a real reading rather than its
							// initial 0. Readings are counted, not values: a nominal attribute
							// stores none until its second value is seen.
							double minVar = variancesHistories[a][0];
							double maxVar = variancesHistories[a][0];
							for (int v = 1; v < confSample; v++)
							{
								double var = variancesHistories[a][v];
								minVar = Math.min(minVar, var);
								maxVar = Math.max(maxVar, var);
							}
							// The deviation covers every reading since the first, not just those
							// in the window.
							variances[a] = standardDeviation(nvar[a], sumVars[a], sumVarSqs[a]);
							// All readings equal gives the same c^N rule as a single-valued
							// nominal attribute.
							if (variances[a] == 0.0)
								confs[a] = 1 - Math.pow(confLevelSmpl, N);
							else
							{
								// K is half the window's range in units of that deviation, and
								// confs is the two-sided normal tail beyond K. For example, K =
								// 1.96 gives 2·NP(−1.96) ≈ 0.05, while K near 0 gives near 1 and
								// ends sampling.
								double K = (maxVar - minVar) / variances[a] / 2.0;
								confs[a] = 2.0 * NP(-K);
							}
						}
						else
							confs[a] = 0.0;
					}
					// reqs counts the non-missing values processed while active, including the one
					// that deactivates the attribute; it is the denominator of every proportion
					// below.
					reqs[a]++;
					if (confs[a] > confLevelSmpl)
						isActive[a] = false;
					else
						isFinished = false;
				}
				a++;
			}

			// Stops early once a pass leaves no attribute active; otherwise every example is read.
			if (isFinished)
				break;
		}

		//fill up final matrix
		int a = 0;
		StringBuffer text = new StringBuffer();
		DecimalFormat proportion = new DecimalFormat("#0.000000");
		double monotonicityLevel = getParameterAsDouble(PARAMETER_MONOTONICITY_LEVEL);
		boolean detailedReport = getParameterAsBoolean(PARAMETER_DETAILED_REPORT);
		Iterator<Attribute> attr = attributes.allAttributes();
		while (attr.hasNext())
		{
			Attribute attribute = attr.next();

			if (detailedReport)
				text.append("Attribute=" + attribute.getName());

			if (attribute.isNumerical())
			{
				if (detailedReport)
					text.append(", Type=Numerical");
				// Min and Max make sense only for numerical attributes; categorical rows show "-".
				matrix.setValue(a, 0, "Numerical");
				matrix.setValue(a, 1, Double.toString(mins[a]));
				matrix.setValue(a, 2, Double.toString(maxs[a]));
			}
			else
			{
				if (detailedReport)
					text.append(", Type=Categorical");
				matrix.setValue(a, 0, "Categorical");
				matrix.setValue(a, 1, "-");
				matrix.setValue(a, 2, "-");
			}
			if (detailedReport)
				text.append(", Distincts=" + distincts.get(a).size() + "\n");
			matrix.setValue(a, 3, Integer.toString(distincts.get(a).size()));
			matrix.setValue(a, 4, Integer.toString(emptys[a]));
			matrix.setValue(a, 5, proportion.format(confs[a]));
			matrix.setValue(a, 6, Integer.toString(reqs[a]));
			matrix.setValue(a, 8, proportion.format(variances[a]));
			double linearity = 0.0;

			if (detailedReport)
				text.append("Value\tCount\tProportion\tCumulative proportion\n");

			if (attribute.isNumerical())
			{
				// Weighted regression of value against rank: each distinct value, in ascending
				// TreeMap order, is a point (rank, value) weighted by its count.
				STDEV stdev = new STDEV();
				LinReg('Z', stdev);

				Iterator iter = distincts.get(a).entrySet().iterator();
				int lnN = 0;
				int count = 0;
				while (iter.hasNext())
				{
					lnN++;
					Map.Entry entry = (Map.Entry) iter.next();

					Double key = (Double) entry.getKey();
					Integer value = (Integer) entry.getValue();

					double wt = value.doubleValue();
					double y = key.doubleValue();
					IncReg(stdev, wt, lnN, y);

					if (detailedReport)
					{
						count += value.intValue();
						// Integer-typed attributes print keys without a fractional part.
						if (attribute.getValueType() == Ontology.INTEGER)
							text.append(key.intValue() + "\t" + value.intValue() + "\t" + proportion.format(value.doubleValue() / reqs[a]) + "\t"
									+ proportion.format((double) count / reqs[a]) + "\n");
						else
							text.append(key.doubleValue() + "\t" + value.intValue() + "\t" + proportion.format(value.doubleValue() / reqs[a]) + "\t"
									+ proportion.format((double) count / reqs[a]) + "\n");
					}
				}
				// With one distinct value there is no spread in rank, so linearity stays 0. Values
				// 1, 2 and 100 give ranks 1, 2, 3 and a correlation of about 0.870; evenly spaced
				// values give 1.
				if (lnN > 1)
					linearity = LinReg('R', stdev);
			}
			else
			{
				if (reqs[a] != 0 && distincts.get(a).size() != 0)
				{
					// For categorical attributes linearity is simply distinct values per sampled
					// value, so both remark conditions test the same ratio.
					linearity = (double) distincts.get(a).size() / reqs[a];

					if (detailedReport)
					{
						Iterator iter = distincts.get(a).entrySet().iterator();
						int count = 0;
						while (iter.hasNext())
						{
							Map.Entry entry = (Map.Entry) iter.next();
							String key = (String) entry.getKey();
							Integer value = (Integer) entry.getValue();
							count += value.intValue();
							text.append(key + "\t" + value.intValue() + "\t" + proportion.format(value.doubleValue() / reqs[a]) + "\t"
									+ proportion.format((double) count / reqs[a]) + "\n");
						}
					}
				}
			}

			matrix.setValue(a, 7, proportion.format(linearity));

			// Example: 100 sampled numerical values, all distinct and evenly spaced, give
			// linearity 1.0 and 100/100 = 1.0 > 0.99 (the default), so the row is flagged.
			if ((linearity > 0.98) && (((double) distincts.get(a).size() / reqs[a]) > monotonicityLevel))
				matrix.setValue(a, 9, "Possible monotonic attribute");
			else
				matrix.setValue(a, 9, "");

			if (detailedReport)
				text.append("\n");
			a++;
		}
		// Re-reads the input port and emits the same example set unchanged.
		exampleSetOriginal.deliver(exampleSetInput.getData());
		resultOutput.deliver(new SimpleResultObject("Detailed statistic results", text.toString()));
		tableOutput.deliver(matrix);
	}

	private static String[] getAttributeNames(ExampleSet exampleSet)
	{
		Attributes attributes = exampleSet.getAttributes();
		Iterator<Attribute> attr = attributes.allAttributes();
		String[] attributeNames = new String[attributes.allSize()];
		int counter = 0;
		while (attr.hasNext())
		{
			Attribute attribute = attr.next();
			attributeNames[counter++] = attribute.getName();
		}
		return attributeNames;
	}

	/**
	 * Sample standard deviation from running sums, sqrt((Σx² − N·mean²)/(N−1)). Values 1, 2, 3
	 * give sqrt((14 − 12)/2) = 1. Every caller here passes N of at least 2.
	 */
	private static double standardDeviation(int N, double sumX, double sumXSq)
	{
		double lnMean = sumX / N;
		return Math.sqrt((sumXSq - N * lnMean * lnMean) / (N - 1));
	}

	// Normal probability function.
	private static double NP(double Z)
	{
		// S2PI is √(2π); ETol is the 0.000005 probability tolerance multiplied by it, because the
		// sums are divided by S2PI before use.
		double S2PI = 2.5066282746;
		double ETol = (0.000005) * S2PI;
		double ZCD, ZIP;

		// Works on |Z| and uses NP(−Z) = 1 − NP(Z) at the end.
		if (Z < 0)
		{
			Z = -Z;
			ZIP = 1;
		}
		else
			ZIP = 0;

		if (Z == 0)
			ZCD = 0.5;
		else
		{
			double ZZ = Z * Z;
			// For |Z| ≥ 2, ZT sums terms until one drops under EETol; ZT·e^(−Z²/2)/(S2PI·Z) is the
			// upper tail, so EETol carries the inverse factor to keep the tolerance in probability
			// units.
			if (Math.abs(Z) >= 2)
			{
				double ZB = 1.0;
				double Z1 = 1.0;
				double ZT = 1.0;
				double ZJ = 1.0;

				double EETol = Z * ETol * Math.exp(ZZ / 2.0);

				boolean InLimit = false;
				while (!InLimit)
				{
					ZB = 1.0 / (1.0 + ZJ * ZB / ZZ);
					Z1 = (ZB - 1) * Z1;
					ZT += Z1;
					if (Math.abs(Z1) > EETol)
						ZJ++;
					else
						InLimit = true;
				}
				ZCD = 1.0 - ZT * Math.exp(-ZZ / 2.0) / (S2PI * Z);
			}
			else
			{
				// For |Z| < 2, ZT sums Z − Z³/6 + Z⁵/40 − …, the integral of e^(−t²/2) from 0 to
				// Z, so ZT/S2PI + 0.5 is the CDF.
				double Z1 = Z;
				double ZT = Z1;
				double ZJ = 1.0;

				boolean InLimit = false;
				while (!InLimit)
				{
					Z1 = -Z1 * ZZ * (2.0 * ZJ - 1) / (2.0 * ZJ * (2.0 * ZJ + 1));
					ZT += Z1;
					if (Math.abs(Z1) > ETol)
						ZJ++;
					else
						InLimit = true;
				}
				ZCD = 0.5 + ZT / S2PI;
			}

			if (ZIP == 1)
				ZCD = 1 - ZCD;
		}
		return ZCD;
	}

	/**
	 * Weighted running sums shared between IncReg and LinReg. N is the total weight; Sd and Sd2
	 * hold |x−y| sums that no case of LinReg reads.
	 */
	private class STDEV
	{
		public double Sd;
		public double Sd2;
		public double Sx;
		public double Sy;
		public double Sx2;
		public double Sy2;
		public double Sxy;
		public double N;
	}

	/**
	 * Adds one weighted point, skipping it when the weight is zero or when the weight, x or y is
	 * infinite; apart from zero, only infinities equal ten times themselves.
	 */
	private static void IncReg(STDEV stdev, double wt, double x, double y)
	{
		if (wt != 0 && wt != 10.0 * wt)
		{
			if (x == 0 || x != 10.0 * x)
			{
				if (y == 0 || y != 10.0 * y)
				{
					stdev.N += wt;
					stdev.Sx += wt * x;
					stdev.Sy += wt * y;
					stdev.Sx2 += wt * x * x;
					stdev.Sy2 += wt * y * y;
					stdev.Sxy += wt * x * y;
					double xy = Math.abs(x - y);
					stdev.Sd += wt * xy;
					stdev.Sd2 += wt * xy * xy;
				}
				else
					return;
			}
			else
				return;
		}
		else
			return;
	}

	// Linear regression and correlation
	private static double LinReg(char pPar, STDEV stdev)
	{
		// Every early return and unknown selector yields 0, which the caller records as zero
		// linearity.
		double RV = 0;

		// 'Z' resets the accumulator and must be called before the first IncReg.
		if (pPar == 'Z')
		{
			RV = 0;
			stdev.N = 0;
			stdev.Sx = 0;
			stdev.Sy = 0;
			stdev.Sx2 = 0;
			stdev.Sy2 = 0;
			stdev.Sxy = 0;
			stdev.Sd = 0;
			stdev.Sd2 = 0;
			return RV;
		}

		if (stdev.N <= 0)
			return RV;

		// Turns the sums into weighted means in place and sets N to 1, so a later query on the
		// same accumulator skips this step instead of dividing again.
		if (stdev.N != 1)
		{
			stdev.Sx = stdev.Sx / stdev.N;
			stdev.Sy = stdev.Sy / stdev.N;
			stdev.Sx2 = stdev.Sx2 / stdev.N;
			stdev.Sy2 = stdev.Sy2 / stdev.N;
			stdev.Sxy = stdev.Sxy / stdev.N;
			stdev.Sd = stdev.Sd / stdev.N;
			stdev.Sd2 = stdev.Sd2 / stdev.N;
			stdev.N = 1;
		}

		double Mx = (stdev.Sx);
		double My = (stdev.Sy);

		// Weighted
		double D = (stdev.Sx2 - Mx * Mx);
		double XY = (stdev.Sxy - Mx * My);
		// D is the weighted variance of x; a non-positive value, as with a single rank, returns 0
		// rather than dividing.
		if (D <= 0.0)
			return RV;

		switch (pPar)
		{
		case 'A':
			// Y intercept
			{
				double B = XY / D;
				RV = (My - B * Mx);
				break;
			}

		case 'B':
			// Slope
			{
				RV = XY / D;
				break;
			}

		case 'R':
			// Correlation coefficient
			{
				// The product of the x and y variances; a constant y returns 0 instead of dividing
				// by zero.
				D = D * (stdev.Sy2 - My * My);
				if (D <= 0.0)
					return RV;

				RV = XY / Math.sqrt(D);
				break;
			}

		case 'E':
			// Sum of squares
			{
				RV = (My * My) + (XY * XY) / D;
				break;
			}

		default:
			break;
		}

		return RV;
	}

	/**
	 * Adds the four parameters read by doWork: the report switch (default on), the seed (default
	 * -1), and the confidence and monotonicity levels, both limited to 0..1 with defaults 0.95 and
	 * 0.99.
	 */
	@Override
	public List<ParameterType> getParameterTypes()
	{
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeBoolean(PARAMETER_DETAILED_REPORT, "Indicates if a detailed statistic report should be provided.", true));
		types.add(new ParameterTypeInt(PARAMETER_SEED, "Random seed (use -1 to choose randomly).", -1, Integer.MAX_VALUE, -1));
		types.add(new ParameterTypeDouble(PARAMETER_CONFIDENCE_LEVEL, "Confidence level.", 0.0, 1.0, 0.95));
		types.add(new ParameterTypeDouble(PARAMETER_MONOTONICITY_LEVEL, "Cutoff for rate of discovery to detect monotonicity.", 0.0, 1.0, 0.99));
		return types;
	}
}
