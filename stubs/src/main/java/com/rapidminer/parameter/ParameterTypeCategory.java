// Stand-in for RapidMiner 5: a choice among named categories, read as the index of the chosen one.
package com.rapidminer.parameter;

import java.util.Arrays;

public class ParameterTypeCategory extends ParameterType {

    private final String[] categories;
    private final int defaultIndex;

    public ParameterTypeCategory(String key, String description, String[] categories, int defaultIndex) {
        super(key, description);
        this.categories = categories;
        this.defaultIndex = defaultIndex;
    }

    /** The index of a category given by its name or by its index. */
    public int getIndex(String value) throws UndefinedParameterError {
        int index = Arrays.asList(categories).indexOf(value);
        if (index < 0) {
            try {
                index = Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                index = -1;
            }
        }
        if (index < 0 || index >= categories.length) {
            throw new UndefinedParameterError(getKey(), "'" + value + "' is none of " + Arrays.toString(categories));
        }
        return index;
    }

    @Override
    public String getDefaultValueAsString() {
        return categories[defaultIndex];
    }
}
