/*
 * Stores a graph's nodes as a list, with each node carrying its own outgoing edges. Iterating
 * yields the node values rather than the Node objects.
 */
package in.ubee.private_;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Graph composed of nodes and edges of arbitrary content
 *
 * @param <T>
 *            Node value type
 */
public class Graph<T> implements Serializable, Iterable<T> {

	private List<Node<T>> nodes;

    public Graph () {
        nodes = new ArrayList<>();
    }

    public Graph ( List<Node<T>> nodes ) {
        // The given list is kept by reference, so later changes to it show through getNodes and
        // the iterator.
        this.nodes = nodes;
    }

	public List<Node<T>> getNodes() {
		return nodes;
	}

	@Override
	public Iterator<T> iterator() {
		return new NodeIterator();
	}

	class NodeIterator implements Iterator<T> {

        private final Iterator<Node<T>> delegate = nodes.iterator();

		@Override
		public boolean hasNext() {
			return delegate.hasNext();
		}

		@Override
		public T next() {
			return delegate.next().getValue();
		}

		@Override
		public void remove() {
			// Removing through the iterator removes the whole Node from the backing list.
			delegate.remove();
		}
    }

}
