// Stand-in for RapidMiner 5: a weight per attribute name.
package com.rapidminer.example;

import com.rapidminer.operator.AbstractIOObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AttributeWeights extends AbstractIOObject {

    private static final long serialVersionUID = 1L;

    private final Map<String, Double> weights = new LinkedHashMap<String, Double>();

    /** Weight 1 for each regular attribute of the set, in its order. */
    public AttributeWeights(ExampleSet exampleSet) {
        for (Attribute attribute : exampleSet.getAttributes()) {
            weights.put(attribute.getName(), 1.0d);
        }
    }

    /** The names in the order they were added. */
    public Set<String> getAttributeNames() {
        return weights.keySet();
    }

    /** The weight of the attribute, NaN for an attribute without one. */
    public double getWeight(String attributeName) {
        Double weight = weights.get(attributeName);
        return weight == null ? Double.NaN : weight;
    }

    public int size() {
        return weights.size();
    }

    @Override
    public String toString() {
        return "AttributeWeights: " + weights;
    }
}
