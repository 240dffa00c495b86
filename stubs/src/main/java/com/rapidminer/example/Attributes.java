// Stand-in for RapidMiner 5: the attributes of an example set, each with its role, in insertion order.
package com.rapidminer.example;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps every attribute with its role in one list, in insertion order, and each regular view or
 * role lookup filters that list again on every call. In RapidMiner 5, Attributes is an interface
 * with a separate implementing class, while in this stub Attributes is itself the concrete class.
 */
public class Attributes implements Iterable<Attribute>, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public static final String LABEL_NAME = "label";
    public static final String ID_NAME = "id";
    public static final String PREDICTION_NAME = "prediction";
    public static final String WEIGHT_NAME = "weight";
    public static final String COST_NAME = "cost";
    public static final String CONFIDENCE_NAME = "confidence";

    private List<AttributeRole> roles = new ArrayList<AttributeRole>();

    /** The regular attributes only. */
    @Override
    public Iterator<Attribute> iterator() {
        return attributes(false, true).iterator();
    }

    /** The number of regular attributes. */
    public int size() {
        return attributes(false, true).size();
    }

    public int allSize() {
        return roles.size();
    }

    public Iterator<Attribute> allAttributes() {
        return attributes(true, true).iterator();
    }

    public Iterator<AttributeRole> specialAttributes() {
        List<AttributeRole> special = new ArrayList<AttributeRole>();
        for (AttributeRole role : roles) {
            if (role.isSpecial()) {
                special.add(role);
            }
        }
        return special.iterator();
    }

    private List<Attribute> attributes(boolean special, boolean regular) {
        List<Attribute> result = new ArrayList<Attribute>();
        for (AttributeRole role : roles) {
            if (role.isSpecial() ? special : regular) {
                result.add(role.getAttribute());
            }
        }
        return result;
    }

    public Attribute getRegular(String name) {
        for (Attribute attribute : this) {
            if (attribute.getName().equals(name)) {
                return attribute;
            }
        }
        return null;
    }

    /** Finds a regular or special attribute by its name. */
    public Attribute get(String name) {
        for (AttributeRole role : roles) {
            if (role.getAttribute().getName().equals(name)) {
                return role.getAttribute();
            }
        }
        return null;
    }

    public Attribute getSpecial(String specialName) {
        for (AttributeRole role : roles) {
            if (specialName.equals(role.getSpecialName())) {
                return role.getAttribute();
            }
        }
        return null;
    }

    public Attribute getLabel() {
        return getSpecial(LABEL_NAME);
    }

    public Attribute getId() {
        return getSpecial(ID_NAME);
    }

    public Attribute getWeight() {
        return getSpecial(WEIGHT_NAME);
    }

    public Attribute getPredictedLabel() {
        return getSpecial(PREDICTION_NAME);
    }

    public Attribute getCost() {
        return getSpecial(COST_NAME);
    }

    /** Gives the attribute the role, in place of whatever held it before; it is removed from any other role. */
    public void setSpecialAttribute(Attribute attribute, String specialName) {
        Attribute old = getSpecial(specialName);
        if (old != null) {
            remove(old);
        }
        remove(attribute);
        roles.add(new AttributeRole(attribute, specialName));
    }

    public void setLabel(Attribute attribute) {
        setSpecialAttribute(attribute, LABEL_NAME);
    }

    public void setPredictedLabel(Attribute attribute) {
        setSpecialAttribute(attribute, PREDICTION_NAME);
    }

    public void addRegular(Attribute attribute) {
        roles.add(new AttributeRole(attribute, null));
    }

    public void clearRegular() {
        List<AttributeRole> kept = new ArrayList<AttributeRole>();
        for (AttributeRole role : roles) {
            if (role.isSpecial()) {
                kept.add(role);
            }
        }
        roles = kept;
    }

    public boolean remove(Attribute attribute) {
        for (Iterator<AttributeRole> it = roles.iterator(); it.hasNext();) {
            if (it.next().getAttribute() == attribute) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** Puts the new attribute where the old one stands, with the old one's role. */
    public void replace(Attribute oldAttribute, Attribute newAttribute) {
        for (int i = 0; i < roles.size(); i++) {
            if (roles.get(i).getAttribute() == oldAttribute) {
                roles.set(i, new AttributeRole(newAttribute, roles.get(i).getSpecialName()));
                return;
            }
        }
    }

    /** A new list of the same roles; the attributes themselves are shared. */
    @Override
    public Attributes clone() {
        Attributes clone = new Attributes();
        clone.roles.addAll(roles);
        return clone;
    }
}
