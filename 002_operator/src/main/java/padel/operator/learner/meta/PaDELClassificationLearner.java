package padel.operator.learner.meta;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.AttributeWeights;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.set.MappedExampleSet;
import com.rapidminer.example.set.SplittedExampleSet;
import com.rapidminer.example.table.AttributeFactory;
import com.rapidminer.example.table.DataRow;
import com.rapidminer.example.table.DataRowFactory;
import com.rapidminer.example.table.MemoryExampleTable;
import com.rapidminer.operator.Model;
import com.rapidminer.operator.OperatorCapability;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.UserError;
import com.rapidminer.operator.ValueString;
import com.rapidminer.operator.learner.PredictionModel;
import com.rapidminer.operator.learner.meta.AbstractMetaLearner;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.metadata.MetaData;
import com.rapidminer.operator.ports.metadata.SimplePrecondition;
import com.rapidminer.operator.preprocessing.PreprocessingModel;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeBoolean;
import com.rapidminer.parameter.ParameterTypeCategory;
import com.rapidminer.parameter.ParameterTypeDouble;
import com.rapidminer.parameter.ParameterTypeInt;
import com.rapidminer.parameter.ParameterTypeList;
import com.rapidminer.parameter.ParameterTypeString;
import com.rapidminer.parameter.conditions.BooleanParameterCondition;
import com.rapidminer.parameter.conditions.EqualTypeCondition;
import com.rapidminer.parameter.conditions.NonEqualTypeCondition;
import com.rapidminer.tools.Ontology;
import com.rapidminer.tools.RandomGenerator;
import com.rapidminer.tools.Tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class PaDELClassificationLearner extends AbstractMetaLearner {

	private final InputPort testingSetInput = (InputPort) getInputPorts().createPort("testing set");
	private final InputPort preprocessingInput = (InputPort) getInputPorts().createPort("preprocessing models");
	
	private String[] classNames_;

	private StringBuffer attributes_;
	private StringBuffer modelThresholds_;
	private StringBuffer modelPrecisions_;
	private StringBuffer modelRejections_;
	private StringBuffer modelRejectionAccuracy_;
	private String[] ids_;

	public static final String PARAMETER_AUTO_THRESHOLDS = "determine_thresholds_automatically";
	public static final String PARAMETER_THRESHOLDS_DP = "maximum thresholds decimal places";
	public static final String PARAMETER_DEFAULT_THRESHOLDS = "default_thresholds";
	public static final String PARAMETER_USER_THRESHOLDS = "user_defined_thresholds";

	public static final String PARAMETER_VALIDATION = "validation_method";

	public static final String validationStrings[] = {"Training set", "Testing set", "Cross-validation","Split-validation","Bootstrapping"};
	public static final String PARAMETER_NUMBER_OF_VALIDATIONS1 = "number_of_validations";
	public static final String PARAMETER_LEAVE_ONE_OUT = "leave_one_out";
	public static final String PARAMETER_SAMPLING_TYPE1 = "sampling_type";

	public static final String PARAMETER_SPLIT = "split";
	public static final String SPLIT_MODES[] = {"absolute", "relative"};
	public static final int SPLIT_ABSOLUTE = 0;
	public static final int SPLIT_RELATIVE = 1;

	public static final String PARAMETER_SPLIT_RATIO = "split_ratio";
	public static final String PARAMETER_TRAINING_SET_SIZE = "training_set_size";
	public static final String PARAMETER_TEST_SET_SIZE = "test_set_size";
	public static final String PARAMETER_SAMPLING_TYPE2 = "sampling_type_";
	public static final String PARAMETER_NUMBER_OF_VALIDATIONS2 = "number_of_validations_";
	public static final String PARAMETER_SAMPLE_RATIO = "sample_ratio";
	public static final String PARAMETER_USE_WEIGHTS = "use_weights";

	public PaDELClassificationLearner(OperatorDescription description) {
		super(description);

		testingSetInput.addPrecondition(new SimplePrecondition(testingSetInput,new MetaData(ExampleSet.class), false));
		preprocessingInput.addPrecondition(new SimplePrecondition(preprocessingInput,new MetaData(PreprocessingModel.class), false));

		// Before the first learn these values are empty strings, since the buffers are still null.
		addValue(new ValueString("attributes", "Attributes used in model.",false) {
			public String getStringValue() {
				if (attributes_ != null) {
					return attributes_.toString();
				} else {
					return "";
				}
			}
		});

		addValue(new ValueString("thresholds", "Model thresholds.",false) {
			public String getStringValue() {
				if (modelThresholds_ != null) {
					return modelThresholds_.toString();
				} else {
					return "";
				}
			}
		});

		addValue(new ValueString("precisions", "Model precisions.",false) {
			public String getStringValue() {
				if (modelPrecisions_ != null) {
					return modelPrecisions_.toString();
				} else {
					return "";
				}
			}
		});

		addValue(new ValueString("rejections", "Model rejection rates.",false) {
			public String getStringValue() {
				if (modelRejections_ != null) {
					return modelRejections_.toString();
				} else {
					return "";
				}
			}
		});

		addValue(new ValueString("rejectedAccuracy", "Model accuracy for rejected examples.",false) {
			public String getStringValue() {
				if (modelRejectionAccuracy_ != null) {
					return modelRejectionAccuracy_.toString();
				} else {
					return "";
				}
			}
		});
	}

	public Model learn(ExampleSet exampleSet) throws OperatorException {
		AttributeWeights attributeWeights = new AttributeWeights(exampleSet);

		boolean first = true;
		attributes_ = new StringBuffer();
		for(String name : attributeWeights.getAttributeNames()) {
			if(first) 
				first = false;
			else
				attributes_.append("|");
			attributes_.append(name);
		}

		//Get class names
		Attribute label = exampleSet.getAttributes().getLabel();
		// The position of each label value here defines the class index used in every array below:
		// dataset column 1+i, thresholds[i], precisions[i] and rejections[i].
		List<String> names = label.getMapping().getValues();
		classNames_ = new String[names.size()];
		classNames_ = names.toArray(classNames_);

		//Learn the inner model on the full example set
		Model model = applyInnerLearner(exampleSet);

		//Build the validation dataset
		double dataset[][] = null;

		// These codes follow the order of validationStrings: 0 training set, 1 testing set, 2
		// cross-validation, 3 split-validation, 4 bootstrapping.
		int validationMethod = getParameterAsInt(PARAMETER_VALIDATION);

		if(validationMethod == 0) {
			//Predict on the training set
			dataset = CreateDatasetFromExampleSet(model, exampleSet);
		} else if (validationMethod == 1) {
			//Predict on the testing set
			ExampleSet testingSet = (ExampleSet)testingSetInput.getDataOrNull();
			if(testingSet == null)
				throw new OperatorException("PaDELClassificationLearner: No testing set provided.");
			dataset = CreateDatasetFromExampleSet(model, testingSet);
		} else if (validationMethod == 2) {
			//Cross-validate
			dataset = CreateDatasetFromCrossValidation(exampleSet);
		} else if (validationMethod == 3) {
			//Split-validate
			dataset = CreateDatasetFromSplitValidation(exampleSet);
		} else if (validationMethod == 4) {
			//Bootstrap
			dataset = CreateDatasetFromBootstrapping(exampleSet);
		}

		double thresholds[] = null;
		//Optimize/set thresholds
		if(getParameterAsBoolean(PARAMETER_AUTO_THRESHOLDS)) {
			thresholds = FindThresholds(dataset);
		} else {
			// Every class starts at the default threshold; user entries then override individual
			// classes.
			thresholds = new double[classNames_.length];
			double defaultT = getParameterAsDouble(PARAMETER_DEFAULT_THRESHOLDS);
			for(int i=0; i<classNames_.length; i++)
				thresholds[i] = defaultT;
			// Entries naming no known class are ignored, and a later entry for the same class
			// overrides an earlier one. Double.valueOf throws NumberFormatException for a
			// threshold that is not a number.
			List<String[]> specifiedThresholds = getParameterList(PARAMETER_USER_THRESHOLDS);
			Iterator<String[]> thresholdIterator = specifiedThresholds.iterator();
			while (thresholdIterator.hasNext()) {
				String classThreshold[] = thresholdIterator.next();
				String className = classThreshold[0];
				double threshold = Double.valueOf(classThreshold[1]);
				for(int i=0; i<classNames_.length; i++) {
					if(className.equals(classNames_[i])) {
						thresholds[i] = threshold;
						break;
					}
				}
			}
		}

		//Get precisions/rejections at thresholds
		double precisions[] = new double[classNames_.length];
		double rejections[] = new double[classNames_.length];
		double tPredictions[] = GetTheoreticalPredictions(dataset);

		double rejectAccuracy = CalculatePrecisionRejection(dataset,thresholds,tPredictions,precisions,rejections);

		first = true;
		modelThresholds_ = new StringBuffer();
		for(int i=0; i<thresholds.length; i++) {
			if(first)
				first = false;
			else
				modelThresholds_.append("|");
			modelThresholds_.append(classNames_[i] + "=" + thresholds[i]);
		}

		first = true;
		modelPrecisions_ = new StringBuffer();
		for(int i=0; i<precisions.length; i++) {
			if(first)
				first = false;
			else
				modelPrecisions_.append("|");
			modelPrecisions_.append(classNames_[i] + "=" + precisions[i]);
		}

		first = true;
		modelRejections_ = new StringBuffer();
		for(int i=0; i<rejections.length; i++) {
			if(first)
				first = false;
			else
				modelRejections_.append("|");
			modelRejections_.append(classNames_[i] + "=" + rejections[i]);
		}

		modelRejectionAccuracy_ = new StringBuffer();
		modelRejectionAccuracy_.append(rejectAccuracy);

		StringBuffer thresholdStatistics = GetThresholdStatistics(validationMethod,dataset,thresholds,precisions,rejections,rejectAccuracy);
		PreprocessingModel preprocessing = (PreprocessingModel)preprocessingInput.getDataOrNull();

		//Create model object
		PaDELClassificationModel PaDELModel = new PaDELClassificationModel(exampleSet,model,preprocessing,classNames_,thresholds,thresholdStatistics);

		//Set prediction set
		double predictions[] = GetPredictions(dataset,thresholds);
		List<Attribute> attributes = new ArrayList<Attribute>();
		Map<Attribute, String> specialAttributes = new LinkedHashMap<Attribute, String>();

		//Set id attribute
		Attribute id = exampleSet.getAttributes().getId();
		// The input must carry an id attribute. Its name and value type are copied, and nominal
		// ids also keep their mapping so the stored id strings can be mapped back.
		Attribute idAttribute = AttributeFactory.createAttribute(id.getName(), id.getValueType());
		if(id.isNominal())
			idAttribute.setMapping(id.getMapping());
		attributes.add(idAttribute);
		specialAttributes.put(idAttribute,idAttribute.getName());

		//Set label attribute
		Attribute labelAttribute = AttributeFactory.createAttribute(label, "label");
		labelAttribute.clearTransformations();
		attributes.add(labelAttribute);
		specialAttributes.put(labelAttribute,labelAttribute.getName());

		//Set prediction attribute
		Attribute predictedAttribute = AttributeFactory.createAttribute(label,"prediction");
		predictedAttribute.clearTransformations();
		attributes.add(predictedAttribute);
		specialAttributes.put(predictedAttribute,predictedAttribute.getName());	

		//Set confidence attributes
		for(int i=0; i<classNames_.length; i++) {
			Attribute confidence = AttributeFactory.createAttribute("confidence("+classNames_[i]+")",Ontology.REAL);
			attributes.add(confidence);
			specialAttributes.put(confidence,confidence.getName());
		}

		//Create example table
		MemoryExampleTable table = new MemoryExampleTable(attributes);
		DataRowFactory factory = new DataRowFactory(DataRowFactory.TYPE_DOUBLE_ARRAY, '.');

		int i=0;

		// Row i of dataset and ids_[i] are paired with the i-th example of exampleSet, so all
		// three must hold the same number of rows in matching positions.
		for(Example example : exampleSet) {
			DataRow row = factory.create(attributes.size());

			//Set id value
			double value = idAttribute.getMapping().mapString(ids_[i]);
			row.set(idAttribute,value);

			//Set label value
			value = dataset[i][0];
			value = labelAttribute.getMapping().mapString(classNames_[(int)value]);
			row.set(labelAttribute,value);

			//Set prediction value
			value = predictions[i];
			// A rejected example keeps -1 as its raw prediction value instead of a mapped class
			// string.
			if(value != -1)
				value = predictedAttribute.getMapping().mapString(classNames_[(int)value]);
			row.set(predictedAttribute,value);


			// Confidence attributes follow id, label and prediction in the attributes list, which
			// is why confidence j sits at index 3+j. Reordering the additions above would break
			// this.
			for(int j=0; j<classNames_.length; j++)
				row.set(attributes.get(3+j),dataset[i][1+j]);

			table.addDataRow(row);
			i++;
		}

		ExampleSet outputSet = table.createExampleSet(specialAttributes);
		PaDELModel.setPredictionSet(outputSet);

		return PaDELModel;
	}

	/**
	 * Every capability is reported as supported.
	 */
	public boolean supportsCapability(OperatorCapability capability) {
		return true;
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();

		//Threshold parameters
		ParameterType type = new ParameterTypeBoolean(
				PARAMETER_AUTO_THRESHOLDS,
				"Determine model thresholds automatically",
				true);
		type.setExpert(false);
		types.add(type);

		// 0 means confidences are used unrounded when collecting candidate thresholds.
		type = new ParameterTypeInt(
				PARAMETER_THRESHOLDS_DP,
				"Maximum number of decimal places for thresholds. Use 0 to represent no restrictions.",
				0, Integer.MAX_VALUE, 6);
		type.registerDependencyCondition(
				new BooleanParameterCondition( this,PARAMETER_AUTO_THRESHOLDS,false,true));
		type.setExpert(false);
		types.add(type);

		type = new ParameterTypeDouble(
				PARAMETER_DEFAULT_THRESHOLDS,
				"Default thresholds",
				-Double.MAX_VALUE, Double.MAX_VALUE, 0.5);
		type.registerDependencyCondition(
				new BooleanParameterCondition( this,PARAMETER_AUTO_THRESHOLDS,false,false));
		type.setExpert(false);
		types.add(type);

		type = new ParameterTypeList(
				PARAMETER_USER_THRESHOLDS,
				"User-defined thresholds.",
				new ParameterTypeString("class_name","Specifies the name of the class"),
				new ParameterTypeString("threshold","Threshold for the class."));
		type.registerDependencyCondition(
				new BooleanParameterCondition( this,PARAMETER_AUTO_THRESHOLDS,false,false));
		type.setExpert(false);
		types.add(type);

		//Validation parameters
		type = new ParameterTypeCategory(
				PARAMETER_VALIDATION,
				"Validation method for thresholds",
				validationStrings, 0);
		type.setExpert(false);
		types.add(type);

		type = new ParameterTypeBoolean(
				PARAMETER_LEAVE_ONE_OUT,
				"Set the number of validations to the number of examples. If set to true, number_of_validations is ignored",
				false);
		// The last argument is the index in validationStrings, so 2 shows this only for
		// cross-validation.
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION,validationStrings,true,2));
		type.setExpert(false);
		types.add(type);

		type = new ParameterTypeInt(
				PARAMETER_NUMBER_OF_VALIDATIONS1,
				"Number of subsets for the crossvalidation.",
				2, Integer.MAX_VALUE, 10);
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION,validationStrings,true,2));
		type.registerDependencyCondition(new BooleanParameterCondition(this,PARAMETER_LEAVE_ONE_OUT,true,false));
		type.setExpert(false);
		types.add(type);

		type = new ParameterTypeCategory(
				PARAMETER_SAMPLING_TYPE1,
				"Defines the sampling type of the cross validation (linear = consecutive subsets, shuffled = random subsets, stratified = random subsets with class distribution kept constant)",
				SplittedExampleSet.SAMPLING_NAMES,
				SplittedExampleSet.STRATIFIED_SAMPLING);
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION,validationStrings,true,2));
		type.registerDependencyCondition(new BooleanParameterCondition(this,PARAMETER_LEAVE_ONE_OUT,true,false));
		type.setExpert(false);
		types.add(type);

		type = new ParameterTypeCategory(
				PARAMETER_SPLIT,
				"Specifies how the example set should be splitted.",
				SPLIT_MODES,
				SPLIT_RELATIVE);
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION,validationStrings,true,3));
		type.setExpert(false);
		types.add(type);

		type = new ParameterTypeDouble(
				PARAMETER_SPLIT_RATIO,
				"Relative size of the training set",
				0.0d, 1.0d, 0.7d);
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION,validationStrings,true,3));
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_SPLIT,SPLIT_MODES,true,1));
		type.setExpert(false);
		types.add(type);

		type = new ParameterTypeInt(
				PARAMETER_TRAINING_SET_SIZE,
				"Absolute size required for the training set (-1: use rest for training)",
				-1, Integer.MAX_VALUE, 100);
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION,validationStrings,true,3));
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_SPLIT,SPLIT_MODES,true,0));
		type.setExpert(false);
		types.add(type);

		type = new ParameterTypeInt(
				PARAMETER_TEST_SET_SIZE,
				"Absolute size required for the test set (-1: use rest for testing)",
				-1, Integer.MAX_VALUE, -1);
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION,validationStrings,true,3));
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_SPLIT,SPLIT_MODES,true,0));
		type.setExpert(false);
		types.add(type);

		type = new ParameterTypeCategory(
				PARAMETER_SAMPLING_TYPE2,
				"Defines the sampling type of the cross validation (linear = consecutive subsets, shuffled = random subsets, stratified = random subsets with class distribution kept constant)",
				SplittedExampleSet.SAMPLING_NAMES,
				SplittedExampleSet.SHUFFLED_SAMPLING);
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION,validationStrings,true,3));
		type.setExpert(false);
		types.add(type);

		type = new ParameterTypeInt(
				PARAMETER_NUMBER_OF_VALIDATIONS2,
				"The number of validations that should be executed.",
				2, Integer.MAX_VALUE, 10);
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION,validationStrings,true,4));
		type.setExpert(false);
		types.add(type);

		type = new ParameterTypeDouble(
				PARAMETER_SAMPLE_RATIO,
				"This ratio of examples will be sampled (with replacement) in each iteration.",
				0.0d, Double.POSITIVE_INFINITY, 1.0d);
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION,validationStrings,true,4));
		type.setExpert(false);
		types.add(type);

		type = new ParameterTypeBoolean(
				PARAMETER_USE_WEIGHTS,
				"If checked, example weights will be used for bootstrapping if such weights are available.",
				true);
		type.registerDependencyCondition(new EqualTypeCondition(this, PARAMETER_VALIDATION,validationStrings,true,4));
		type.setExpert(false);
		types.add(type);

		// Random seed parameters are hidden for the training-set and testing-set methods, which
		// draw no samples.
		for (ParameterType addType : RandomGenerator.getRandomGeneratorParameters(this)) {
			addType.registerDependencyCondition(
					new NonEqualTypeCondition(this,PARAMETER_VALIDATION,validationStrings,true,0));
			addType.registerDependencyCondition(
					new NonEqualTypeCondition(this,PARAMETER_VALIDATION,validationStrings,true,1));
			types.add(addType);
		}	

		return types;
	}

	/**
	 * Steps curThresholdIndex like an odometer, with class 0 as the fastest digit. A digit at its
	 * last candidate wraps to 0 and carries into the next class. When every digit wraps, all
	 * combinations have been seen and it returns false. While it returns true, thresholds holds
	 * the new combination. With 2 and 3 candidates, 6 combinations are visited before it returns
	 * false.
	 */
	private boolean GetNextThreshold(double thresholds[],List<ArrayList<Double>> potentialThresholds,int curThresholdIndex[]) {
		boolean isCompleted = true;

		for (int i=0; i<curThresholdIndex.length; i++) {
			if(curThresholdIndex[i] != potentialThresholds.get(i).size() - 1) {
				curThresholdIndex[i]++;
				isCompleted = false;
				break;
			} else {
				curThresholdIndex[i] = 0;
			}
		}

		if(!isCompleted) {
			for (int i=0; i<thresholds.length; i++) {
				thresholds[i] = potentialThresholds.get(i).get(curThresholdIndex[i]);
			}
			return true;
		}

		return false;
	}

	/**
	 * Tries every combination of per-class candidate thresholds and keeps the one whose rejected
	 * examples have the lowest theoretical accuracy. Ties go to the higher summed precision, then
	 * to the higher summed rejection rate. The search cost is the product of the candidate counts
	 * per class.
	 */
	private double[] FindThresholds(double dataset[][]) throws OperatorException {
		double thresholds[] = new double[classNames_.length];
		double precisions[] = new double[classNames_.length];
		double rejectRates[] = new double[classNames_.length];
		int curThresholdIndex[] = new int[classNames_.length];

		//Determine valid thresholds for each class
		List<ArrayList<Double>> potentialThresholds = new ArrayList<ArrayList<Double>>();
		for(int i=0; i<classNames_.length; i++) {
			thresholds[i] = 0;
			curThresholdIndex[i] = 0;
		}

		// Starting the first class at -1 lets the first GetNextThreshold call step it to 0, so the
		// very first combination, index 0 for every class, is evaluated too. Without it that
		// combination is skipped.
		curThresholdIndex[0] = -1;

		//Get all potential thresholds
		int maxDP = getParameterAsInt(PARAMETER_THRESHOLDS_DP);

		for (int i=0; i<classNames_.length; i++) {
			TreeMap<Double,ArrayList<Double>> classThresholds = new TreeMap<Double,ArrayList<Double>>();

			for(int j=0; j<dataset.length; j++) {
				// With a limit on decimal places, confidences that round to the same value share a
				// key, which cuts the candidate count. For example, 0.12345 and 0.1234 both become
				// 0.123 at 3 places.
				double key = (maxDP == 0) ? dataset[j][1+i] : Round(dataset[j][1+i],maxDP);
				ArrayList<Double> classes = classThresholds.get(key);
				if(classes != null) {
					boolean isAdded = false;
					for(int c=0; c<classes.size(); c++) {
						if(classes.get(c) == dataset[j][0]) {
							isAdded = true;
							break;
						}
					}
					if(!isAdded)
						classes.add((double)dataset[j][0]);
				} else {
					classes = new ArrayList<Double>();
					classes.add((double)dataset[j][0]);
				}

				classThresholds.put(key, classes);
			}

			// A candidate for class i is a confidence at which a run of class-i examples begins,
			// in ascending confidence order. Keys holding only class i that directly follow
			// another class-i-only key add nothing, since moving the threshold inside such a run
			// cannot change which examples are rejected.
			TreeSet<Double> classPotentialThresholds = new TreeSet<Double>();
			Set<Double> keys = classThresholds.keySet();
			double prevClass = -1.0d;
			for(Double key : keys) {
				ArrayList<Double> classes = classThresholds.get(key);
				if(classes.size() == 1) {
					// Class indices are stored as doubles, so this compares the unboxed value with
					// the int class index numerically.
					if(classes.get(0) == i && classes.get(0) != prevClass) {
						classPotentialThresholds.add(key);
					}
					prevClass = classes.get(0);
				} else {
					for (int c=0; c<classes.size(); c++) {
						if(classes.get(c) == i && classes.get(c) != prevClass) {
							classPotentialThresholds.add(key);
							break;
						}
					}
					// A key shared by several classes breaks any run, so the next key holding
					// class i starts a new candidate.
					prevClass = -1.0d;
				}
			}

			potentialThresholds.add(new ArrayList<Double>(classPotentialThresholds));
		}		


		//Optimize thresholds
		double minRejectAccuracy = Double.MAX_VALUE;
		// The rejection-rate total is reset whenever a new minimum is found, so it only breaks
		// ties among combinations reaching that minimum.
		double highestRejectionRates = 0.0d;
		double highestPrecision = 0.0d;

		double bestThresholds[] = new double[classNames_.length];
		double tPredictions[] = GetTheoreticalPredictions(dataset);

		while(GetNextThreshold(thresholds,potentialThresholds,curThresholdIndex)) {
			double rejectAccuracy = CalculatePrecisionRejection(dataset,thresholds,tPredictions,precisions,rejectRates);

			if(rejectAccuracy < minRejectAccuracy) {
				minRejectAccuracy = rejectAccuracy;

				highestRejectionRates = 0.0d;
				for(int i=0; i<classNames_.length; i++) {
					bestThresholds[i] = thresholds[i];
					highestRejectionRates += rejectRates[i];
				}
			} else if (rejectAccuracy == minRejectAccuracy) {
				double totalPrecision = 0.0d;
				for(int i=0; i<classNames_.length; i++)
					totalPrecision += precisions[i];

				if(totalPrecision > highestPrecision) {
					for(int i=0; i<classNames_.length; i++) {
						bestThresholds[i] = thresholds[i];
					}
					highestPrecision = totalPrecision;
				} else if (totalPrecision == highestPrecision) {
					double totalRejectionRates = 0.0d;
					for(int i=0; i<classNames_.length; i++)
						totalRejectionRates += rejectRates[i];

					if(totalRejectionRates > highestRejectionRates) {
						for(int i=0; i<classNames_.length; i++) {
							bestThresholds[i] = thresholds[i];
						}
						highestRejectionRates = totalRejectionRates;
					}
				}
			}

		}

		return bestThresholds;
	}

	/**
	 * Builds rows of the form [class index, confidence of class 0, confidence of class 1, ...]
	 * from the predictions of an already trained model.
	 */
	private double[][] CreateDatasetFromExampleSet(Model model, ExampleSet exampleSet) throws OperatorException {
		double dataset[][] = new double[exampleSet.size()][1+classNames_.length];

		//Predict on the given example set
		exampleSet = model.apply(exampleSet);

		ids_ = new String[exampleSet.size()];

		SetDataset(exampleSet,dataset,ids_);

		// Removes the prediction and confidence attributes added by apply, so they do not remain
		// on the input set.
		PredictionModel.removePredictedLabel(exampleSet,true,true);

		return dataset;
	}

	private double[][] CreateDatasetFromCrossValidation(ExampleSet exampleSet) throws OperatorException {
		double dataset[][] = new double[exampleSet.size()][1+classNames_.length];
		ids_ = new String[exampleSet.size()];

		int number;
		// Leave-one-out uses one subset per example, so one model is trained for each example.
		if (getParameterAsBoolean(PARAMETER_LEAVE_ONE_OUT)) {
			number = exampleSet.size();
		} else {
			number = getParameterAsInt(PARAMETER_NUMBER_OF_VALIDATIONS1);
		}


		int samplingType = getParameterAsInt(PARAMETER_SAMPLING_TYPE1);

		SplittedExampleSet splittedES = new SplittedExampleSet(exampleSet, number, samplingType, getParameterAsBoolean(RandomGenerator.PARAMETER_USE_LOCAL_RANDOM_SEED), getParameterAsInt(RandomGenerator.PARAMETER_LOCAL_RANDOM_SEED));

		int i=0;
		// Each fold trains on all other subsets and predicts the held-out one. Rows are therefore
		// written in fold order rather than input order, and ids_ records which example each row
		// came from.
		for (int iteration = 0; iteration < number; iteration++) {
			splittedES.selectAllSubsetsBut(iteration);
			Model model = applyInnerLearner(splittedES);
			splittedES.selectSingleSubset(iteration);
			model.apply(splittedES);

			for(Example example : splittedES)
				SetExample(example,dataset,ids_,i++);

		}
		PredictionModel.removePredictedLabel(splittedES,true,true);

		return dataset;
	}

	private double[][] CreateDatasetFromSplitValidation(ExampleSet exampleSet) throws OperatorException {
		int splitMode = getParameterAsInt(PARAMETER_SPLIT);
		SplittedExampleSet eSet = null;
		double[] relativeSizes = null;

		switch (splitMode) {
		case SPLIT_ABSOLUTE:
			int trainingSetSize = getParameterAsInt(PARAMETER_TRAINING_SET_SIZE);
			int testSetSize     = getParameterAsInt(PARAMETER_TEST_SET_SIZE);

			int inputSetSize = exampleSet.size();
			// -1 in either size means the rest. The sum check still applies, and with -1 the sum
			// is the other size minus one. Example: 150 examples, training 100, test -1 becomes
			// test 50, rest 0.
			if (inputSetSize < trainingSetSize + testSetSize) {
				throw new UserError(this, 110, (trainingSetSize + testSetSize) + " (" + trainingSetSize + " for training, " + testSetSize + " for testing)");
			}
			int rest = inputSetSize - (trainingSetSize + testSetSize);
			// At least one of the two sizes must be set.
			if (trainingSetSize < 1 && testSetSize < 1) {
				throw new UserError(this, 116, new Object[] {PARAMETER_TRAINING_SET_SIZE + " / " + PARAMETER_TEST_SET_SIZE, "either " + PARAMETER_TRAINING_SET_SIZE + " or " + PARAMETER_TEST_SET_SIZE + " or both must be greater than 1."});
			}
			if (testSetSize < 1) {
				rest = 0;
				testSetSize = inputSetSize - trainingSetSize;
			} else if (trainingSetSize < 1) {
				rest = 0;
				trainingSetSize = inputSetSize - testSetSize;
			}

			log("Using " + trainingSetSize + " examples for learning and " + testSetSize +" examples for testing. " + rest + " examples are not used.");
			// Sizes become fractions of the input: 100, 50 and 0 of 150 give {0.667, 0.333, 0}.
			// Subset 0 trains and subset 1 tests.
			relativeSizes = new double[] { (double)trainingSetSize / (double)inputSetSize, (double)testSetSize / (double)inputSetSize, (double)rest / (double)inputSetSize };
			eSet= new SplittedExampleSet(exampleSet, relativeSizes,
					getParameterAsInt(PARAMETER_SAMPLING_TYPE2),
					getParameterAsBoolean(RandomGenerator.PARAMETER_USE_LOCAL_RANDOM_SEED), getParameterAsInt(RandomGenerator.PARAMETER_LOCAL_RANDOM_SEED));
			break;
		case SPLIT_RELATIVE:
			double splitRatio = getParameterAsDouble(PARAMETER_SPLIT_RATIO);
			eSet= new SplittedExampleSet(exampleSet, splitRatio,
					getParameterAsInt(PARAMETER_SAMPLING_TYPE2),
					getParameterAsBoolean(RandomGenerator.PARAMETER_USE_LOCAL_RANDOM_SEED), 
							getParameterAsInt(RandomGenerator.PARAMETER_LOCAL_RANDOM_SEED));
			break;
		}

		eSet.selectSingleSubset(0);
		Model model = applyInnerLearner(eSet);
		eSet.selectSingleSubset(1);
		model.apply(eSet);

		// Only examples of the test subset become rows, so the dataset is smaller than the input
		// set.
		double dataset[][] = new double[eSet.size()][1+classNames_.length];
		ids_ = new String[eSet.size()];

		SetDataset(eSet,dataset,ids_);

		PredictionModel.removePredictedLabel(eSet,true,true);

		return dataset;
	}

	private double[][] CreateDatasetFromBootstrapping(ExampleSet exampleSet) throws OperatorException {
		int number = getParameterAsInt(PARAMETER_NUMBER_OF_VALIDATIONS2);
		// The sample size is the input size times the ratio, rounded; 150 examples at ratio 1.0
		// draw 150 samples with replacement.
		int size   = (int) Math.round(exampleSet.size() * getParameterAsDouble(PARAMETER_SAMPLE_RATIO));
		RandomGenerator random = RandomGenerator.getRandomGenerator(this);

		ArrayList<ArrayList<Double>> tempDataset = new ArrayList<ArrayList<Double>>();
		for (int iteration = 0; iteration < number; iteration++) {
			int[] mapping = null;
			if (getParameterAsBoolean(PARAMETER_USE_WEIGHTS) && exampleSet.getAttributes().getWeight() != null) {
				mapping = MappedExampleSet.createWeightedBootstrappingMapping(exampleSet, size, random);
			} else {
				mapping = MappedExampleSet.createBootstrappingMapping(exampleSet, size, random);
			}
			// Trains on the sampled examples, then predicts only the examples the sample did not
			// include.
			MappedExampleSet trainingSet = new MappedExampleSet((ExampleSet) exampleSet.clone(), mapping, true);
			Model model = applyInnerLearner(trainingSet);
			MappedExampleSet inverseExampleSet = new MappedExampleSet((ExampleSet) exampleSet.clone(), mapping, false);

			model.apply(inverseExampleSet);

			AddToDataset(inverseExampleSet,tempDataset);
		}

		// Rows from all iterations are kept, so an example left out of several samples contributes
		// several rows.
		double dataset[][] = new double[tempDataset.size()][1+classNames_.length];
		for(int i=0; i < tempDataset.size(); i++) {
			dataset[i][0] = tempDataset.get(i).get(0);
			for(int j=0;j<classNames_.length;j++)
				dataset[i][1+j] = tempDataset.get(i).get(1+j);
		}

		PredictionModel.removePredictedLabel(exampleSet, true, true);

		return dataset;
	}

	private void SetDataset(ExampleSet exampleSet, double dataset[][], String[] ids) {
		int i=0;

		for(Example example : exampleSet)
			SetExample(example,dataset,ids,i++);
	}

	/**
	 * If the label matches no class name, column 0 keeps its initial value and the row is counted
	 * as class 0.
	 */
	private void SetExample(Example example, double[][] dataset, String[] ids, int index)
	{
		String label = example.getNominalValue(example.getAttributes().getLabel());
		ids[index] = example.getNominalValue(example.getAttributes().getId());
		for(int i=0; i<classNames_.length; i++) {
			String className = classNames_[i];
			if (label.equals(className)) {
				dataset[index][0] = i;
			}
			dataset[index][1+i] = example.getConfidence(className);			
		}
	}

	private void AddToDataset(ExampleSet exampleSet, ArrayList<ArrayList<Double>> dataset)
	{
		List<Double> template = new ArrayList<Double>();
		template.add(0.0d);
		for(int j=0;j<classNames_.length;j++)
			template.add(0.0d);

		for(Example example : exampleSet) {
			// Each row gets its own copy of the template so rows never share a list.
			dataset.add(new ArrayList<Double>(template));
			int index = dataset.size()-1;
			String label = example.getNominalValue(example.getAttributes().getLabel());
			for(int i=0; i<classNames_.length; i++) {
				String className = classNames_[i];
				if (label.equals(className)) {
					dataset.get(index).set(0,(double)i);
				}
				dataset.get(index).set(1+i,example.getConfidence(className));
			}
		}
	}

	/**
	 * Returns, per row, the index of the class with the highest confidence among those at or above
	 * their own threshold, or -1 for a rejection. Example: confidences {0.6, 0.4} with thresholds
	 * {0.7, 0.3} predict class 1, because class 0 misses its threshold.
	 */
	private double[] GetPredictions(double dataset[][],double thresholds[]) {
		double predictions[] = new double[dataset.length];

		for(int i=0; i<dataset.length; i++) {
			double maxConfidence = -Double.MAX_VALUE;
			double bestIndex = -1.0d;
			boolean sameConfidence = false;

			for(int j=0; j < thresholds.length; j++) {
				double confidence = dataset[i][1+j];

				if(confidence >= thresholds[j]) {
					if(confidence > maxConfidence)
					{
						maxConfidence = confidence;
						bestIndex = j;
						sameConfidence = false;
					} else if(confidence == maxConfidence) {
						sameConfidence = true;
					}
				}
			}
			// A tie for the highest qualifying confidence, or no class reaching its threshold,
			// leaves -1 and the example is rejected.
			if(sameConfidence)
				bestIndex = -1.0d;

			predictions[i] = bestIndex;
		}

		return predictions;
	}

	/**
	 * Same arg-max as GetPredictions but ignoring thresholds. It gives the class that would have
	 * been predicted for an example that the thresholds reject.
	 */
	private double[] GetTheoreticalPredictions(double dataset[][]) {
		double predictions[] = new double[dataset.length];

		for(int i=0; i<dataset.length; i++) {
			double maxConfidence = -Double.MAX_VALUE;
			double bestIndex = -1.0d;
			boolean sameConfidence = false;

			for(int j=1; j < dataset[i].length; j++) {
				double confidence = dataset[i][j];

				if(confidence > maxConfidence)
				{
					maxConfidence = confidence;
					bestIndex = j - 1;
					sameConfidence = false;
				} else if(confidence == maxConfidence) {
					sameConfidence = true;
				}	
			}
			if(sameConfidence)
				bestIndex = -1.0d;

			predictions[i] = bestIndex;
		}

		return predictions;
	}

	/**
	 * Fills per-class rates in place. rejections[c] is the rejected share of examples whose true
	 * class is c. precisions[c] is the correct share of examples predicted as c. The return value
	 * is the share of rejected examples whose plain arg-max class was right. For example, 4
	 * rejected with 1 correct gives 0.25. A low value means the thresholds mostly reject
	 * predictions that would have been wrong.
	 */
	private double CalculatePrecisionRejection(double dataset[][],double thresholds[], double tPredictions[], double[] precisions, double[] rejections) {
		int maxRejects = 0;
		int corrects = 0;
		int maxClass[] = new int[classNames_.length];
		int rejectClass[] = new int[classNames_.length];
		int maxPredictedClass[] = new int[classNames_.length];
		int maxCorrectPrediction[] = new int[classNames_.length];

		double predictions[] = GetPredictions(dataset,thresholds);
		for(int i=0; i<dataset.length; i++) {
			//Get current class
			int curClass = (int)dataset[i][0];
			int predictedClass = (int)predictions[i];

			//Check if the current class is being rejected.
			maxClass[curClass]++;

			if(predictedClass == -1)
			{
				rejectClass[curClass]++;
				maxRejects++;
				// A tie at the top confidence gives a theoretical prediction of -1, which never
				// equals a class index, so such rejects never count as correct.
				if(curClass == tPredictions[i])
					corrects++;
			} else {
				maxPredictedClass[predictedClass]++;
				if(predictedClass == curClass)
					maxCorrectPrediction[predictedClass]++;
			}
		}

		for(int i=0; i<classNames_.length; i++) {
			rejections[i] = (maxClass[i] > 0 ) ? (double)rejectClass[i]/maxClass[i] : 0.0d;
			precisions[i] = (maxPredictedClass[i] > 0 ) ? (double)maxCorrectPrediction[i]/maxPredictedClass[i] : 0.0d;
		}

		// When nothing is rejected this returns 1.0, the worst score, so the search prefers
		// threshold sets that reject something.
		if(maxRejects == 0)
			return 1.0d;
		else
			return (double)corrects/maxRejects;
	}

	/**
	 * Builds the text report stored with the model: thresholds and their origin, class counts,
	 * precisions, rejection rates and theoretical reject accuracy.
	 */
	private StringBuffer GetThresholdStatistics(int validationMethod, double dataset[][], double thresholds[], double[] precisions, double[] rejections, double rejectAccuracy) throws OperatorException { 
		StringBuffer results = new StringBuffer();

		String valMethod = null;
		if(validationMethod == 0) {
			valMethod = "training set";
		} else if(validationMethod == 1) {
			valMethod = "testing set";
		} else if(validationMethod == 2) {
			if(getParameterAsBoolean(PARAMETER_LEAVE_ONE_OUT))
				valMethod = "leave-one-out cross-validation";
			else
				valMethod = getParameterAsInt(PARAMETER_NUMBER_OF_VALIDATIONS1) + "-fold cross-validation";
		} else if(validationMethod == 3) {
			valMethod = "split-validation";
		} else if(validationMethod == 4) {
			valMethod = "bootstrapping";
		}

		results.append("Thresholds (");
		if(getParameterAsBoolean(PARAMETER_AUTO_THRESHOLDS)) {
			results.append("optimized using "+ valMethod + "):");
		} else {
			results.append("user-defined):");
		}
		results.append(Tools.getLineSeparator());
		for(int i=0; i<classNames_.length; i++) {
			results.append(classNames_[i] + " = " + thresholds[i]);
			results.append(Tools.getLineSeparator());
		}

		results.append(Tools.getLineSeparator());
		results.append(Tools.getLineSeparator());


		//Dataset
		int maxClass[] = new int[classNames_.length];
		// Counts the examples per true class in the rows used for the thresholds.
		for(int i=0; i<dataset.length; i++) {
			maxClass[(int)dataset[i][0]]++;
		}

		results.append("Dataset ("+valMethod+"):");
		results.append(Tools.getLineSeparator());
		for(int i=0; i<classNames_.length; i++) {
			results.append(classNames_[i] + " = " + maxClass[i] + " examples.");
			results.append(Tools.getLineSeparator());
		}

		results.append(Tools.getLineSeparator());
		results.append(Tools.getLineSeparator());

		results.append("Precisions ("+valMethod+"):");
		results.append(Tools.getLineSeparator());
		for(int i=0; i<classNames_.length; i++) {
			results.append(classNames_[i] + " = " + precisions[i]);
			results.append(Tools.getLineSeparator());
		}

		results.append(Tools.getLineSeparator());
		results.append(Tools.getLineSeparator());

		results.append("Rejection rates ("+valMethod+"):");
		results.append(Tools.getLineSeparator());
		for(int i=0; i<classNames_.length; i++) {
			results.append(classNames_[i] + " = " + rejections[i]);
			results.append(Tools.getLineSeparator());
		}

		results.append(Tools.getLineSeparator());
		results.append(Tools.getLineSeparator());
		
		results.append("Theoretical accuracy for rejected examples=" + rejectAccuracy);
		results.append(Tools.getLineSeparator());
		results.append(Tools.getLineSeparator());		

		return results;
	}

	private ArrayList<Double> ArrayToList(double[] array)
	{
		ArrayList<Double> list = new ArrayList<Double>();
		for(int i=0; i<array.length; i++)
			list.add(array[i]);
		return list;
	}

	private void PrintDataset(double dataset[][])
	{
		for(int i=0; i<dataset.length; i++) {
			System.out.print(dataset[i][0]);
			for(int j=0; j<classNames_.length; j++)
				System.out.print("\t"+dataset[i][1+j]);
			System.out.print("\n");
		}
	}

	/**
	 * Rounds half away from zero: Round(0.12345, 3) gives 0.123 and Round(-2.5, 0) gives -3.0.
	 */
	private double Round(double val, int dp) {
		int modifier = 1; 
		for(int i=0; i<dp; i++)
		{
			modifier = modifier * 10;
		}
		if(val < 0.0d)
			return (double)(Math.ceil((val * modifier) - 0.5d)/modifier);
		else
			return (double)(Math.floor((val * modifier) + 0.5d)/modifier);
	}
}
