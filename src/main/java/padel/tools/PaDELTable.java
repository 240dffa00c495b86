package padel.tools;

import com.rapidminer.operator.AbstractIOObject;
import com.rapidminer.tools.Tools;

/**
 * A named table of strings with row and column labels, delivered as a result.
 */
public class PaDELTable extends AbstractIOObject {

	private static final long serialVersionUID = -6178348512836528170L;

	private final String name;

	private final String[] rowLabels;

	private final String[] columnLabels;

	private final String[][] values;

	/**
	 * The label arrays are kept as given. Every cell starts null until setValue fills it.
	 */
	public PaDELTable(String name, String[] rowLabels, String[] columnLabels) {
		this.name = name;
		this.rowLabels = rowLabels;
		this.columnLabels = columnLabels;
		values = new String[rowLabels.length][columnLabels.length];
	}

	/**
	 * Indices are zero-based positions in rowLabels and columnLabels.
	 */
	public void setValue(int row, int column, String value) {
		values[row][column] = value;
	}

	/**
	 * The name, then a tab-separated line of column labels and one line per row, led by its label.
	 */
	public String toString() {
		// Say the name is "T", the columns are a and b, and one row r has only column 0 set to x.
		// The output is "T", then "\ta\tb", then "r\tx\t".
		StringBuffer result = new StringBuffer(name);
		result.append(Tools.getLineSeparator());
		for (String label : columnLabels) {
			result.append("\t" + label);
		}
		for (int row = 0; row < rowLabels.length; row++) {
			result.append(Tools.getLineSeparator() + rowLabels[row]);
			for (String value : values[row]) {
				result.append("\t" + (value == null ? "" : value));
			}
		}
		return result.toString();
	}
}
