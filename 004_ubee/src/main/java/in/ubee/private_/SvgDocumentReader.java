package in.ubee.private_;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads an SVG (XML) document into a tree of {@link MapNode}s. Attribute names keep their
 * prefixes, and no external DTD is fetched.
 */
public final class SvgDocumentReader {

	private SvgDocumentReader() {
	}

	/** The root node of the document. */
	public static MapNode read(InputStream input) throws XmlPullParserException, IOException {
		if (input == null) {
			throw new IOException("No input stream to read the SVG document from");
		}
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(input, null);
		Deque<MapNode> open = new ArrayDeque<>();
		MapNode root = null;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				MapNode node = new MapNode(parser.getName());
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					node.getAttributes().put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				if (open.isEmpty()) {
					root = node;
				} else {
					open.peek().getChildren().add(node);
				}
				open.push(node);
			} else if (event == XmlPullParser.END_TAG) {
				open.pop();
			} else if (event == XmlPullParser.TEXT && !open.isEmpty() && !parser.isWhitespace()) {
				open.peek().appendText(parser.getText());
			}
		}
		if (root == null) {
			throw new XmlPullParserException("The document has no root element");
		}
		return root;
	}
}
