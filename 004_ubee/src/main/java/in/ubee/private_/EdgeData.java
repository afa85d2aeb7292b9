package in.ubee.private_;

import in.ubee.models.util.ModelBase;
import in.ubee.models.util.ModelBase.JsonField;

/**
 * Edge of a floor plan node as parsed from JSON: the index of the target node in the node array, with an associated
 * weight. Only used until the nodes are built into a graph of {@link Node}s.
 */
public class EdgeData extends ModelBase {

	@JsonField(name = "w")
	private int weight;

	@JsonField(name = "n")
	private int nodeIndex;

	public int getWeight() {
		return weight;
	}

	public int getNodeIndex() {
		return nodeIndex;
	}
}
