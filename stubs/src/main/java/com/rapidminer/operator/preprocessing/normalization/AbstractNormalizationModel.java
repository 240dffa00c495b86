// Stand-in for RapidMiner 5: a preprocessing model that computes new values for the numerical regular attributes.
package com.rapidminer.operator.preprocessing.normalization;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.Attributes;
import com.rapidminer.example.ExampleSet;
import com.rapidminer.example.table.AttributeFactory;
import com.rapidminer.operator.OperatorException;
import com.rapidminer.operator.preprocessing.PreprocessingModel;
import com.rapidminer.tools.Ontology;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractNormalizationModel extends PreprocessingModel {

    private static final long serialVersionUID = 1L;

    protected AbstractNormalizationModel(ExampleSet exampleSet) {
        super(exampleSet);
    }

    /**
     * Adds a new REAL column for each numerical regular attribute of the training set, looked up by
     * name in the given set and taken in the training set's order, fills it with applyOnData, and
     * puts it in place of the old attribute in this set; other views keep the old values.
     */
    @Override
    public ExampleSet apply(ExampleSet exampleSet) throws OperatorException {
        List<Attribute> oldAttributes = new ArrayList<Attribute>();
        for (Attribute trained : getTrainingHeader().getAttributes()) {
            if (trained.isNumerical()) {
                Attribute attribute = exampleSet.getAttributes().getRegular(trained.getName());
                if (attribute == null) {
                    throw new OperatorException("The attribute '" + trained.getName() + "' of the training set is missing.");
                }
                oldAttributes.add(attribute);
            }
        }
        Attribute[] newAttributes = new Attribute[oldAttributes.size()];
        for (int i = 0; i < newAttributes.length; i++) {
            newAttributes[i] = AttributeFactory.createAttribute(oldAttributes.get(i).getName(), Ontology.REAL);
            exampleSet.getExampleTable().addAttribute(newAttributes[i]);
        }
        applyOnData(exampleSet, oldAttributes.toArray(new Attribute[0]), newAttributes);
        for (int i = 0; i < newAttributes.length; i++) {
            exampleSet.getAttributes().replace(oldAttributes.get(i), newAttributes[i]);
        }
        return exampleSet;
    }

    /** Reads oldAttributes[i] and writes newAttributes[i], example by example. */
    protected abstract void applyOnData(ExampleSet exampleSet, Attribute[] oldAttributes, Attribute[] newAttributes);

    /** The attributes of a view that normalizes on the fly. */
    public abstract Attributes getTargetAttributes(ExampleSet viewParent);

    /** The normalized value of one value, for a view. */
    public abstract double getValue(Attribute attribute, double value);
}
