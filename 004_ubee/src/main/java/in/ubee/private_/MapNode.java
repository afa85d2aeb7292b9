package in.ubee.private_;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One element of an SVG document (see {@link SvgDocumentReader}): its tag, attributes, text and
 * children. Nodes are found by their "id" attribute.
 */
public class MapNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String SVG_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";

	private final String tagName;
	private final Map<String, String> attributes = new LinkedHashMap<>();
	private final List<MapNode> children = new ArrayList<>();
	private final StringBuilder text = new StringBuilder();

	public MapNode(String tagName) {
		this.tagName = tagName;
	}

	public String getTagName() {
		return tagName;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public List<MapNode> getChildren() {
		return children;
	}

	void appendText(String value) {
		text.append(value);
	}

	/** The first node, depth first and this one included, whose whole id matches the pattern; else null. */
	public MapNode findByPattern(Pattern pattern) {
		String id = attributes.get("id");
		if (id != null && pattern.matcher(id).matches()) {
			return this;
		}
		for (MapNode child : children) {
			MapNode found = child.findByPattern(pattern);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The node with this id, depth first and this one included; else null. */
	public MapNode findById(String id) {
		if (id == null) {
			return null;
		}
		if (id.equals(attributes.get("id"))) {
			return this;
		}
		for (MapNode child : children) {
			MapNode found = child.findById(id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The whole document as SVG text. */
	public String toSvg() {
		StringBuilder out = new StringBuilder(SVG_HEADER);
		write(out);
		return out.toString();
	}

	/** A document with this node's attributes around the one node with the given id. */
	public String toSvgOf(String id) throws SvgException {
		MapNode node = findById(id);
		if (node == null) {
			throw new SvgException("No node with id " + id);
		}
		StringBuilder out = new StringBuilder(SVG_HEADER);
		out.append('<').append(tagName);
		writeAttributes(out);
		out.append(">\n");
		node.write(out);
		out.append("</").append(tagName).append(">\n");
		return out.toString();
	}

	private void write(StringBuilder out) {
		out.append('<').append(tagName);
		writeAttributes(out);
		if (children.isEmpty() && text.length() == 0) {
			out.append("/>\n");
			return;
		}
		out.append('>').append(escape(text.toString()));
		for (MapNode child : children) {
			child.write(out);
		}
		out.append("</").append(tagName).append(">\n");
	}

	private void writeAttributes(StringBuilder out) {
		for (Map.Entry<String, String> attribute : attributes.entrySet()) {
			out.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
		}
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
