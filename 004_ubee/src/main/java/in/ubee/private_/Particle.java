package in.ubee.private_;

public class Particle {

	private Position position;
	private double weight;

	Particle(Position position, double weight) {
		setPosition(position);
		setWeight(weight);
	}

	/**
	 * @return the position
	 */
	public Position getPosition() {
		return position;
	}

	/**
	 * @param position the position to set
	 */
	public void setPosition(Position position) {
		this.position = position;		
	}
	
	
	/**
	 * Deep copy: the position is duplicated, so clusterParticles can move the copy's position
	 * without touching this particle.
	 */
	public Particle copy() {
		return new Particle(new Position(getPosition().getX(), getPosition().getY(), getPosition().getLevel()), getWeight());		
	}
	/**
	 * @return the weight
	 */
	public double getWeight() {
		return weight;
	}

	/**
	 * @param weight
	 *            the weight to set
	 */
	public void setWeight(double weight) {
		this.weight = weight;
	}
}
