/*
 * Position estimator driven by FilterHandler: update seeds it, correct and applyOffset refine it,
 * getEstimate reads it after each.
 */
package in.ubee.private_;

public interface LocationFilter {
	public void update(Position update, double accuracy);
	public void correct(Position position);
	public void applyOffset(Displacement offset);
	public Position getEstimate();
	public void setMapState(MapState state);
    public MapState getMapState();
	
}
