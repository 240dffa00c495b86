// Stand-in for RapidMiner 5: a parameter that is read but has neither a value nor a default.
package com.rapidminer.parameter;

import com.rapidminer.operator.UserError;

public class UndefinedParameterError extends UserError {

    private static final long serialVersionUID = 1L;

    public UndefinedParameterError(String key, String reason) {
        super(null, 205, key, reason);
    }
}
