// Stand-in for RapidMiner 5 (design-time metadata, a plain holder): what an input port expects.
package com.rapidminer.operator.ports.metadata;

/**
 * Empty here; RapidMiner's declares the metadata checks.
 */
public interface Precondition {
}
