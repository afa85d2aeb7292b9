/*
 * Holds one directed, weighted link to a target node; the source node keeps the edge in its own
 * edge list.
 */
package in.ubee.private_;

import java.io.Serializable;

public class Edge<T> implements Serializable {

	private double weight;
	private final Node<T> target;
	
	public Edge( Node<T> target, double weight ) {
		this.target = target;
		this.weight = weight;
	}
	
	public double getWeight() {
		return weight;
	}
	
	public Node<T> getTarget() {
		return target;
	}
}
