/*
 * Operator that copies the special-role attributes of an incoming example set into a new in-memory
 * table and stores the resulting example set in a PaDELModel through setPredictionSet. Regular
 * attributes are dropped. It first builds one fresh attribute per special role, keeping names,
 * value types and nominal mappings. It then fills one double-array row per example, and finally
 * recreates the example set with the original role names before delivering the model.
 */
package padel.operator.tools;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.AttributeRole;
import com.rapidminer.example.Example;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.table.AttributeFactory;
import com.rapidminer.example.table.DataRow;
import com.rapidminer.example.table.DataRowFactory;
import com.rapidminer.example.table.MemoryExampleTable;
import com.rapidminer.operator.Operator;
import com.rapidminer.operator.OperatorDescription;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.ports.InputPort;
import com.rapidminer.operator.ports.OutputPort;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import padel.operator.learner.meta.PaDELModel;

/**
 * Sets prediction set using {@link PaDELModel#setPredictionSet(ExampleSet)}.
 * 
 * 
 */
public class PaDELSetPredictionSet extends Operator {

	private final InputPort modelInput = getInputPorts().createPort("model", PaDELModel.class);
	private final InputPort predictionInput = getInputPorts().createPort("prediction", ExampleSet.class);
	private final OutputPort modelOutput = getOutputPorts().createPort("model");

	public PaDELSetPredictionSet(OperatorDescription description) {
		super(description);
	}

	@Override
	public void doWork() throws OperatorException {

		PaDELModel model = modelInput.getData();

		ExampleSet predictionSet = predictionInput.getData();

		List<Attribute> attributes = new ArrayList<Attribute>();
		// LinkedHashMap keeps insertion order, which matches the order of the attributes list.
		Map<Attribute, String> specialAttributes = new LinkedHashMap<Attribute, String>();

		// generate attributes' list
		Iterator<AttributeRole> roleIterator = predictionSet.getAttributes().specialAttributes();
		while (roleIterator.hasNext()) {
			AttributeRole role = roleIterator.next();
			Attribute attribute = role.getAttribute();

			Attribute newAttribute = AttributeFactory.createAttribute(attribute.getName(), attribute.getValueType());
			attributes.add(newAttribute);

			if (attribute.isNominal()) {
				// Nominal copies take over the source mapping, so the stored indices keep the same
				// labels.
				newAttribute.setMapping(attribute.getMapping());
			}

			specialAttributes.put(newAttribute, role.getSpecialName());
		}

		MemoryExampleTable table = new MemoryExampleTable(attributes);
		DataRowFactory factory = new DataRowFactory(DataRowFactory.TYPE_DOUBLE_ARRAY, '.');

		// generate data
		for (Example example : predictionSet) {
			// The special attributes are iterated again in the same order as the first loop, so
			// attributeCounter picks the matching new attribute from the list.
			Iterator<AttributeRole> ar = predictionSet.getAttributes().specialAttributes();
			int attributeCounter = 0;
			DataRow row = factory.create(attributes.size());

			while (ar.hasNext()) {
				AttributeRole role = ar.next();
				Attribute attribute = role.getAttribute();

				double value = example.getValue(attribute);

				Attribute newAttribute = attributes.get(attributeCounter);

				// remap nominal values through the copied attribute's mapping
				if (attribute.isNominal() && !Double.isNaN(value)) {
					String nominalValue = attribute.getMapping().mapIndex((int) value);
					value = newAttribute.getMapping().mapString(nominalValue);
				}

				row.set(newAttribute, value);

				attributeCounter++;
			}
			table.addDataRow(row);
		}

		// createExampleSet gives each copied attribute its original special role name from the
		// map.
		model.setPredictionSet(table.createExampleSet(specialAttributes));
		modelOutput.deliver(model);
	}
}
