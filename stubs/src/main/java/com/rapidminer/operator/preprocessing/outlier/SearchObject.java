// Stand-in for RapidMiner 5: a point of the LOF outlier search, with what PaDELSearchSpace uses.
package com.rapidminer.operator.preprocessing.outlier;

import java.io.Serializable;

public class SearchObject implements Serializable
{
	private static final long serialVersionUID = 6051724937261598142L;

	private final double[] vektor;

	// Per-k data, indexed by k and filled in by a search space. The neighbourhoods are not saved:
	// serializing them recurses from object to object, and a saved model only reads the
	// k-distances and densities of its objects.
	private double[] kDistances = new double[0];
	private transient SearchObject[][] neighbours = new SearchObject[0][];
	private transient double[][] neighbourDistances = new double[0][];
	private double[] localReachDensities = new double[0];

	private int maxK;

	private double outlierFactor;

	/** Name and MinPts bounds are not kept: the search space sizes the per-k data itself. */
	public SearchObject(int dimension, String name, int minPtsLowerBound, int minPtsUpperBound)
	{
		vektor = new double[dimension];
	}

	public void setVektor(int index, double value)
	{
		vektor[index] = value;
	}

	public double[] getVektor()
	{
		return vektor;
	}

	/** Drops all neighbourhood data and makes room for k up to maxK. */
	public void initNeighbourhoods(int maxK)
	{
		kDistances = new double[maxK + 1];
		neighbours = new SearchObject[maxK + 1][];
		neighbourDistances = new double[maxK + 1][];
		localReachDensities = new double[maxK + 1];
		this.maxK = 0;
	}

	/** Stores the k-distance and the k-neighbourhood, neighbours sorted by their distances. */
	public void setNeighbourhood(int k, double kDistance, SearchObject[] neighbours,
			double[] distances)
	{
		kDistances[k] = kDistance;
		this.neighbours[k] = neighbours;
		neighbourDistances[k] = distances;
		maxK = Math.max(maxK, k);
	}

	/** The largest k with a stored neighbourhood, 0 if there is none. */
	public int getMaxK()
	{
		return maxK;
	}

	public double getKDistance(int k)
	{
		return kDistances[k];
	}

	public SearchObject[] getNeighbours(int k)
	{
		return neighbours[k];
	}

	public double[] getNeighbourDistances(int k)
	{
		return neighbourDistances[k];
	}

	public void setLocalReachDensity(int k, double localReachDensity)
	{
		localReachDensities[k] = localReachDensity;
	}

	public double getLocalReachDensity(int k)
	{
		return localReachDensities[k];
	}

	public void setOutlierFactor(double outlierFactor)
	{
		this.outlierFactor = outlierFactor;
	}

	public double getOutlierFactor()
	{
		return outlierFactor;
	}
}
