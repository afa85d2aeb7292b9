/*
 * Parses an SVG map stream into a node tree and picks out the floor node, whose m_x, m_y, m_w and
 * m_h attributes give the floor's placement and size. The stream constructor reads the document,
 * finds the floor node, checks the required attributes, builds a FloorResolver from the floor node
 * and renders a PictureDrawable. After that, the size getters parse and cache attribute values,
 * and the node lookups search within the floor node. Point lookups go through the FloorResolver to
 * get a store or hall id, which is then resolved back to a node.
 */
package in.ubee.models;

import android.graphics.PointF;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;

import in.ubee.api.exception.MapInvalidImageException;
import in.ubee.private_.DebugFlags;
import in.ubee.private_.FloorResolver;
import in.ubee.private_.MapNode;
import in.ubee.private_.MapSource;
import in.ubee.private_.StreamUtils;
import in.ubee.private_.SvgDocumentReader;
import in.ubee.private_.SvgException;
import in.ubee.private_.SvgParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

public class MapSvgObject implements MapSource {

    private MapNode svgDocument;
    private MapNode floorNode;
    private PictureDrawable drawable;
    
    
	private float width;
	private float height;
	private float floorX;
	private float floorY;
	private float floorWidth;
	private float floorHeight;
	private FloorResolver floorResolver;
	
	/**
	 * Floor nodes are matched by "floor." followed by digits, for example "floor.3".
	 */
	private static final Pattern MAP_FLOOR_PATTERN = Pattern.compile("floor\\.\\d+");
	private static final Pattern HALL_PATTERN = Pattern.compile("hall");
	private static final Pattern STORE_PATTERN = Pattern.compile("store.*");
    

    /**
     * Leaves the document, floor node and resolver null; the lookup and size methods dereference
     * them, so they need an instance built from a stream.
     */
    public MapSvgObject() {

    }

    public MapSvgObject(byte[] byteArray) throws MapInvalidImageException {
        this(StreamUtils.toInputStream(byteArray));
    }

    public MapSvgObject(InputStream inputStream) throws MapInvalidImageException {
    	try {
    		floorWidth = 0;
    		floorHeight = 0;
    		// Parser and IO failures from here on are wrapped in MapInvalidImageException; a
    		// missing attribute throws it straight from validateAttributes.
    		svgDocument = SvgDocumentReader.read(inputStream);
    		floorNode = svgDocument.findByPattern(MAP_FLOOR_PATTERN);
    		validateAttributes();
    		floorResolver = FloorResolver.create(floorNode);
			render(true);
		} catch (XmlPullParserException | IOException e) {
			throw new MapInvalidImageException("The InputStream could not be parsed into a MapSvgObject", e);
		}
	}

    
    
    
    @Override
    public PictureDrawable render(final boolean force) {
        if (force || drawable == null) {
        	try {
        		drawable = new SvgParser().parse(svgDocument.toSvg()).build().toPictureDrawable();
        	} catch (IOException e) {
        		if (DebugFlags.isErrorLoggingEnabled()) {
        			Log.e("MapSvgObjectManager", "Error to generate SVG image: " + e.getMessage());
        		}
        	}
        }
        
        return drawable;
    }


	/**
	 * Fails on the first missing item, checked in this order: floor node, then document width and
	 * height, then the floor's m_x, m_y, m_w and m_h.
	 */
	private void validateAttributes() throws MapInvalidImageException {
		if (floorNode == null) {
			throw new MapInvalidImageException("The image does not have the floor attribute");
		}
		if (!svgDocument.getAttributes().containsKey("width")) {
			throw new MapInvalidImageException("The image does not have the width attribute");
		}
		if (!svgDocument.getAttributes().containsKey("height")) {
			throw new MapInvalidImageException("The image does not have the height attribute");
		}
		if (!floorNode.getAttributes().containsKey("m_x")) {
			throw new MapInvalidImageException("The image does not have the floor translation X attribute");
		}
		if (!floorNode.getAttributes().containsKey("m_y")) {
			throw new MapInvalidImageException("The image does not have the floor translation Y attribute");
		}
		if (!floorNode.getAttributes().containsKey("m_w")) {
			throw new MapInvalidImageException("The image does not have the floor width attribute");
		}
		if (!floorNode.getAttributes().containsKey("m_h")) {
			throw new MapInvalidImageException("The image does not have the floor height attribute");
		}
	}

