// Stand-in for RapidMiner 5: a view of an example set laid out like a header (a model's training set).
package com.rapidminer.example.set;

import com.rapidminer.example.Attribute;
import com.rapidminer.example.AttributeRole;
import com.rapidminer.example.Attributes;
import com.rapidminer.example.ExampleSet;

import java.util.Iterator;

public class RemappedExampleSet extends ParentExampleSet {

    private static final long serialVersionUID = 1L;

    /**
     * The header's regular attributes come first, in the header's order, found by name; the
     * parent's other attributes follow. Nominal regular attributes and the label read their values
     * as indices of the header's mappings, so the indices match training.
     */
    public RemappedExampleSet(ExampleSet parent, ExampleSet header) {
        super(parent, remap(parent.getAttributes(), header.getAttributes()), allRows(parent));
    }

    private static Attributes remap(Attributes parent, Attributes header) {
        Attributes result = new Attributes();
        for (Attribute headerAttribute : header) {
            Attribute attribute = parent.getRegular(headerAttribute.getName());
            if (attribute != null) {
                result.addRegular(remap(attribute, headerAttribute));
            }
        }
        for (Attribute attribute : parent) {
            if (header.getRegular(attribute.getName()) == null) {
                result.addRegular(attribute);
            }
        }
        for (Iterator<AttributeRole> it = parent.specialAttributes(); it.hasNext();) {
            AttributeRole role = it.next();
            Attribute attribute = role.getAttribute();
            if (Attributes.LABEL_NAME.equals(role.getSpecialName()) && header.getLabel() != null) {
                attribute = remap(attribute, header.getLabel());
            }
            result.setSpecialAttribute(attribute, role.getSpecialName());
        }
        return result;
    }

    private static Attribute remap(Attribute attribute, Attribute headerAttribute) {
        if (attribute.isNominal() && headerAttribute.isNominal() && attribute.getMapping() != headerAttribute.getMapping()) {
            return attribute.remapTo(headerAttribute.getMapping());
        }
        return attribute;
    }
}
