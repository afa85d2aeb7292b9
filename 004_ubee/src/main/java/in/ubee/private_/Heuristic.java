package in.ubee.private_;

/**
 * Informed search heuristic
 */
public interface Heuristic<T> {
	
	/**
	 * Estimated cost from n1 to n2. Pathfinder adds it to the distance so far to rank queued
	 * nodes.
	 */
	public double estimate( Node<T> n1, Node<T> n2 );
	
}
