/*
 * Runs an A* search over a graph's nodes that can be resumed for several destinations from one
 * origin. start resets the open queue, the expanded list and the per-node QueueEntry map, then
 * seeds the origin. findPath then either rebuilds a path from stored parents or re-scores the
 * queue for the new destination and continues the search. Each entry's SearchState keeps its
 * scores, flags and parent between findPath calls until start or clear. start must run before
 * findPath, and again after clear, which nulls the queue and list.
 */
package in.ubee.private_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

public class Pathfinder<T> {
	/**
	 * The graph's own list, used only to check that the origin or destination lies in it or leads
	 * into it.
	 */
	private final List<Node<T>> nodes;
	/**
	 * Every node that was given a score, in order. A node appears again each time a shorter path
	 * re-queues it, and findPath looks up the destination here.
	 */
	private LinkedList<Node<T>> expanded;
	private PriorityQueue<QueueEntry<T>> openSet;
	/**
	 * Kept across findPath calls; start and clear() empty it.
	 */
	private final HashMap<Node<T>, QueueEntry<T>> entryMap;
	/**
	 * Set by start and called by both search and updatePriorities.
	 */
	private Heuristic<T> heuristic;

	
	public Pathfinder(final Graph<T> map) {
	    this.nodes = map.getNodes();
		this.openSet = new PriorityQueue<>();
		this.expanded = new LinkedList<>();
		this.entryMap = new HashMap<>();
	}

	// Re-estimates the queued entries against a new target
	private void updatePriorities(Node<T> target) {
	    // A new queue is built because PriorityQueue does not reorder entries whose scores change
	    // in place.
	    PriorityQueue<QueueEntry<T>> updatedSet = new PriorityQueue<>();
		for (QueueEntry<T> queueEntry : openSet) {
            // Only h is recomputed, because g, the cost from the origin, does not depend on the
            // destination.
            queueEntry.state.setHScore(heuristic.estimate(queueEntry.getNode(), target));
            queueEntry.state.setFScore(queueEntry.state.getGScore()
                    + queueEntry.state.getHScore());
			updatedSet.add(queueEntry);
		}
		this.openSet = updatedSet;
	}

	public void start(Node<T> origin, Heuristic<T> heuristic) {
		this.openSet = new PriorityQueue<>();
		this.expanded = new LinkedList<>();
		this.entryMap.clear();
		
		// An origin that is not in the graph's list and leads to no node in it leaves the queue
		// empty, so every later search returns null.
		if (isReachable(origin, this.nodes)) {
			QueueEntry<T> startEntry = new QueueEntry<>(origin);
			// The origin gets g, h and f of zero plus the closed flag, so search treats it as
			// already scored. Its parent stays null, which is where buildPath stops.
			startEntry.state.zeroScores();
			this.openSet.add(startEntry);
			this.entryMap.put(origin, startEntry);
		}

		this.heuristic = heuristic;
		
	}
	
	public void clear() {
		// expanded is null only after an earlier clear, so the map is emptied once.
		if (this.expanded != null) {
            this.entryMap.clear();
		}
		this.openSet = null;
		this.expanded = null;
	}
	
	public ArrayList<Node<T>> findPath(final Node<T> destination) {
		if (isReachable(destination, nodes)) {
			// If the destination was already expanded, its path is rebuilt from stored parents
			// without searching.
			final Node<T> shortCircuit = findNodeWithinDepth(destination, expanded, 0L);
			// With depth 0 the lookup only checks whether the destination itself is in expanded. A
			// node there always has a map entry. If its queued flag is still false, its edges were
			// never processed and a shorter parent may still turn up, so the search continues
			// instead.
			if (shortCircuit == null || !entryMap.get(shortCircuit).state.isQueued()) {
				updatePriorities(destination);
				return search(destination);
			} else {
				return buildPath( shortCircuit);
			}
		}
		
		// unreachable
		return null;
	}
	
	public boolean isReachable(Node<T> node, List<Node<T>> set) {
		// Passing -1 removes the depth limit, because the count only goes further negative and
		// never reaches 0.
		Node<T> destination = findNodeWithinDepth(node, set, -1L);
		
		if (destination == null) {
			return false;
		} else {
			return true;
		}
	}

    // Finds a node of the set reachable from the starting node within the given number of steps; a negative limit means no limit
	public Node<T> findNodeWithinDepth(Node<T> startingNode, List<Node<T>> set, long remainingSteps) {
		// The search is depth-first. A start node already in the set is returned at once;
		// otherwise each edge target is tried in edge order with one step fewer. For example, with
		// limit 1 a direct neighbour in the set is found, but a node two edges away is not.
		if (set.contains(startingNode)) {
			return startingNode;
		} else if (remainingSteps == 0) {
			return null;
		} else {
			Node<T> node = null;
			ArrayList<Edge<T>> edgeSet = startingNode.getEdges();
			for (Edge<T> edge : edgeSet) {
				node = findNodeWithinDepth(edge.getTarget(), set, remainingSteps - 1);
				if (node != null) {
					return node;
				}
			}
		}
		return null;
	}
	
