/*
 * Parses an XML stream into a tree of SvgElement nodes by recursive descent over a pull parser.
 * parse creates the parser and stores it in the static field that parseRoot and parseElement read,
 * so both rely on parse having run first.
 */
package in.ubee.obfuscated;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * Parser that generates a SvgElement tree from a XML source (InputStream)
 * 
 * 
 */
public class XmlTreeParser {
 
	static XmlPullParser parser;
	
	public static SvgElement parse(InputStream inputSource) throws XmlPullParserException, IOException {
		if (inputSource == null){
			throw new IOException("Inputstream is null from the server");
		}
		SvgElement root = null;

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		parser = factory.newPullParser();
		parser.setInput(new InputStreamReader(inputSource));

		if (parser.getEventType() == XmlPullParser.START_DOCUMENT) {
			root = parseRoot();
		}

		return root;
	}

	private static SvgElement parseRoot() throws XmlPullParserException, IOException {
		SvgElement root = null;

		int eventType = parser.next();

		// Returns null unless the first event after the document start is an element.
		if (eventType != XmlPullParser.START_TAG)
			return null;

		root = parseElement();

		return root;
	}

	private static SvgElement parseElement() throws XmlPullParserException, IOException {
		SvgElement element = new SvgElement();
		element.setTagName(parser.getName());

		int attributesCount = parser.getAttributeCount();
		if (attributesCount > 0) {
			HashMap<String, String> attrs = new HashMap<String, String>(attributesCount);
			for (int i = 0; i < attributesCount; i++) {
				// Namespace awareness makes these local names, so attributes that share a local
				// name in different namespaces overwrite each other in the map.
				attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
			}

			element.setAttributes(attrs);
		}

		int eventType = parser.next();
		// Text is skipped. Each nested START_TAG recurses and consumes its own END_TAG, so this
		// loop stops at this element's own end. Example: <g><path/></g> yields g with one child,
		// path.
		while (eventType != XmlPullParser.END_TAG) {
			if (eventType == XmlPullParser.START_TAG)
				element.children.add(parseElement());

			eventType = parser.next();
		}

		return element;
	}
}
