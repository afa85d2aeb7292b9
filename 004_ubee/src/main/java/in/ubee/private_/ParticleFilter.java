package in.ubee.private_;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Lower weight is better: weights are distances to the latest fix, and positive infinity marks a
 * particle that changed cell while moving.
 */
class ParticleFilter implements LocationFilter {

	public ParticleFilter(MapState mapState, GridModel gridModel) {
		this.gridModel = gridModel;
		this.mapState = mapState;
	};

	/**
	 * PI times this is the golden angle, about 2.40 rad, which spreads consecutive points evenly
	 * around the disc.
	 */
	private static final double goldenFraction = 3 - Math.sqrt(5.0);
	private final Comparator<Particle> comparator = new WeightComparator();

    private final GridModel gridModel;
	
	private List<Particle> particles = new Vector<Particle>();

	private MapState mapState;

	private Position estimate;

	/**
	 * Adds numPoints particles spread over a disc around the given position.
	 * @return The number of particles added
	 */
	public int sampleCircle(Position currentPosition, double radius, int numPoints,
			List<Particle> output) {
		int current = output.size();

		for (double i = 0; i < numPoints; i += 1) {
			// The square root keeps density uniform over the area: with radius 10 and 1000 points,
			// point 250 lands at r = 5.
			double r = radius * Math.sqrt(i / numPoints);
			double theta = Math.PI * i * goldenFraction;

			Position newPosition = new Position(
					(float) (currentPosition.getX() + r * Math.cos(theta)),
					(float) (currentPosition.getY() + r * Math.sin(theta)),
					currentPosition.getLevel());

			output.add(new Particle(newPosition, 0.0));
		}
		// Counts only the points added here; output may already hold others.
		return output.size() - current;
	}

	@Override
	public void update(Position position, double accuracy) {
		// A full update throws away all history and starts again around the fix.
		particles.clear();

		final int numSamples = 1000;

		// Spread is the fix accuracy, capped at 15 scaled units; accuracy 40 with scale 2 gives
		// radius min(40, 30) = 30.
		final double initialRadius = Math.min(accuracy, 15.0 * getMapState().getScale());
		
		sampleCircle(position, initialRadius, numSamples, particles);

		// The centre particle sits on the fix and starts with the best weight, 0.
		for (int i = 0; i < particles.size(); i++) {
			particles.get(i)
					.setWeight(position.distanceTo(particles.get(i).getPosition()));
		}
		
		updateEstimate();
	}

	@Override
	public void correct(Position update) {
		boolean particlesInFailure = true;
		
		// Check the particles distance to my current estimate and see if they have been reset due
		// to some sort of error - e.g., walking through walls.
		double bestDist = Double.POSITIVE_INFINITY;
		float maxFailureDistanceMeters = 10;

		for (Particle p : particles) {
			// Stays true only if every particle is infinite; an empty list also counts as failure.
			particlesInFailure &= (p.getWeight() == Double.POSITIVE_INFINITY);
			bestDist = Math.min(bestDist, p.getPosition().distanceTo(update));
		}
		
		// Check for particles resetting themselves.
		particlesInFailure |= (bestDist > getMapState().scale(maxFailureDistanceMeters));
		
		double smoothingAlpha = 0.3;
		
		for (Particle p : particles) {
			if(! particlesInFailure) {
				// Exponential smoothing: old weight 4 and new distance 10 give 0.7 * 4 + 0.3 * 10
				// = 5.8.
				p.setWeight((1 - smoothingAlpha) * p.getWeight() + smoothingAlpha * p.getPosition().distanceTo(update));
			} else {
				// In failure the old weights are dropped and each particle restarts from its
				// distance alone.
				p.setWeight(p.getPosition().distanceTo(update));
			}
		}

		particles = resample(1000);
		
		updateEstimate();
	}

	private List<Particle> resample(int numSamples) {
		// Keeps at most the 50 lowest-weight particles before clustering.
		particles = topParticles(particles, 50);
		int originalNum = particles.size();
		List<Integer> clusterSizes = new ArrayList<Integer>();
		particles = clusterParticles(particles, clusterSizes);
		
		ArrayList<Particle> ret = new ArrayList<Particle>();
		
		for (int i = 0; i < particles.size(); i++) {
			Particle current = particles.get(i);
			// Samples proportional to its cluster's size.
			int samplesToCreate = numSamples * clusterSizes.get(i) / originalNum;
			
			// Make really small areas also create some samples.
			double initialRadius = mapState.scale(Math.sqrt((samplesToCreate + 1) / 4.0));
			
			sampleCircle(current.getPosition(), initialRadius, samplesToCreate, ret);
		}
		return ret;
	}

