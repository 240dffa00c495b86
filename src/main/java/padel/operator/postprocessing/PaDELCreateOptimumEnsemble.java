/*
 * Builds a voting ensemble from a chosen subset of base models. doWork first sets out the base
 * predictions as regular columns named base_prediction0, base_prediction1 and so on, with column i
 * always standing for element i of the model list. It does this by merging the models' stored
 * prediction sets by ID, or by applying every model to a supplied testing set. One of three
 * selectors, picked by the method parameter, then chooses the models, and the result is delivered
 * as a PaDELVoteModel. Feature selection needs the inner subprocess; the KS method reads the
 * models' prediction sets directly.
 */
package padel.operator.postprocessing;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.AttributeWeights;
import com.rapidminer.example.Attributes;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.table.AttributeFactory;
import com.rapidminer.example.table.DataRow;
import com.rapidminer.example.table.DoubleArrayDataRow;
import com.rapidminer.example.table.MemoryExampleTable;
import com.rapidminer.example.table.NominalMapping;
import com.rapidminer.operator.IOObjectCollection;
import com.rapidminer.operator.OperatorChain;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.learner.PredictionModel;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;
import com.rapidminer.operator.ports.metadata.AttributeMetaData;
import com.rapidminer.operator.ports.metadata.CollectionMetaData;
import com.rapidminer.operator.ports.metadata.ExampleSetMetaData;
import com.rapidminer.operator.ports.metadata.ExampleSetPassThroughRule;
import com.rapidminer.operator.ports.metadata.GenerateNewMDRule;
import com.rapidminer.operator.ports.metadata.MetaData;
import com.rapidminer.operator.ports.metadata.PredictionModelMetaData;
import com.rapidminer.operator.ports.metadata.SetRelation;
import com.rapidminer.operator.ports.metadata.SubprocessTransformRule;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeCategory;
import com.rapidminer.parameter.ParameterTypeInt;
import com.rapidminer.parameter.UndefinedParameterError;
import com.rapidminer.parameter.conditions.EqualTypeCondition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import padel.operator.learner.meta.PaDELModel;
import padel.operator.learner.meta.PaDELVoteModel;

public class PaDELCreateOptimumEnsemble extends OperatorChain {
	public static final String PARAMETER_ENSEMBLE_SIZE = "ensemble_size";
	public static final String PARAMETER_METHOD = "method";
	/**
	 * Labels of the method category. The chosen position 0, 1 or 2 is the integer doWork reads to
	 * pick feature selection, thinning or the KS search, and the dependency conditions in
	 * getParameterTypes refer to positions 1 and 2.
	 */
	public static final String[] methodStrings = { "Feature selection", "Thinning", "KS" };
	public static final String PARAMETER_MAX_ENSEMBLE_SIZE = "max_ensemble_size";
	/**
	 * Parameter key for how many consecutive non-improving additions the KS search tolerates; the
	 * countdown is in CreateEnsembleModelByKSEnsemble.
	 */
	public static final String PARAMETER_ALLOWED_CONSECUTIVE_FAILS = "speculative_rounds";

	/**
	 * The ports for the modelsInput and outputs.
	 */
	private final InputPort modelsInput = getInputPorts().createPort("models", IOObjectCollection.class); //$NON-NLS-1$
	/**
	 * Read with getDataOrNull, so when no testing set arrives doWork builds its table from the
	 * models' own prediction sets instead.
	 */
	private final InputPort exampleSetInput = getInputPorts().createPort("testing set", ExampleSet.class); //$NON-NLS-1$
	private final OutputPort modelOutput = getOutputPorts().createPort("model"); //$NON-NLS-1$
	
	/**
	 * These inner ports are used only by feature selection: the stacking set goes out to the
	 * subprocess and attribute weights come back, keyed by base_prediction column names.
	 */
	private final OutputPort innerExampleSource = getSubprocess(0).getInnerSources().createPort("training set"); //$NON-NLS-1$
	private final InputPort innerWeightsSink = getSubprocess(0).getInnerSinks().createPort("weights", AttributeWeights.class); //$NON-NLS-1$

