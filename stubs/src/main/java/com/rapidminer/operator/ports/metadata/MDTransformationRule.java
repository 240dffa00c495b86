// Stand-in for RapidMiner 5 (design-time metadata, a plain holder): how an operator turns the metadata of its inputs into that of its outputs.
package com.rapidminer.operator.ports.metadata;

/**
 * Empty here; RapidMiner's declares the transformation method.
 */
public interface MDTransformationRule {
}
