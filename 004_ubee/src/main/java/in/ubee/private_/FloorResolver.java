package in.ubee.private_;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds which node of a floor holds a point (in the SVG's coordinates). Shapes: rect, circle,
 * ellipse, and polygon, polyline or path taken as the polygon of their coordinate pairs; any other
 * node holds the point when one of its children does.
 */
public final class FloorResolver {

	private static final Pattern NUMBER = Pattern.compile("-?\\d*\\.?\\d+(?:[eE][-+]?\\d+)?");

	private final MapNode floor;

	private FloorResolver(MapNode floor) {
		this.floor = floor;
	}

	public static FloorResolver create(MapNode floor) {
		return new FloorResolver(floor);
	}

	/** The id of the innermost store node at the point, else of the innermost hall node there, else null. */
	public String findNodeIdAt(PointF point, Pattern store, Pattern hall) {
		String id = find(floor, point, store);
		return id != null ? id : find(floor, point, hall);
	}

	private static String find(MapNode node, PointF point, Pattern pattern) {
		for (MapNode child : node.getChildren()) {
			String id = find(child, point, pattern);
			if (id != null) {
				return id;
			}
		}
		String id = node.getAttributes().get("id");
		return id != null && pattern.matcher(id).matches() && contains(node, point) ? id : null;
	}

	private static boolean contains(MapNode node, PointF p) {
		Map<String, String> a = node.getAttributes();
		switch (node.getTagName()) {
			case "rect":
				float x = number(a.get("x")), y = number(a.get("y"));
				return p.x >= x && p.y >= y && p.x <= x + number(a.get("width")) && p.y <= y + number(a.get("height"));
			case "circle":
			case "ellipse":
				float rx = number(a.containsKey("r") ? a.get("r") : a.get("rx"));
				float ry = number(a.containsKey("r") ? a.get("r") : a.get("ry"));
				float dx = (p.x - number(a.get("cx"))) / rx, dy = (p.y - number(a.get("cy"))) / ry;
				return dx * dx + dy * dy <= 1;
			case "polygon":
			case "polyline":
				return inPolygon(numbers(a.get("points")), p);
			case "path":
				return inPolygon(numbers(a.get("d")), p);
			default:
				for (MapNode child : node.getChildren()) {
					if (contains(child, p)) {
						return true;
					}
				}
				return false;
		}
	}

	/** Ray casting over the vertices (x0, y0, x1, y1, ...). */
	private static boolean inPolygon(List<Float> v, PointF p) {
		boolean inside = false;
		int n = v.size() / 2;
		for (int i = 0, j = n - 1; i < n; j = i++) {
			float xi = v.get(2 * i), yi = v.get(2 * i + 1), xj = v.get(2 * j), yj = v.get(2 * j + 1);
			if ((yi > p.y) != (yj > p.y) && p.x < (xj - xi) * (p.y - yi) / (yj - yi) + xi) {
				inside = !inside;
			}
		}
		return inside;
	}

	private static List<Float> numbers(String value) {
		List<Float> numbers = new ArrayList<>();
		if (value != null) {
			Matcher m = NUMBER.matcher(value);
			while (m.find()) {
				numbers.add(Float.parseFloat(m.group()));
			}
		}
		return numbers;
	}

	private static float number(String value) {
		List<Float> numbers = numbers(value);
		return numbers.isEmpty() ? 0 : numbers.get(0);
	}
}