	public PaDELCreateOptimumEnsemble(OperatorDescription description) {
		super(description, "Optimize Classifier Ensemble");
		// The output is described as a prediction model with empty example set metadata, and
		// collection metadata is replaced by that same generic description.
		getTransformer().addRule(new GenerateNewMDRule(modelOutput, new PredictionModelMetaData(PredictionModel.class, new ExampleSetMetaData())) {
			@Override
			public MetaData modifyMetaData(MetaData unmodifiedMetaData) {
				if (unmodifiedMetaData instanceof CollectionMetaData) {
					return new PredictionModelMetaData(PredictionModel.class, new ExampleSetMetaData());
				}
				return super.modifyMetaData(unmodifiedMetaData);
			}
		});

		// Tells the inner subprocess what the testing set turns into: its special attributes plus
		// prediction columns shaped like the label.
		getTransformer().addRule(new ExampleSetPassThroughRule(exampleSetInput, innerExampleSource, SetRelation.EQUAL) {

			@Override
			public ExampleSetMetaData modifyExampleSet(ExampleSetMetaData metaData) throws UndefinedParameterError {

				// keep only the special attributes
				metaData.clearRegular();

				// adding a base prediction attribute shaped like the label
				AttributeMetaData basePrediction = metaData.getLabelMetaData().copy();
				// A single column named base_prediction0 stands for all predictions; the empty
				// role makes it a regular attribute, the kind feature selection weighs.
				basePrediction.setName("base_prediction0");
				basePrediction.setRole("");
				metaData.addAttribute(basePrediction);

				// At run time there is one prediction column per model, so the set is marked as
				// possibly holding more attributes than described.
				metaData.attributesAreSuperset();
				return metaData;
			}
		});

		// Propagates metadata through the inner subprocess so its weights sink is checked against
		// the described training set.
		getTransformer().addRule(new SubprocessTransformRule(getSubprocess(0)));
	}

