/*
 * Parses an SVG floor map once in the constructor. XmlTreeParser builds an element tree, which is
 * written back to a stream for svgandroid to render as a Drawable, and the child matching
 * floorPattern becomes the floor element. Construction fails with ApplicationException2 unless the
 * root has width and height and the floor element has m_x, m_y, m_w and m_h. The size getters
 * parse those attributes on first use and cache them in float fields.
 */
package in.ubee.models;

import android.graphics.drawable.Drawable;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;
import com.larvalabs.svgandroid.SVGParseException;

import in.ubee.models.exceptions.ApplicationException2;
import in.ubee.obfuscated.SvgElement;
import in.ubee.obfuscated.XmlTreeParser;
import in.ubee.obfuscated.ZoomImageSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

/**
 * SVG floor map that exposes its size and floor attributes to ZoomImageSource users.
 */
public class SvgMapObject implements ZoomImageSource{
	private Drawable drawable;
	private SVG svg;
	
	private SvgElement svgDocument;
	private SvgElement floorDocument;
	
	private Pattern floorPattern = Pattern.compile("floor.*");
	
	private float width;
	private float height;
	private float floorX;
	private float floorY;
	/**
	 * Every cached size uses 0 to mean "not read yet", so an attribute whose real value is 0 is
	 * parsed again on each call.
	 */
	private float floorWidth = 0;
	private float floorHeight = 0;

	public SvgMapObject(InputStream in) throws ApplicationException2{
		try {
			svgDocument = XmlTreeParser.parse(in);
			// The tree is written back to a stream because XmlTreeParser has already consumed the
			// input stream.
			svg = new SVGBuilder()
            		.readFromInputStream(svgDocument.toStream())
            		.build();
            drawable = svg.getDrawable();
            
            // Validation runs after the drawable has been built, so a missing attribute is
            // reported only after the SVG has been rendered.
            floorDocument = svgDocument.findChild(floorPattern);
            validateAttributes();
		} catch (XmlPullParserException e) {
			throw new ApplicationException2("The InputStream could not be parsed into a MapSvgObject", e);
		} catch (IOException e) {
			throw new ApplicationException2("The InputStream could not be parsed into a MapSvgObject", e);
		} catch (SVGParseException e) {
			throw new ApplicationException2("The InputStream could not be parsed into a MapSvgObject", e);
		}
	}
	
	@Override
	public Drawable getDrawable() {
		// Renders again if the drawable built in the constructor is null.
		if(drawable == null){
			drawable = svg.getDrawable();
		}
		return drawable;
	}
	
	private void validateAttributes() throws ApplicationException2{
		boolean hasFloor = (floorDocument != null);
		if(!hasFloor){
			throw new ApplicationException2("The image does not have the floor attribute");
		}
		if(!svgDocument.getAttributes().containsKey("width")){
			throw new ApplicationException2("The image does not have the width attribute");
		}
		if(!svgDocument.getAttributes().containsKey("height")){
			throw new ApplicationException2("The image does not have the height attribute");
		}
		if(hasFloor){
			if(!floorDocument.getAttributes().containsKey("m_x")){
				throw new ApplicationException2("The image does not have the floor translation X attribute");
			}
			if(!floorDocument.getAttributes().containsKey("m_y")){
				throw new ApplicationException2("The image does not have the floor translation Y attribute");
			}
			if(!floorDocument.getAttributes().containsKey("m_w")){
				throw new ApplicationException2("The image does not have the floor width attribute");
			}
			if(!floorDocument.getAttributes().containsKey("m_h")){
				throw new ApplicationException2("The image does not have the floor height attribute");
			}
		}
	}
	
	@Override
	public float getMeasuredWidth(){
		// The value must end in a two-character unit: "800px" becomes "800" and then 800.0. A
		// non-numeric remainder throws NumberFormatException.
		if(width == 0 && svgDocument.getAttributes().containsKey("width")){
			String str = svgDocument.getAttributes().get("width");
			// drop the two-character unit suffix
			width = Float.valueOf(str.substring(0, str.length()-2));
		}
		return width;
	}
	
	@Override
	public float getMeasuredHeight(){
		if(height == 0 && svgDocument.getAttributes().containsKey("height")){
			String str = svgDocument.getAttributes().get("height");
			// drop the two-character unit suffix
			height = Float.valueOf(str.substring(0, str.length()-2));
		}
		return height;
	}
	
	@Override
	public float getFloorWidth(){
		// The constructor already set floorDocument, so the lookup here runs only if it is null.
		if(floorWidth == 0){
			if(floorDocument == null){
				floorDocument = svgDocument.findChild(floorPattern);
			}
			if(floorDocument != null){
				if(floorDocument.getAttributes().containsKey("m_w")){
					floorWidth = Float.valueOf(floorDocument.getAttributes().get("m_w"));
				}
			}
		}
		
		return floorWidth;
	}
	
	/**
	 * Returns the floor's m_h value, with the same 0 caching as getFloorWidth.
	 */
	@Override
	public float getFloorHeight(){
		if(floorHeight == 0){
			if(floorDocument == null){
				floorDocument = svgDocument.findChild(floorPattern);
			}
			if(floorDocument != null){
				if(floorDocument.getAttributes().containsKey("m_h")){
					floorHeight = Float.valueOf(floorDocument.getAttributes().get("m_h"));
				}
			}
		}
		
		return floorHeight;
	}
	
	@Override
	public float getFloorX(){
		if(floorX == 0){
			if(floorDocument == null){
				floorDocument = svgDocument.findChild(floorPattern);
			}
			if(floorDocument != null){
				if(floorDocument.getAttributes().containsKey("m_x")){
					floorX = Float.valueOf(floorDocument.getAttributes().get("m_x"));
				}
			}
		}
		
		return floorX;
	}
	
	@Override
	public float getFloorY(){
		if(floorY == 0){
			if(floorDocument == null){
				floorDocument = svgDocument.findChild(floorPattern);
			}
			if(floorDocument != null){
				if(floorDocument.getAttributes().containsKey("m_y")){
					floorY = Float.valueOf(floorDocument.getAttributes().get("m_y"));
				}
			}
		}
		
		return floorY;
	}

}