	private List<Particle> clusterParticles(List<Particle> particles, List<Integer> clusterSizes) {
		// An empty list is returned unchanged and no cluster sizes are added.
		if (particles.size() <= 0) {
			return particles;
		}
		
		float increment = (float)mapState.scale(1.0f);

		// A copy is used so the search for the lower-left corner moves no real particle; its level
		// is used for every cluster.
		Particle origin = particles.get(0).copy();

		origin.getPosition().setX(Float.MAX_VALUE);
		origin.getPosition().setY(Float.MAX_VALUE);

		for (Particle p : particles) {
			origin.getPosition().setX(Math.min(origin.getPosition().getX(), p.getPosition().getX()));
			origin.getPosition().setY(Math.min(origin.getPosition().getY(), p.getPosition().getY()));
		}
		
		// Cells are one scaled meter wide, counted from that corner; sorting puts particles of the
		// same cell next to each other.
		CellComparator comp = new CellComparator(origin, increment);
		Collections.sort(particles, comp);

		float x = 0, y = 0;
		int numInCluster = 0;
		List<Particle> clusters = new ArrayList<Particle>();
		int z = origin.getPosition().getLevel();

		// Walks the sorted list backwards and keeps a running sum; a cluster closes when the next
		// particle lies in another cell. clusterSizes gets one entry per cluster, in the same
		// order.
		for (int i = particles.size() - 1; i >= 0; i--) {
			x += particles.get(i).getPosition().getX();
			y += particles.get(i).getPosition().getY();
			numInCluster++;

			boolean end = (i == 0);
			// i == 0 is tested first, so get(i - 1) is never reached with -1.
			if (end || comp.compareCell(particles.get(i), particles.get(i - 1)) != 0 ) {
				// End of current cluster => reset and start fresh
				Particle cluster = new Particle(new Position(x / numInCluster, y / numInCluster, z), 0);
				clusters.add(cluster);
				clusterSizes.add(numInCluster);
				x = 0;
				y = 0;
				numInCluster = 0;
			}
		}
		
		return clusters;
	}

	@Override
	public void applyOffset(Displacement offset) {

		// A new list is built; the existing particles are not changed.
		List<Particle> output = new Vector<Particle>();

		for (Particle particle : particles) {
			Particle p = new Particle(new Position(
					particle.getPosition().getX(), particle
							.getPosition().getY(), particle.getPosition().getLevel()).translate(
					randomizeOffset(offset)), particle.getWeight());

			// cell index before and after the move
			int preIndex = gridModel.getCellIndex(particle.getPosition().getX(),
					particle.getPosition().getY());

			int postIndex = gridModel.getCellIndex(p.getPosition().getX(),
					p.getPosition().getY());

			output.add(p);

			// A particle whose move changes cell gets infinite weight, which correct reads as a
			// failure when all particles have it.
			if (!sameCell(preIndex, postIndex)) {
					p.setWeight(Double.POSITIVE_INFINITY);
			}
		}

		setParticles(output);
		updateEstimate();
	}

	/**
	 * Randomizes the particle offsets by the specified offset noise.
	 * 
	 * @param offset
	 *            The offset that indicates the particle movement (primary
	 *            device displacement)
	 * @return The randomized particle displacement
	 */
	private Displacement randomizeOffset(Displacement offset) {
		Displacement randomized = offset.copy();

		// Scale the magnitude of displacement by a factor within [0.8, 1.2]
		randomized.scale(0.8 + Math.random() * 0.4);

		// Rotate the direction by up to +/- PI/10
		randomized.rotate(Math.random() * Math.PI / 5 - Math.PI / 10);

		return randomized;
	}