	@Override
	public float getWidth() {
		// A cached 0 means the value has not been computed yet, so a genuine 0 is parsed again on
		// each call. The last two characters are cut off as a unit suffix; for example "320px"
		// becomes "320" and then 320.0.
		if(width == 0 && svgDocument.getAttributes().containsKey("width")){
			String widthWithUnit = svgDocument.getAttributes().get("width");
			width = Float.valueOf(widthWithUnit.substring(0, widthWithUnit.length() - 2));
		}
		return width;
	}

	@Override
	public float getHeight() {
		if(height == 0 && svgDocument.getAttributes().containsKey("height")){
			String heightWithUnit = svgDocument.getAttributes().get("height");
			height = Float.valueOf(heightWithUnit.substring(0, heightWithUnit.length() - 2));
		}
		return height;
	}

	@Override
	public float getFloorWidth() {
		// The floor attributes are parsed as plain numbers with no unit stripped, unlike width and
		// height, and each is cached after its first non-zero read.
		if(floorWidth == 0){
			if(floorNode == null){
				floorNode = svgDocument.findByPattern(MAP_FLOOR_PATTERN);
			}
			if(floorNode != null && floorNode.getAttributes().containsKey("m_w")){
				floorWidth = Float.valueOf(floorNode.getAttributes().get("m_w"));
			}
			
		}
		return floorWidth;
	}

	@Override
	public float getFloorHeight() {
		if(floorHeight == 0){
			if(floorNode == null){
				floorNode = svgDocument.findByPattern(MAP_FLOOR_PATTERN);
			}
			if(floorNode != null && floorNode.getAttributes().containsKey("m_h")){
				floorHeight = Float.valueOf(floorNode.getAttributes().get("m_h"));
			}
		}
		return floorHeight;
	}

	@Override
	public float getFloorX() {
		if(floorX == 0){
			if(floorNode == null){
				floorNode = svgDocument.findByPattern(MAP_FLOOR_PATTERN);
			}
			if(floorNode != null && floorNode.getAttributes().containsKey("m_x")){
				floorX = Float.valueOf(floorNode.getAttributes().get("m_x"));
			}
 		}
		return floorX;
	}

	@Override
	public float getFloorY() {
		if(floorY == 0){
			if(floorNode == null){
				floorNode = svgDocument.findByPattern(MAP_FLOOR_PATTERN);
			}
			if(floorNode != null && floorNode.getAttributes().containsKey("m_y")){
				floorY = Float.valueOf(floorNode.getAttributes().get("m_y"));
			}
		}
		return floorY;
	}

    /**
     * The resolver looks for the node at the point among ids matching store.* and hall.
     */
    public String getLocationName(PointF point) {
        return floorResolver.findNodeIdAt(point, STORE_PATTERN, HALL_PATTERN);
    }

	@Override
	public List<MapNode> getStores() {
		// Returns the children of the node with id "stores" found under the floor node.
		return floorNode.findById("stores").getChildren();
	}

	@Override
	public MapNode getHall() {
		return getNode("hall");
	}

	@Override
	public MapNode getNode(String id) {
		return floorNode.findById(id);
	}

	@Override
	public MapNode getNodeAt(PointF point) {
		// Combines the resolver lookup with getNode, so a point outside any store or hall depends
		// on what getNode does with the returned id.
		return getNode(getLocationName(point));
	}

	@Override
	public MapNode getDocument() {
		return svgDocument;
	}

	@Override
	public PictureDrawable renderNode(String node) {
		try {
			return new SvgParser().parse(svgDocument.toSvgOf(node)).build().toPictureDrawable();
		} catch (SvgException | IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
