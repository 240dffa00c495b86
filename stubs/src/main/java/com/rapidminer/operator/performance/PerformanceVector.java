// Stand-in for RapidMiner 5: the performance estimated for a learner; no learner here estimates one.
package com.rapidminer.operator.performance;

import com.rapidminer.operator.AbstractIOObject;

/**
 * Empty here; RapidMiner's class holds a list of performance criteria.
 */
public class PerformanceVector extends AbstractIOObject {

    private static final long serialVersionUID = 1L;
}
