package in.ubee.private_;

import android.annotation.SuppressLint;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonModels;
import in.ubee.models.util.ModelBase;
import in.ubee.models.util.ModelBase.JsonField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Floor plan node as parsed from the backend JSON: its position, section and SVG ids, and its edges to other nodes.
 */
public class NodeData extends ModelBase {

	@JsonField(name = "x")
	private float x;

	@JsonField(name = "y")
	private float y;

	@JsonField(name = "z")
	private int z;

	@JsonField(name = "s_id")
	private String sectionId;

	@JsonField(name = "svg_id")
	private String svgId;

	/**
	 * Read directly by buildGraph. Each entry's n indexes the same "nodes" array this node came
	 * from.
	 */
	@JsonField(name = "e")
	private List<EdgeData> edges;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public int getZ() {
		return z;
	}

	public void setZ(int z) {
		this.z = z;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getSvgId() {
		return svgId;
	}

	public void setSvgId(String svgId) {
		this.svgId = svgId;
	}

	/**
	 * Builds a graph of nodes from node data, represented as node wrappers which will store the weight of the edges themselves.
	 *
	 * @param nodeData
	 *            List of parsed node data
	 * @return An adjacency-list represented graph of nodes
	 */
	public static List<Node<NodeData>> buildGraph(List<NodeData> nodeData) {
		// Two passes: every node is wrapped first so an edge can point forward. For example, node
		// 0 with n=2 needs wrapper 2 to exist already.
		List<Node<NodeData>> wrappedNodes = new ArrayList<>(nodeData.size());
		for (NodeData data : nodeData) {
			wrappedNodes.add(new Node<>(data));
		}
		for (Node<NodeData> node : wrappedNodes) {
			List<EdgeData> edges = node.getValue().edges;
			for (EdgeData edge : edges) {
				int nodeIndex = edge.getNodeIndex();
				Node<NodeData> targetNode = wrappedNodes.get(nodeIndex);
				// The int weight widens to double. Edges are directed, so a two-way link needs an
				// entry on both nodes.
				node.addEdge(new Edge<>(targetNode, edge.getWeight()));
			}
		}
		return wrappedNodes;
	}

	public static List<NodeData> parseNodes(JSONObject response) throws InvalidMappingException {
		// Raw cast over the list parsed from the response's "nodes" array as NodeData.
		return (List) JsonModels.parseList(response, NodeData.class, "nodes", new ArrayList());
	}

	@SuppressLint("DefaultLocale")
	@Override
	public String toString() {
		// Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale.
		return String.format(Locale.ENGLISH, "x: %f, y: %f, z:%d, svgId:%s", x, y, z, svgId);
	}

}