	/**
	 * Whether two indexes are in the same cell, or one of them matches any cell.
	 * Two zero indexes never count as the same cell.
	 * 
	 * @param index1
	 * @param index2
	 * @return True if same cell, false otherwise.
	 */
	private boolean sameCell(int index1, int index2) {
		return (!(index1 == 0 && index2 == 0))
				&& ((index1 == index2 || index1 == GridModel.ANY_CELL || index2 == GridModel.ANY_CELL));
	}
	
    public List<Particle> topParticles(List<Particle> particles, int max) {
		sortParticles(particles);
		
		// Sorts the given list in place and returns a view of its head, so removals through the
		// view also remove from the given list.
		List<Particle> retval = particles.subList(0, Math.min(max, particles.size()));

		// Trailing infinite particles are dropped, but index 0 is always kept.
		for (int i = retval.size() - 1;
			 i > 0 && retval.get(i).getWeight() == Double.POSITIVE_INFINITY;
			 i--) {
			retval.remove(i);
		}

		
		return retval;
	}
	
	public void sortParticles(List<Particle> particles) {
		Collections.sort(particles, comparator);
	}
    
    static class WeightComparator implements Comparator, Serializable {
    	public int compareWeight(Particle o1, Particle o2) {
  
    		// Orders by ascending weight, so infinite weights sort last.
    		if (o1.getWeight() == o2.getWeight()) {
    			return 0;
    		}
    		
   			return (o1.getWeight() < o2.getWeight()) ? -1 : 1;
    		
    	}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareWeight((Particle)lhs, (Particle)rhs);
		}
    };
    
    private static class CellComparator implements Comparator, Serializable {
    	private Particle origin;
    	private float cellSize;
    	public CellComparator(Particle origin, float cellSize) {
    		this.origin = origin;
    		this.cellSize = cellSize;
    	}
    	
    	public int compareCell(Particle o1, Particle o2) {
    		// Cell numbers truncate toward zero; the order is by x cell, then y cell.
    		int cellX1 =  (int)((o1.getPosition().getX() - origin.getPosition().getX()) / cellSize);
    		int cellY1 =  (int)((o1.getPosition().getY() - origin.getPosition().getY()) / cellSize);
    		int cellX2 =  (int)((o2.getPosition().getX() - origin.getPosition().getX()) / cellSize);
    		int cellY2 =  (int)((o2.getPosition().getY() - origin.getPosition().getY()) / cellSize);
  
    		if (cellX1 == cellX2 && cellY1 == cellY2) {
    			return 0;
    		}
    		
    		if (cellX1 == cellX2) {
    			return (cellY1 < cellY2) ? -1 : 1;
    		}
    		
   			return (cellX1 < cellX2) ? -1 : 1;
    		
    	}

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareCell((Particle)lhs, (Particle)rhs);
		}
		
    }

	/**
	 * Replaces the particles.
	 * @param values
	 */
	public void setParticles(List<Particle> values) {
		particles = values;
	}

	/**
	 * Update the mapState (which includes both the map and the relation between the primary device and the map)
	 */
	@Override
	public void setMapState(MapState state) {
		this.mapState = state;
	}
	
	@Override
	public Position getEstimate() {
		return this.estimate;
	};
	
	@Override
	public MapState getMapState() {
		return this.mapState;
	}	
	
	/**
	 * Update the estimate by averaging the positions of the best particles
	 */
	private void updateEstimate() {
		// With no particles the previous estimate is kept.
		if(particles.size() == 0) return;
		
		sortParticles(particles);
		
		// Find the location estimate for the current time
		Position locationEstimate = new Position(0.0f, 0.0f, particles.get(0).getPosition().getLevel());
		
		// average the particles whose weight is within 1.2 times the best weight
		int numContributions;
		// With a best weight of 5, particles up to weight 6 are averaged; the best one always
		// counts because weights are non-negative, so the division below never sees zero.
		for(numContributions = 0; 
				numContributions < particles.size() && particles.get(numContributions).getWeight() <= 1.2 * particles.get(0).getWeight();
				numContributions++) {
			locationEstimate.setX(locationEstimate.getX() + particles.get(numContributions).getPosition().getX());
			locationEstimate.setY(locationEstimate.getY() + particles.get(numContributions).getPosition().getY());
		}
		
		locationEstimate.setX(locationEstimate.getX() / numContributions);
		locationEstimate.setY(locationEstimate.getY() / numContributions);
		
		estimate = locationEstimate;
	
	}
	
}
