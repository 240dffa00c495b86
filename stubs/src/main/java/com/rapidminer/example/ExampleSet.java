// Stand-in for RapidMiner 5: an example set, a view of an example table through a list of attributes with roles.
package com.rapidminer.example;

import com.rapidminer.example.table.DataRow;
import com.rapidminer.example.table.ExampleTable;
import com.rapidminer.operator.AbstractIOObject;
import com.rapidminer.operator.IOObject;
import com.rapidminer.tools.Tools;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Leaves the table, the size and the row lookup to subclasses, and builds iteration, cloning,
 * statistics and printing on those three. In RapidMiner 5, ExampleSet is an interface with an
 * abstract base class beneath it, while in this stub ExampleSet is itself the abstract class.
 */
public abstract class ExampleSet extends AbstractIOObject implements Iterable<Example>, Cloneable {

    private static final long serialVersionUID = 1L;

    private Attributes attributes;
    /** Per attribute name: missing count, minimum, maximum and mean, as last recalculated. */
    private Map<String, double[]> statistics;

    protected ExampleSet(Attributes attributes) {
        this.attributes = attributes;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public abstract ExampleTable getExampleTable();

    /** The number of examples. */
    public abstract int size();

    /** The data row of the example at the position. */
    public abstract DataRow getDataRow(int index);

    public Example getExample(int index) {
        return new Example(getDataRow(index), this);
    }

    @Override
    public Iterator<Example> iterator() {
        return new Iterator<Example>() {
            private int next = 0;

            @Override
            public boolean hasNext() {
                return next < size();
            }

            @Override
            public Example next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return getExample(next++);
            }
        };
    }

    /** A new view of the same table with its own attribute list. */
    @Override
    public Object clone() {
        try {
            ExampleSet clone = (ExampleSet) super.clone();
            clone.attributes = attributes.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public IOObject copy() {
        return (IOObject) clone();
    }

    public void recalculateAllAttributeStatistics() {
        statistics = new LinkedHashMap<String, double[]>();
        Iterator<Attribute> it = attributes.allAttributes();
        while (it.hasNext()) {
            Attribute attribute = it.next();
            double[] s = {0, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, 0};
            for (Example example : this) {
                double value = example.getValue(attribute);
                if (Double.isNaN(value)) {
                    s[0]++;
                } else {
                    s[1] = Math.min(s[1], value);
                    s[2] = Math.max(s[2], value);
                    s[3] += value;
                }
            }
            s[3] /= size() - s[0];
            statistics.put(attribute.getName(), s);
        }
    }

    /** A summary line, the statistics when they were calculated, then one line per example. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("ExampleSet: " + size() + " examples, " + attributes.size() + " regular attributes");
        text.append(Tools.getLineSeparator());
        StringBuilder header = new StringBuilder();
        Iterator<Attribute> it = attributes.allAttributes();
        while (it.hasNext()) {
            Attribute attribute = it.next();
            header.append(header.length() == 0 ? "" : "\t").append(attribute.getName());
            double[] s = statistics == null ? null : statistics.get(attribute.getName());
            if (s != null && attribute.isNumerical()) {
                text.append(attribute.getName() + ": missing=" + (int) s[0] + ", min=" + s[1] + ", max=" + s[2] + ", mean=" + s[3]);
                text.append(Tools.getLineSeparator());
            }
        }
        text.append(header).append(Tools.getLineSeparator());
        for (Example example : this) {
            it = attributes.allAttributes();
            while (it.hasNext()) {
                text.append(example.getNominalValue(it.next())).append(it.hasNext() ? "\t" : Tools.getLineSeparator());
            }
        }
        return text.toString();
    }
}
