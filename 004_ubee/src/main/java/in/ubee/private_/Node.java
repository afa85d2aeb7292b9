package in.ubee.private_;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Graph node of arbitrary value type
 *
 * @param <T>
 *            Node value type
 */
public class Node<T> implements Serializable {

	private T value;
	/**
	 * Outgoing edges only. getEdges returns this list itself, so callers can modify it.
	 */
	private ArrayList<Edge<T>> edges;
	
	public Node() {
		edges = new ArrayList<>();
	}
	
	public Node(T value) {
		this.value = value;
		edges = new ArrayList<>();
	}

	public ArrayList<Edge<T>> getEdges() {
		return edges;
	}
	
	public void addEdge( Edge<T> edge ) {
		edges.add(edge);
	}
	
	/**
	 * Removes only the first edge to the given node, matched by identity. Later edges to the same
	 * node remain.
	 */
	public void removeEdge(Node<T> node) {
	    // After removing an item it will be incompatible with the current iterator, throws ConcurrentModification
	    Edge<T> edgeToRemove = null;
	    for (Edge<T> edge : edges) {
            if (edge.getTarget() == node) {
                edgeToRemove = edge;
                break;
            }
		}

		if (edgeToRemove != null) {
            edges.remove(edgeToRemove);
        }
	}
	
	public T getValue() {
		return value;
	}
}
