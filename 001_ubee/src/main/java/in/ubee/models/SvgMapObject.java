/*
 * Parses an SVG map stream into a document tree and a drawable, then looks up a floor document
 * with findFloor and the pattern floor.*. The constructor does all parsing and validation and
 * wraps parser, IO and SVG errors in MapParseException. A constructed object therefore has a floor
 * document, width and height on the root, and m_x, m_y, m_w and m_h on the floor. The size and
 * translation getters read these attributes on first use and cache the float, with 0 meaning not
 * yet read.
 */
package in.ubee.models;

import android.graphics.drawable.Drawable;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;
import com.larvalabs.svgandroid.SVGParseException;

import in.ubee.models.exceptions.MapParseException;
import in.ubee.obfuscated.MapObject;
import in.ubee.obfuscated.SvgDocument;
import in.ubee.obfuscated.SvgParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

public class SvgMapObject implements MapObject {

	private SvgDocument rootDocument;
	private SvgDocument floorDocument;
	private SVG svg;
	private Drawable drawable;
	private Pattern floorPattern;
	private float width;
	private float height;
	private float translationX;
	private float translationY;
	private float floorWidth;
	private float floorHeight;
	
	public SvgMapObject(InputStream is) throws MapParseException {
		super();
		
		this.floorPattern = Pattern.compile("floor.*");
		this.floorWidth = 0;
		this.floorHeight = 0;
		
		try{
			// The stream is read into rootDocument first; the SVG builder then reads from
			// rootDocument.getInputStream(), not from is.
			rootDocument = SvgParser.parse(is);
			svg = new SVGBuilder().readFromInputStream(rootDocument.getInputStream()).build();
			drawable = svg.getDrawable();
			
			this.floorDocument = rootDocument.findFloor(this.floorPattern);
			
			// Validation runs after the drawable is built, so a stream that holds valid SVG but
			// lacks a required attribute still throws, and no object is returned.
			validateAttributes();
			
		}catch(XmlPullParserException exception){
			throw new MapParseException("The InputStream could not be parsed into a MapSvgObject", exception);
		}catch(IOException exception){
			throw new MapParseException("The InputStream could not be parsed into a MapSvgObject", exception);
		}catch(SVGParseException exception){
			throw new MapParseException("The InputStream could not be parsed into a MapSvgObject", exception);
		}
		
	}
	
	@Override
	public Drawable getDrawable() {
		// The constructor already sets the drawable, so this branch only rebuilds it from svg when
		// that call gave null.
		if(this.drawable == null){
			this.drawable = this.svg.getDrawable();
		}
		return this.drawable;
	}
	
	/**
	 * Requires the floor document, the root width and height, and floor m_x, m_y, m_w and m_h. The first one
	 * missing throws.
	 */
	private void validateAttributes() throws MapParseException{
		
		boolean hasFloor = this.floorDocument != null;
		
		if(!hasFloor){ 
			throw new MapParseException("The image does not have the floor attribute");
		}

		if(!rootDocument.getAttributes().containsKey("width")){
			throw new MapParseException("The image does not have the width attribute");
		}
		
		if(!rootDocument.getAttributes().containsKey("height")){
			throw new MapParseException("The image does not have the height attribute");
		}
		
		if(hasFloor){
			if(!floorDocument.getAttributes().containsKey("m_x")){
				throw new MapParseException("The image does not have the floor translation X attribute");
			}

			if(!floorDocument.getAttributes().containsKey("m_y")){
				throw new MapParseException("The image does not have the floor translation Y attribute");
			}
			
			if(!floorDocument.getAttributes().containsKey("m_w")){
				throw new MapParseException("The image does not have the floor width attribute");
			}

			if(!floorDocument.getAttributes().containsKey("m_h")){
				throw new MapParseException("The image does not have the floor height attribute");
			}
		}

	}

	@Override
	public float getWidth() {
		// Because 0 marks a value not yet read, a real width of 0 is parsed again on every call.
		// For example, "100px" loses its last two characters and 100.0 is cached. A value shorter
		// than two characters throws StringIndexOutOfBoundsException, and a non-numeric one throws
		// NumberFormatException.
		if(this.width == 0 && rootDocument.getAttributes().containsKey("width")){
			String val = (String) rootDocument.getAttributes().get("width");
			// The value carries a two character unit suffix
			this.width = Float.valueOf(val.substring(0, val.length() - 2));
		}
		return this.width;
	}
	
	@Override
	public float getHeight() {
		if(this.height == 0 && rootDocument.getAttributes().containsKey("height")){
			String val = (String) rootDocument.getAttributes().get("height");
			// The unit is stripped the same way as for width; for example, "250mm" gives 250.0.
			this.height = Float.valueOf(val.substring(0, val.length() - 2));
		}
		return this.height;
	}
	
	@Override
	public float getFloorWidth() {
		// The floor attributes are parsed whole, with no unit stripped, unlike width and height.
		// The floor lookup repeats only when floorDocument is null, which validation rules out for
		// a constructed object.
		if(this.floorWidth == 0){

			if(this.floorDocument == null){
				this.floorDocument = rootDocument.findFloor(this.floorPattern);
			}
			
			if(this.floorDocument != null && floorDocument.getAttributes().containsKey("m_w")){
				String val = (String) floorDocument.getAttributes().get("m_w");
				this.floorWidth = Float.valueOf(val);
			}
		}
		return this.floorWidth;
	}
	
	@Override
	public float getFloorHeight() {
		if(this.floorHeight == 0){

			if(this.floorDocument == null){
				this.floorDocument = rootDocument.findFloor(this.floorPattern);
			}
			
			if(this.floorDocument != null && floorDocument.getAttributes().containsKey("m_h")){
				String val = (String) floorDocument.getAttributes().get("m_h");
				this.floorHeight = Float.valueOf(val);
			}
		}
		return this.floorHeight;
	}
	
	@Override
	public float getTranslationX() {
		// A translation of exactly 0 is read from the attribute again on every call and gives the
		// same 0; a non-numeric m_x throws NumberFormatException.
		if(this.translationX == 0){
			
			if(this.floorDocument == null){
				this.floorDocument = rootDocument.findFloor(this.floorPattern);
			}
			
			if(this.floorDocument != null && floorDocument.getAttributes().containsKey("m_x")){
				String val = (String) floorDocument.getAttributes().get("m_x");
				this.translationX = Float.valueOf(val);
			}
		}
		return this.translationX;
	}
	
	@Override
	public float getTranslationY() {
		if(this.translationY == 0){
			
			if(this.floorDocument == null){
				this.floorDocument = rootDocument.findFloor(this.floorPattern);
			}
			
			if(this.floorDocument != null && floorDocument.getAttributes().containsKey("m_y")){
				String val = (String) floorDocument.getAttributes().get("m_y");
				this.translationY = Float.valueOf(val);
			}
		}
		return this.translationY;
	}

}