	@Override
	public void doWork() throws OperatorException {
		@SuppressWarnings("unchecked")
		IOObjectCollection<PaDELModel> models = modelsInput.getData();
		// With no testing set at least one model is required, because the first model's prediction
		// set supplies the ID and label attributes.
		List<PaDELModel> modelsList = models.getObjects();

		ExampleSet exampleSet = exampleSetInput.getDataOrNull();
		PredictionModel ensembleModel = null;

		// Merge branch: one row per distinct ID across all prediction sets. Column 0 holds the ID,
		// column 1 the label and column 2+m the prediction of model m, which stays NaN where model
		// m has no example with that ID.
		if (exampleSet == null) {
			final List<Attribute> attributes = new ArrayList<Attribute>();
			final Attribute id = modelsList.get(0).getPredictionSet().getAttributes().getId();
			// Fresh attributes give the new table its own mappings; the nominal ID mapping starts
			// empty and grows as rows are added.
			final Attribute newID = AttributeFactory.createAttribute(id.getName(), id.getValueType());
			attributes.add(newID);
			final Attribute label = modelsList.get(0).getPredictionSet().getAttributes().getLabel();
			final Attribute newLabel = AttributeFactory.createAttribute(label.getName(), label.getValueType());
			attributes.add(newLabel);
			for (int m = 0, endm = modelsList.size(); m < endm; m++) {
				Attribute newPredictionLabel = AttributeFactory.createAttribute(modelsList
						.get(m).getPredictionSet().getAttributes().getPredictedLabel());
				newPredictionLabel.setName("base_prediction" + m);
				// One mapping for label and predictions, so their indices compare as classes.
				newPredictionLabel.setMapping(newLabel.getMapping());
				attributes.add(newPredictionLabel);
			}
			final MemoryExampleTable exampleTable = new MemoryExampleTable(attributes);

			for (int m = 0, endm = modelsList.size(); m < endm; m++) {
				ExampleSet predictedSet = modelsList.get(m).getPredictionSet();
				Attribute baseID = predictedSet.getAttributes().getId();
				Attribute baseLabel = predictedSet.getAttributes().getLabel();
				Attribute basePrediction = predictedSet.getAttributes().getPredictedLabel();
				for (Example predExample : predictedSet) {
					// The ID as stored in the new table: its index in the new mapping for a
					// nominal ID, otherwise the numeric ID.
					double index = 0;
					if (newID.isNominal()) {
						index = newID.getMapping().getIndex(predExample.getNominalValue(baseID));
					} else {
						index = predExample.getId();
					}
					boolean isPresent = false;
					// Linear scan for a row with this ID. The first model's examples create rows,
					// and later models fill cells of matching rows or append rows for IDs not seen
					// yet.
					for (int i = 0, endi = exampleTable.size(); i < endi; i++) {
						DataRow row = exampleTable.getDataRow(i);
						if (row.get(newID) == index) {
							isPresent = true;
							// A missing prediction stays NaN; otherwise the class name goes
							// through the shared label mapping, which adds it if new.
							if (Double.isNaN(predExample.getValue(basePrediction)))
								row.set(attributes.get(2 + m), Double.NaN);
							else
								row.set(attributes.get(2 + m), attributes.get(2 + m).getMapping()
										.mapString(predExample.getNominalValue(basePrediction)));
							break;
						}
					}
					if (!isPresent) {
						// New row: the label comes from this example, and every prediction cell
						// except model m's starts as NaN.
						double[] data = new double[exampleTable.getNumberOfAttributes()];
						if (newID.isNominal()) {
							data[0] = newID.getMapping().mapString(predExample.getNominalValue(baseID));
						} else {
							data[0] = predExample.getId();
						}
						if (newLabel.isNominal()) {
							data[1] = newLabel.getMapping().mapString(predExample.getNominalValue(baseLabel));
						} else {
							data[1] = predExample.getLabel();
						}
						for (int d = 2, endd = exampleTable.getNumberOfAttributes(); d < endd; d++) {
							data[d] = Double.NaN;
						}
						if (Double.isNaN(predExample.getValue(basePrediction)))
							data[2 + m] = Double.NaN;
						else
							data[2 + m] = attributes.get(2 + m).getMapping()
									.mapString(predExample.getNominalValue(basePrediction));
						exampleTable.addDataRow(new DoubleArrayDataRow(data));
					}
				}
			}
			// Label and ID take special roles, leaving only the prediction columns regular.
			exampleSet = exampleTable.createExampleSet(newLabel, null, newID);

			// Values 0, 1 and 2 follow the order of methodStrings.
			int method = getParameterAsInt(PARAMETER_METHOD);
			if (method == 0) {
				// build model
				ensembleModel = CreateEnsembleModelByFeatureSelection(exampleSet, modelsList);
			} else if (method == 1) {
				ensembleModel = CreateEnsembleModelByThinning(exampleSet, modelsList);
			} else if (method == 2) {
				ensembleModel = CreateEnsembleModelByKSEnsemble(exampleSet, modelsList);
			}
		} else {

			// Apply branch: any earlier prediction and its confidences are removed first, so the
			// predicted label read after each apply belongs to that model.
			PredictionModel.removePredictedLabel(exampleSet, true, true);
			// The clone is a second view on the same example table. Clearing its regulars leaves
			// only special attributes, and each prediction column that apply adds to the table is
			// then attached to it as a regular.
			ExampleSet stackingExampleSet = (ExampleSet) exampleSet.clone();
			stackingExampleSet.getAttributes().clearRegular();
			// adding the base level prediction to stacking example set
			List<Attribute> tempPredictions = new LinkedList<Attribute>();
			int i = 0;
			for (PaDELModel model : modelsList) {
				exampleSet = model.apply(exampleSet);
				Attribute basePrediction = exampleSet.getAttributes().getPredictedLabel();
				basePrediction.setName("base_prediction" + i);
				// Drops the predicted-label role and the confidence columns but keeps this column
				// in the table under its new name, so the next apply creates its own predicted
				// label.
				PredictionModel.removePredictedLabel(exampleSet, false, true);
				stackingExampleSet.getAttributes().addRegular(basePrediction);
				tempPredictions.add(basePrediction);
				i++;
			}

			int method = getParameterAsInt(PARAMETER_METHOD);
			if (method == 0) {
				// build model
				ensembleModel = CreateEnsembleModelByFeatureSelection(stackingExampleSet, modelsList);
			} else if (method == 1) {
				ensembleModel = CreateEnsembleModelByThinning(stackingExampleSet, modelsList);
			} else if (method == 2) {
				ensembleModel = CreateEnsembleModelByKSEnsemble(stackingExampleSet, modelsList);
			}

			// removing all added predictions from stacking example set
			for (Attribute tempPrediction : tempPredictions) {
				// After the model is built, each temporary column is detached from the view and
				// deleted from the shared table.
				stackingExampleSet.getAttributes().remove(tempPrediction);
				stackingExampleSet.getExampleTable().removeAttribute(tempPrediction);
			}
		}

		modelOutput.deliver(ensembleModel);
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		final List<ParameterType> types = super.getParameterTypes();

		// Feature selection (0) is the default. ensemble_size applies only to thinning (1) and has
		// no default, while max_ensemble_size and speculative_rounds apply only to the KS method
		// (2).
		ParameterType type = new ParameterTypeCategory(PARAMETER_METHOD,
				"Method to create optimum ensemble model.", methodStrings, 0);
		type.setExpert(false);
		types.add(type);

		type = new ParameterTypeInt(PARAMETER_ENSEMBLE_SIZE, "Desired ensemble size.", 1, Integer.MAX_VALUE);
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_METHOD, methodStrings, true, 1));
		type.setExpert(false);
		types.add(type);

		type = new ParameterTypeInt(PARAMETER_MAX_ENSEMBLE_SIZE, "Defines the maximum number of base models included in the ensemble.",
				1, Integer.MAX_VALUE, 10);
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_METHOD, methodStrings, true, 2));
		type.setExpert(false);
		types.add(type);

		// With 0 the KS countdown starts below 1, is decremented on each failure and never equals
		// 1, so failures alone never end that search.
		type = new ParameterTypeInt(PARAMETER_ALLOWED_CONSECUTIVE_FAILS, "Defines the number of times, the stopping criterion " +
				"might be consecutivly ignored before the selection is actually stopped. The value should be smaller than the MAX ENSEMBLE SIZE. " +
				"Any number higher than 1 might help not to stack in the local optima.", 0, Integer.MAX_VALUE, 5);
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_METHOD, methodStrings, true, 2));
		type.setExpert(false);
		types.add(type);

		return types;
	}

	/**
	 * Hands the stacking set to the inner subprocess and maps the returned weights back to models.
	 * Each name with weight above zero has its base_prediction prefix stripped and the rest parsed
	 * as a position in modelsList, so base_prediction3 with weight 0.5 keeps model 3. Models
	 * follow the order of the weight names, and when no weight is positive the vote model is
	 * empty.
	 */
	PredictionModel CreateEnsembleModelByFeatureSelection(ExampleSet exampleSet, List<PaDELModel> modelsList)
			throws OperatorException {
		innerExampleSource.deliver(exampleSet);
		getSubprocess(0).execute();
		AttributeWeights weights = innerWeightsSink.getData();
		Set<String> selectedModelsName = weights.getAttributeNames();
		ArrayList<PredictionModel> newModelsList = new ArrayList<PredictionModel>();
		for (String model : selectedModelsName) {
			if (weights.getWeight(model) > 0) {
				int index = Integer.parseInt(model.replaceFirst("base_prediction", ""));
				newModelsList.add(modelsList.get(index));
			}
		}
		return new PaDELVoteModel(newModelsList, 1);
	}

	/**
	 * Removes one model per round until at most ensemble_size regular columns remain; if
	 * ensemble_size is already at least the column count, all models are kept. Column and list
	 * entry are removed at the same position, which keeps column i tied to model i. The removals
	 * change the given example set's regular attributes.
	 */
	PredictionModel CreateEnsembleModelByThinning(ExampleSet exampleSet, List<PaDELModel> modelsList)
			throws OperatorException {
		ArrayList<PredictionModel> newModelsList = new ArrayList<PredictionModel>(modelsList);
		Attributes attributes = exampleSet.getAttributes();
		Attribute label = exampleSet.getAttributes().getLabel();
		int ensembleSize = getParameterAsInt(PARAMETER_ENSEMBLE_SIZE);

		while (attributes.size() > ensembleSize)
		{
			// Uncertain examples are those where the share of columns disagreeing with the label
			// is strictly between 0.1 and 0.9. With 10 columns, 3 wrong gives 0.3 and counts,
			// while 1 wrong gives exactly 0.1 and is left out.
			List<Example> uncertain = new ArrayList<Example>();
			for (Example example : exampleSet)
			{
				int errors = 0;
				for (Attribute attribute : attributes)
				{
					// Classes are compared by value, as the mappings may order them differently.
					if (!example.getNominalValue(label).equals(example.getNominalValue(attribute))) errors++;
				}
				double errorProportion = (double) errors / attributes.size();
				if (errorProportion > 0.1 && errorProportion < 0.9) uncertain.add(example);
			}

			// The column with the fewest correct predictions on uncertain examples is dropped, the
			// first one on ties; if no example is uncertain, every count is 0 and the first column
			// goes.
			int lowestAccuracy = Integer.MAX_VALUE;
			int worstModel = 0;
			int curModel = 0;
			Attribute toRemove = null;
			for (Attribute attribute : attributes)
			{
				int correct = 0;
				for (Example example : uncertain)
				{
					if (example.getNominalValue(label).equals(example.getNominalValue(attribute))) correct++;
				}

				if (lowestAccuracy > correct)
				{
					lowestAccuracy = correct;
					worstModel = curModel;
					toRemove = attribute;
				}
				curModel++;
			}

			// worstModel counts positions in attribute iteration order, which matches
			// newModelsList because both shrink in step.
			newModelsList.remove(worstModel);
			attributes.remove(toRemove);
		}

		return new PaDELVoteModel(newModelsList, 1);
	}

	/**
	 * Reads the models' stored prediction sets, not the given example set. Predictions become
	 * per-example error flags, and two models disagree when exactly one of them is right. The
	 * search starts from the most disagreeing pair and keeps adding the unselected model whose
	 * smallest disagreement with the chosen ones is largest. After each addition the majority vote
	 * of the flags is scored, and models added since the last improvement are dropped at the end.
	 */
	PredictionModel CreateEnsembleModelByKSEnsemble(ExampleSet exampleSet, List<PaDELModel> modelsList)
			throws OperatorException {

		ArrayList<PredictionModel> newModelsList = new ArrayList<PredictionModel>();
		ArrayList<ExampleSet> predictionSetList = new ArrayList<ExampleSet>();
		for (PaDELModel padelModel : modelsList) {
			ExampleSet predictionSet = padelModel.getPredictionSet();
			predictionSetList.add(predictionSet);
		}

		int numberOfExamples = predictionSetList.get(0).size();
		int numberOfModels = predictionSetList.size(); // number of models
		// Columns 0 to numberOfModels-1 hold model predictions and the last column holds the
		// label.
		double[][] PredictionMatrix = new double[numberOfExamples][numberOfModels + 1]; //predictionMatrix to store the values temporarly
		int y = 0;

		// Rows are filled by position, not by ID, so every prediction set must list the same
		// examples in the same order as the first; a longer set throws
		// ArrayIndexOutOfBoundsException.
		// Classes are stored as indices of the first set's label mapping, so sets whose mappings
		// order the classes differently compare by class.
		NominalMapping classes = predictionSetList.get(0).getAttributes().getLabel().getMapping();
		for (ExampleSet predictionSet : predictionSetList) 
		{
			Attribute basePrediction = predictionSet.getAttributes().getPredictedLabel(); // store theHeader of that column in temp
			Attribute baselabel = predictionSet.getAttributes().getLabel();

			int x = 0;
			for (Example example : predictionSet) 
			{
				PredictionMatrix[x][y] = Double.isNaN(example.getValue(basePrediction)) ? Double.NaN : classes.getIndex(example.getNominalValue(basePrediction));
				PredictionMatrix[x][numberOfModels] = classes.getIndex(example.getNominalValue(baselabel));
				x++;
			}
			y++;
		}

		int maxEnsembleSize = getParameterAsInt(PARAMETER_MAX_ENSEMBLE_SIZE);
		int maxNumberOfFails = getParameterAsInt(PARAMETER_ALLOWED_CONSECUTIVE_FAILS);
		// Turns each prediction into an error flag: 1 when it differs from the label, 0 when it
		// matches. A NaN prediction compares unequal and becomes 1, and the label column keeps its
		// class index.
		for (int a = 0; a < numberOfExamples; a++) 
		{
			for (int b = 0; b < numberOfModels; b++) 
			{
				PredictionMatrix[a][b] = PredictionMatrix[a][b] != PredictionMatrix[a][numberOfModels] ? 1 : 0;  
			}
		}

		// Accuracy of all models
		double[] accuracy = new double[numberOfModels];
		for (int i = 0; i < numberOfModels; i++) 
		{
			int count = 0;
			for (int j = 0; j < numberOfExamples; j++) 
			{
				if (PredictionMatrix[j][i] == 0) 
				{
					count++;
				}
			}
			// Share of flags equal to 0, so 8 correct out of 10 examples gives 0.8; it is used
			// only to break ties in maxmin.
			accuracy[i] = (double)count / numberOfExamples;   

		}

		//disagreement matrix
		int[][] dis = new int[numberOfModels][numberOfModels];
		// Total disagreement for every A model with respect to others
		int[] totaldis = new int[numberOfModels]; 
		// List of all the models
		ArrayList<Integer> allModelsList = new ArrayList<Integer>();
		for (int i = 0; i < numberOfModels; ++i) {
			allModelsList.add(i);
		}

		// To calculate disagreement matrix and totaldis for each models
		for (int m = 0; m < numberOfModels; m++) 
		{
			for (int n = 0; n < numberOfModels; n++) 
			{
				int mismatch_count = 0;
				for (int c = 0; c < numberOfExamples; c++) 
				{
					// Only the flags are compared, so two models that are both wrong with
					// different classes count as agreeing. The matrix comes out symmetric with a
					// zero diagonal.
					if (PredictionMatrix[c][m] != PredictionMatrix[c][n]) 
					{
						mismatch_count++;
					}
				}
				dis[m][n] = mismatch_count;
				totaldis[m] += dis[m][n];
			}
		}

		// Dynamic prediction matrix to store the predictions of all models for an example
		ArrayList<Double>[] DynamicPredictionMatrix = new ArrayList[numberOfExamples] ;
		for (int k = 0; k < numberOfExamples; k++) {
			DynamicPredictionMatrix[k] = new ArrayList<Double>();
		}
		// To select the models
		boolean earlyAbort = false;
		ArrayList<Integer> speculativeList = new ArrayList<Integer>(maxNumberOfFails);
		ArrayList<Integer> modelIndexes = new ArrayList<Integer>();
		// Decremented on each addition that does not raise vote accuracy and reset on every
		// improvement; an addition that finds it at 1 ends the search. With the default 5, the
		// fifth consecutive failure stops it, and all five of those models end up in
		// speculativeList.
		int numberOfFails = maxNumberOfFails;
		// Starts at 0 and the pair alone is never scored, so the first added model counts as an
		// improvement unless its vote accuracy is 0.
		double lastAccuracy = 0;
		ArrayList<Integer> firstTwoModelIndexes = max1(dis, numberOfModels);
		double modeArray[] = new double[numberOfExamples];
		modelIndexes.addAll(firstTwoModelIndexes);

		for (int m = 0; m < numberOfExamples; m++) 
		{
			for (Iterator<Integer> itr = modelIndexes.iterator(); itr.hasNext();) 
			{
				// To store the predictions of the current models in dynamic predictionMatrix
				DynamicPredictionMatrix[m].add(PredictionMatrix[m][itr.next()]);

			}
		}

		// The search starts from the most disagreeing pair; with max_ensemble_size 2 or less the
		// loop never runs and that pair is returned.
		// It also stops once every model is chosen, since maxmin would then return model 0 again.
		while(modelIndexes.size() < maxEnsembleSize && modelIndexes.size() < numberOfModels && !earlyAbort) 
		{ 

			// maxmin also removes the chosen models from allModelsList, so that list shrinks over
			// the rounds.
			int modelIndex = maxmin(dis, allModelsList, modelIndexes, accuracy); 

			modelIndexes.add(modelIndex);

			// Dynamically adding all the predictions
			for (int m = 0; m < numberOfExamples; m++) 
			{
				DynamicPredictionMatrix[m].add(PredictionMatrix[m][modelIndex]); 
				// The mode is 0 when most chosen models are right. On ties the earliest chosen
				// model's flag wins, so [1, 0, 0, 1] gives 1.
				modeArray[m] = computeMode(DynamicPredictionMatrix[m]); 
			}

			// Calculating the accuracy for computed mode values
			double currentAccuracy = computeAccuracy(modeArray); 

			// modelIndexes already holds at least three entries here, so only the accuracy
			// comparison decides, and equal accuracy counts as a failure.
			if (modelIndexes.size() == 0 || lastAccuracy < currentAccuracy) 
			{ 
				earlyAbort = false;
			} 
			else
			{
				earlyAbort = true;
			}

			if (!earlyAbort) 
			{ 
				numberOfFails = maxNumberOfFails;
				speculativeList.clear();
				lastAccuracy = currentAccuracy;
			} 
			else if (numberOfFails != 1) 
			{ 
				numberOfFails--;
				speculativeList.add(modelIndex);
				earlyAbort = false;
				if (currentAccuracy > lastAccuracy)  
				{
					lastAccuracy = currentAccuracy;
				}
			} 
			else 
			{
				// If number of fails are equal to 1.
				speculativeList.add(modelIndex);
				break;
			}
		}


		// Models taken on speculation that led to no improvement are dropped, whether the loop
		// ended by the countdown or by a size limit. Passing an Integer makes remove work by
		// value, not by position.
		for (Integer removeIndex : speculativeList)	
		{
			modelIndexes.remove(removeIndex);
		}

		// Adding the models list
		for (Integer selectedModelIndex : modelIndexes) 
		{
			// Chosen models enter the vote in selection order, starting with the most disagreeing
			// pair.
			newModelsList.add(modelsList.get(selectedModelIndex));

		}


		return new PaDELVoteModel(newModelsList, 1);
	}

	// This method is used to compute the accuracy of the mode values of the model with respect to
	// the actual labels
	private static double computeAccuracy(double[] t) {
		// Counts entries equal to 0, meaning examples the majority got right, so [0, 1, 0, 0]
		// gives 0.75; an empty array gives NaN.
		double count = 0;
		for (int i = 0; i < t.length; i++) {
			if (t[i] == 0) {
				count++;
			}
		}
		return count / t.length;
	}


	// Returns the pair of models with the largest disagreement
	private static ArrayList<Integer> max1(int[][] t, int size) {

		ArrayList<Integer> firstTwoIndexes = new ArrayList<Integer>();
		// model2 starts at 1 only when there are at least two models, so with a single model the
		// pair is model 0 twice.
		int maxDisagreement = 0 , model1 = 0, model2 = size > 1 ? 1 : 0;
		for(int i = 0; i < size; i++)
		{
			for(int j = 0; j < size; j++)
			{
				// Strict > keeps the first maximum in row-major order, which has i < j because the
				// matrix is symmetric. If no pair disagrees, models 0 and 1 are returned (a single
				// model twice).
				if(t[i][j] > maxDisagreement)
				{
					maxDisagreement = t[i][j];
					model1 = i;
					model2 = j;
				}
			}   
		}  
		firstTwoIndexes.add(model1);
		firstTwoIndexes.add(model2);

		return firstTwoIndexes;
	}

	// Picks the unselected model whose smallest disagreement with the selected models is largest,
	// ties broken by accuracy
	private static int maxmin(int[][] disMatrix,ArrayList<Integer> allModels, ArrayList<Integer> selectedModels, double[] accuracy) 
	{
		int max = 0;
		int tempMaxMin = 0;
		// The largest entry of the whole matrix is the starting minimum for each candidate, and
		// any actual disagreement replaces it.
		int maxDisValue=maxValue(disMatrix, disMatrix.length, disMatrix.length);
		ArrayList<Integer> maxModelIndexes = new ArrayList<Integer>();
		// Removes the selected models from the caller's own list, so the candidates are whatever
		// remains of it.
		allModels.removeAll(selectedModels);
		int[] minDis = new int[allModels.size()];

		for (int i = 0; i < allModels.size(); i++) 
		{
			int tempMinDis = maxDisValue;
			for (int j = 0; j < selectedModels.size(); j++ ) 
			{
				tempMinDis = java.lang.Math.min(tempMinDis, disMatrix[allModels.get(i)][selectedModels.get(j)]);

			} 
			minDis[i] = tempMinDis;
			// With models 0 and 1 chosen, a candidate disagreeing 3 and 5 times has minimum 3 and
			// one with 4 and 2 has minimum 2, so the first leads. Since tempMaxMin starts at 0, a
			// candidate whose minimum is 0 never leads here.
			if (minDis[i] > tempMaxMin) 
			{
				tempMaxMin = minDis[i];
				max = allModels.get(i);
			}
		}

		// Every candidate sharing the best minimum competes on accuracy, and the first one with
		// the highest accuracy wins. If all of them have accuracy 0, max keeps its value from the
		// loop above, which is 0 when no candidate had a positive minimum.
		for (int j = 0; j < minDis.length; j++) 
		{
			if(minDis[j] == tempMaxMin) 
			{
				maxModelIndexes.add(allModels.get(j));
			}
		}

		double maxAccuracy = 0;
		Integer value = null;
		for (Iterator<Integer> itr = maxModelIndexes.iterator(); itr.hasNext();) 
		{
			value = itr.next();
			if (accuracy[value] > maxAccuracy) 
			{
				maxAccuracy = accuracy[value];
				max = value;
			}
		}

		return max;
	}

	/**
	 * Largest entry over the given rows and columns, or 0 when the matrix is empty or all zeros.
	 */
	private static int maxValue(int[][] t, int rowSize, int colSize) {
		int max = 0;
		for (int i = 0; i < rowSize; i++) 
		{
			for (int j = 0; j < colSize; j++) 
			{
				if (t[i][j] > max) 
				{
					max = t[i][j];
				}
			}
		}

		return max;
	}

	/**
	 * Counts each value with Double.equals and returns the first one reaching the highest count,
	 * so [1.0, 0.0] gives 1.0; an empty list gives -1.0.
	 */
	private static double computeMode(ArrayList<Double> nums) {
		double maxValue = -1.0;
		int maxCount = 0;
		for (int i = 0; i < nums.size(); ++i) {
			int count = 0;
			for (int j = 0; j < nums.size(); ++j) {
				if (nums.get(j).equals(nums.get(i)))
					++count;
			}
			if (count > maxCount) {
				maxCount = count;
				maxValue = nums.get(i);
			}
		}

		return maxValue;
	}


}
