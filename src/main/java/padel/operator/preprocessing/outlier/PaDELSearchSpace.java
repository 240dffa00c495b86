package padel.operator.preprocessing.outlier;

import com.rapidminer.operator.preprocessing.outlier.SearchObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A set of {@link SearchObject}s and their local outlier factors (LOF, Breunig et al. 2000) for
 * MinPts k between a lower and an upper bound. A k-neighbourhood holds every object within the
 * k-distance, so ties can make it larger than k. An object outside the space can be given its
 * neighbourhoods in this space with {@link #findKdistanceContainers}; its LOF is then computed by
 * the space that holds it, from the k-distances and densities this space has already computed.
 * Wherever an object has fewer than k neighbours available, k is clamped to that number.
 */
public class PaDELSearchSpace implements Serializable
{
	private static final long serialVersionUID = 2875139046571823364L;

	private final int lowerBound;

	/**
	 * upperBound sizes each object's neighbourhood storage and caps k in findNeighbourhoods.
	 */
	private final int upperBound;

	private final List<SearchObject> objects = new ArrayList<SearchObject>();

	/**
	 * @param dimension the number of coordinates of each object; the computation does not need it
	 */
	public PaDELSearchSpace(int dimension, int minPtsLowerBound, int minPtsUpperBound)
	{
		lowerBound = minPtsLowerBound;
		upperBound = minPtsUpperBound;
	}

	public void addObject(SearchObject so)
	{
		objects.add(so);
	}

	public int getNumberOfObjects()
	{
		return objects.size();
	}

	public SearchObject getObject(int i)
	{
		return objects.get(i);
	}

	/** Clears the outlier factor and the neighbourhood data of every object of this space. */
	public void resetOutlierStatus()
	{
		for (SearchObject so : objects)
		{
			so.initNeighbourhoods(upperBound);
			so.setOutlierFactor(0.0d);
		}
	}

	/** Finds the neighbourhoods of every object of this space among the other objects. */
	public void findAllKdContainers(int kindOfDistance)
	{
		for (SearchObject so : objects)
		{
			findNeighbourhoods(so, kindOfDistance);
		}
	}

	/** Finds the neighbourhoods of an object outside this space among all objects of the space. */
	public void findKdistanceContainers(SearchObject so, int kindOfDistance)
	{
		findNeighbourhoods(so, kindOfDistance);
	}

	private void findNeighbourhoods(SearchObject so, int kindOfDistance)
	{
		List<SearchObject> candidates = new ArrayList<SearchObject>(objects.size());
		for (SearchObject o : objects)
		{
			// Compared by identity: an object is never its own neighbour, but its duplicates are.
			if (o != so)
			{
				candidates.add(o);
			}
		}
		// n is one less than the space size when so itself is one of the objects, and the full
		// size otherwise.
		int n = candidates.size();
		final double[] distances = new double[n];
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++)
		{
			distances[i] = distance(so.getVektor(), candidates.get(i).getVektor(), kindOfDistance);
			order[i] = i;
		}
		// Arrays.sort on objects is stable, so candidates at equal distance keep their insertion
		// order.
		Arrays.sort(order, (a, b) -> Double.compare(distances[a], distances[b]));
		SearchObject[] sortedObjects = new SearchObject[n];
		double[] sortedDistances = new double[n];
		for (int i = 0; i < n; i++)
		{
			sortedObjects[i] = candidates.get(order[i]);
			sortedDistances[i] = distances[order[i]];
		}

		so.initNeighbourhoods(upperBound);
		// Neighbourhoods are built only for k from the clamped lower bound to kMax. Example:
		// bounds 5 and 10 with 3 candidates give only k = 3. With no candidates, no neighbourhood
		// is set.
		int kMax = Math.min(upperBound, n);
		for (int k = Math.max(1, Math.min(lowerBound, kMax)); k <= kMax; k++)
		{
			double kDistance = sortedDistances[k - 1];
			int size = k;
			// Ties at the k-distance join the neighbourhood. Example: sorted distances 1, 2, 2, 3
			// with k = 2 give k-distance 2 and size 3.
			while (size < n && sortedDistances[size] <= kDistance)
			{
				size++;
			}
			// Arrays.copyOf gives each k its own arrays, holding the size nearest objects.
			so.setNeighbourhood(k, kDistance, Arrays.copyOf(sortedObjects, size),
					Arrays.copyOf(sortedDistances, size));
		}
	}

	/**
	 * Sets the outlier factor of every object of this space to its largest LOF_k for k from the
	 * lower to the upper bound. The neighbours' k-distances and densities must already be computed
	 * by the space that holds them.
	 */
	public void computeLOF(int minPtsLowerBound, int minPtsUpperBound)
	{
		for (SearchObject o : objects)
		{
			int kMax = Math.min(minPtsUpperBound, o.getMaxK());
			for (int k = Math.max(1, Math.min(minPtsLowerBound, kMax)); k <= kMax; k++)
			{
				SearchObject[] neighbours = o.getNeighbours(k);
				double[] distances = o.getNeighbourDistances(k);
				double sum = 0.0d;
				for (int i = 0; i < neighbours.length; i++)
				{
					SearchObject p = neighbours[i];
					// The reachability distance of o from p is the larger of p's k-distance and
					// their actual distance.
					sum += Math.max(p.getKDistance(clampK(p, k)), distances[i]);
				}
				// A sum of 0 (only duplicates within the k-distance) gives an infinite density.
				o.setLocalReachDensity(k, neighbours.length / sum);
			}
		}

		// All densities of this space are set before any ratio is taken, because each object reads
		// its neighbours' densities.
		for (SearchObject o : objects)
		{
			double outlierFactor = 0.0d;
			int kMax = Math.min(minPtsUpperBound, o.getMaxK());
			for (int k = Math.max(1, Math.min(minPtsLowerBound, kMax)); k <= kMax; k++)
			{
				SearchObject[] neighbours = o.getNeighbours(k);
				double density = o.getLocalReachDensity(k);
				double sum = 0.0d;
				for (SearchObject p : neighbours)
				{
					double neighbourDensity = p.getLocalReachDensity(clampK(p, k));
					// Two infinite densities count as equal (ratio 1); an infinite density only at o
					// gives 0 and only at p gives an infinite LOF, so o is Out for any threshold.
					if (Double.isInfinite(density) && Double.isInfinite(neighbourDensity))
					{
						sum += 1.0d;
					}
					else
					{
						sum += neighbourDensity / density;
					}
				}
				outlierFactor = Math.max(outlierFactor, sum / neighbours.length);
			}
			o.setOutlierFactor(outlierFactor);
		}
	}

	/**
	 * A neighbour from a space with fewer objects has fewer neighbourhoods; its largest one stands
	 * in, the same clamping as for the object's own k.
	 */
	private static int clampK(SearchObject p, int k)
	{
		return Math.min(k, p.getMaxK());
	}

	/** The distance functions in the order of PaDELApplicabilityDomainLOF.distanceFunctionList. */
	private static double distance(double[] a, double[] b, int kindOfDistance)
	{
		double squares = 0.0d;
		double dot = 0.0d;
		double normA = 0.0d;
		double normB = 0.0d;
		for (int i = 0; i < a.length; i++)
		{
			double d = a[i] - b[i];
			squares += d * d;
			dot += a[i] * b[i];
			normA += a[i] * a[i];
			normB += b[i] * b[i];
		}
		// The cosine of a zero vector is taken as 0; rounding may leave [-1, 1] slightly.
		double cos = normA == 0.0d || normB == 0.0d ? 0.0d : dot / Math.sqrt(normA * normB);
		// Math.acos returns NaN outside [-1, 1], so kind 4 depends on this clamp.
		cos = Math.max(-1.0d, Math.min(1.0d, cos));
		// Example: a = (1, 0) and b = (0, 1) give 1.414, 2, 1, 1 and π/2 for kinds 0 to 4.
		switch (kindOfDistance)
		{
			case 0:
				return Math.sqrt(squares);
			case 1:
				return squares;
			case 2:
				return 1.0d - cos;
			case 3:
				return 1.0d + cos;
			case 4:
				return Math.acos(cos);
			default:
				throw new IllegalArgumentException("Unknown distance function: " + kindOfDistance);
		}
	}
}