	private ArrayList<Node<T>> search(Node<T> destination) {
	    QueueEntry<T> lastEntry = null;
		while (!openSet.isEmpty()) {
		    // poll returns the entry with the lowest f, ordered by QueueEntry.compareTo.
		    QueueEntry<T> current = openSet.poll();
		    lastEntry = current;
			if (current.getNode() == destination) {
				// Reaching the destination stops the loop; it goes back unexpanded, so that a later
				// search expands it. If the queue empties first, there is no path.
				openSet.add(current);
				break;
			} else {
				// The queued flag here marks an entry whose edges have been processed; neighbours
				// carrying it are skipped below.
				current.state.markQueued();
				ArrayList<Edge<T>> edges = current.getNode().getEdges();
				for (Edge<T> edge : edges) {
                    Node<T> neighbour = edge.getTarget();
                    QueueEntry<T> neighbourEntry = entryMap.get(neighbour);

					// A node seen for the first time gets an entry whose state starts with
					// MAX_VALUE scores.
					if (neighbourEntry == null) {
						neighbourEntry = new QueueEntry<>(neighbour);
						entryMap.put(neighbour, neighbourEntry);
                    } else if (neighbourEntry.state.isQueued()) {
                        continue;
					}

					// For example, a current g of 2 and an edge weight of 3 give 5.
					double tentativeDistance = current.state.getGScore() + edge.getWeight();

                    // The closed flag marks a node that already has scores. On the first visit h
                    // is computed against this destination; a later visit is taken only when it
                    // lowers g, for example 5 against a stored 7.
                    if (!neighbourEntry.state.isClosed()) {
                        neighbourEntry.state.markClosed();
                        neighbourEntry.state.setHScore(this.heuristic.estimate(neighbour, destination));
					} else if (tentativeDistance < neighbourEntry.state.getGScore()) {
						// The entry is removed before its score changes, so the queue is not left
						// ordered by the old f. remove finds it through QueueEntry.equals.
						openSet.remove(neighbourEntry);
					} else {
						continue;
					}
					
					// set & queue
                    neighbourEntry.state.setGScore(tentativeDistance);
                    // f = g + h, so with g 5 and h 4 the entry is queued at 9.
                    neighbourEntry.state.setFScore(neighbourEntry.state.getGScore() + neighbourEntry.state.getHScore());
                    neighbourEntry.state.setParent(current.getNode());
					openSet.add(neighbourEntry);
					expanded.add(neighbour);
				}
			}
		}
		
        // Returns null when the queue ran empty without popping the destination, or when nothing
        // was queued at all.
        return lastEntry == null || lastEntry.getNode() != destination ? null : buildPath(destination);
	}

    // Builds the path from the given node back to the origin by following the parents
	private ArrayList<Node<T>> buildPath(Node<T> lastNode) {
		// The list runs from the given node back to the origin, so for a path A to B to C it holds
		// C, B, A.
		ArrayList<Node<T>> pathAsList = new ArrayList<>();
        pathAsList.add(lastNode);
		
		QueueEntry<T> queueEntry = entryMap.get(lastNode);
		// Stops at the origin, whose parent is null. Every parent here was set by search and so
		// has a map entry.
		while (queueEntry.state.getParent() != null) {
			pathAsList.add(queueEntry.state.getParent());
			queueEntry = entryMap.get(queueEntry.state.getParent());
		}
		
		return pathAsList;
	}


    /**
     * Wraps a Node and parameterized states carrying information about the search status of it.
     * That is, whether it has been queued, its parent, its A* scores, etc.
     */
	private static class QueueEntry<T> implements Comparable {

        private final Node<T> node;
        /**
         * Holds the scores, flags and parent that search reads and writes.
         */
        private final SearchState<T> state;
        private final SearchState<T> reverseState;

        public QueueEntry(Node<T> node) {
            this.node = node;
            this.state = new SearchState<>();
            this.reverseState = new SearchState<>();
        }

        public Node<T> getNode() {
            return node;
        }

        public int compareScore(QueueEntry<T> rhs) {
            // The f difference is reduced to its sign; for example 3.5 against 2.0 gives 1, and
            // equal scores give 0.
            return (int) Math.signum(this.state.getFScore() - rhs.state.getFScore());
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // SearchState does not override hashCode, so this hash follows the identity of the
            // entry's own state.
            result = prime * result + ((state == null) ? 0 : state.hashCode());
            return result;
        }

        @Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof QueueEntry<?>))
				return false;
			QueueEntry<T> other = (QueueEntry<T>) obj;
			if (state == null) {
				if (other.state != null)
					return false;
            } else if (node != other.node) {
				return false;
			}
			return true;
		}

        @Override
        public int compareTo(Object o) {
            return compareScore((QueueEntry<T>) o);
        }

    }
}
