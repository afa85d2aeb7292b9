/*
 * Mutable A* bookkeeping for one node: the f, g and h scores, the parent on the best known path,
 * and the queued and closed flags that Pathfinder sets. A new state is unscored, with every score
 * at Double.MAX_VALUE. zeroScores turns a state into an origin.
 */
package in.ubee.private_;

import java.io.Serializable;

public class SearchState<T> implements Serializable {
	private boolean queued;
	private boolean closed;
	private Node<T> parent;
	private double fScore;
	private double gScore;
	private double hScore;
	private int steps;
	
	public SearchState(){
		reset();
	}

	public void markClosed() {
		this.closed = true;
	}
	
	
	public void zeroScores(){
		steps = 0;
		// Setting closed marks the origin as already scored, so search never gives it a fresh h.
		closed = true;
		gScore = 0;
		hScore = 0;
		fScore = 0;
	}
	
	/**
	 * reset leaves parent untouched.
	 */
	public void reset(){
		this.queued = false;
		this.closed = false;
		this.steps = 0;

		// MAX_VALUE stands for an unknown cost, so any real path compares lower.
		gScore = Double.MAX_VALUE;
		hScore = Double.MAX_VALUE;
		fScore = Double.MAX_VALUE;
	}
	
	public void markQueued() {
		this.queued = true;
	}

	public double getFScore() {
		return fScore;
	}
	public void setFScore(double fScore) {
		this.fScore = fScore;
	}
	public double getGScore() {
		return gScore;
	}
	public void setGScore(double gScore) {
		this.gScore = gScore;
	}
	public double getHScore() {
		return hScore;
	}
	public void setHScore(double hScore) {
		this.hScore = hScore;
	}
	public Node<T> getParent() {
		return parent;
	}
	public void setParent(Node<T> parent) {
		this.parent = parent;
	}
	public boolean isClosed() {
		return closed;
	}
	public boolean isQueued() {
		return queued;
	}

}
