// Stand-in for RapidMiner 5: random numbers, seeded by an operator's local seed or the global seed.
package com.rapidminer.tools;

import com.rapidminer.operator.Operator;
import com.rapidminer.parameter.ParameterType;
import com.rapidminer.parameter.ParameterTypeBoolean;
import com.rapidminer.parameter.ParameterTypeInt;
import com.rapidminer.parameter.UndefinedParameterError;
import com.rapidminer.parameter.conditions.BooleanParameterCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomGenerator extends Random {

    private static final long serialVersionUID = 1L;

    public static final String PARAMETER_USE_LOCAL_RANDOM_SEED = "use_local_random_seed";
    public static final String PARAMETER_LOCAL_RANDOM_SEED = "local_random_seed";

    /** Every generator without a local seed starts from this one, so runs repeat. */
    public static final int GLOBAL_RANDOM_SEED = 2001;

    public RandomGenerator(long seed) {
        super(seed);
    }

    /**
     * This stub builds a fresh generator seeded 2001 on each call, while RapidMiner keeps one
     * shared global generator.
     */
    public static RandomGenerator getGlobalRandomGenerator() {
        return new RandomGenerator(GLOBAL_RANDOM_SEED);
    }

    /** Seeded with the operator's local seed when it has one switched on. */
    public static RandomGenerator getRandomGenerator(Operator operator) throws UndefinedParameterError {
        if (operator.getParameterAsBoolean(PARAMETER_USE_LOCAL_RANDOM_SEED)) {
            return new RandomGenerator(operator.getParameterAsInt(PARAMETER_LOCAL_RANDOM_SEED));
        }
        return getGlobalRandomGenerator();
    }

    /** The local seed parameters; the seed is shown only while the local seed is switched on. */
    public static List<ParameterType> getRandomGeneratorParameters(Operator operator) {
        List<ParameterType> types = new ArrayList<ParameterType>();
        types.add(new ParameterTypeBoolean(PARAMETER_USE_LOCAL_RANDOM_SEED, "Indicates if a local random seed should be used.", false));
        ParameterType type = new ParameterTypeInt(PARAMETER_LOCAL_RANDOM_SEED, "Specifies the local random seed", 1, Integer.MAX_VALUE, 1992);
        type.registerDependencyCondition(new BooleanParameterCondition(operator, PARAMETER_USE_LOCAL_RANDOM_SEED, true, true));
        types.add(type);
        return types;
    }
}
