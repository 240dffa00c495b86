// Stand-in for RapidMiner 5: an error the user can mend, with a code; the operator may be null.
package com.rapidminer.operator;

import java.util.HashMap;
import java.util.Map;

public class UserError extends OperatorException {

    private static final long serialVersionUID = 1L;

    /**
     * Messages come from this fixed table of twelve codes, not from RapidMiner's bundle of error
     * texts, so the wording may differ; a code missing here shows only its arguments, so code 999
     * with "x" reads "Error 999: [x]".
     */
    private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();

    static {
        MESSAGES.put(103, "The operator cannot handle the data: {0}");
        MESSAGES.put(105, "The example set has no label attribute.");
        MESSAGES.put(106, "The example set has no regular attributes.");
        MESSAGES.put(110, "The example set has too few examples; at least {0} are needed.");
        MESSAGES.put(116, "Illegal value of parameter {0}: {1}");
        MESSAGES.put(117, "The example set has no examples.");
        MESSAGES.put(149, "No data at input port ''{0}''.");
        MESSAGES.put(156, "Input port ''{0}'' expects {1} but received {2}.");
        MESSAGES.put(205, "Parameter ''{0}'': {1}");
        MESSAGES.put(501, "The learner does not support {0}.");
        MESSAGES.put(912, "{0}: {1}");
        MESSAGES.put(916, "{0}: {1}");
    }

    private final int code;

    public UserError(Operator operator, int code, Object... arguments) {
        super(message(operator, code, arguments));
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    private static String message(Operator operator, int code, Object... arguments) {
        String text = MESSAGES.get(code);
        text = text == null ? String.valueOf(java.util.Arrays.asList(arguments)) : java.text.MessageFormat.format(text, arguments);
        return "Error " + code + (operator == null ? "" : " in '" + operator.getName() + "'") + ": " + text;
    }
}
