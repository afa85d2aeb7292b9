package in.ubee.api.models;

import android.graphics.PointF;

import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.obfuscated.ConfigKey;
import in.ubee.obfuscated.JsonModel;

import org.json.JSONObject;

public class Location extends JsonModel {
	
	private static final long serialVersionUID = -552705204095270197L;

	/**
	 * The JSON keys x, y, z, precision and retail_id fill these fields; z lands in floor and
	 * precision in match.
	 */
	@ConfigKey(value="x")
	private Float x;
	
	@ConfigKey(value="y")
	private Float y;
	
	@ConfigKey(value="z")
	private Integer floor;
	
	@ConfigKey(value="precision")
	private Double match;
	
	@ConfigKey(value="retail_id")
	private String retailId;

	public Location(JSONObject object) throws InvalidMappingException {
		parseFromJSON(object);
	}
	
	/**
	 * Primitive arguments are boxed, so a Location built here has no null coordinates, floor or
	 * match.
	 */
	public Location(float x, float y, int floor, double match, String retailId) {
		this.x = x;
		this.y = y;
		this.floor = floor;
		this.match = match;
		this.retailId = retailId;
	}

	public Float getX() {
		return this.x;
	}

	public void setX(Float x) {
		this.x = x;
	}

	public Float getY() {
		return this.y;
	}

	public void setY(Float y) {
		this.y = y;
	}

	public Integer getFloor() {
		return floor;
	}

	public void setFloor(Integer z) {
		this.floor = z;
	}

	public Double getMatch() {
		return this.match;
	}

	public void setMatch(Double precision) {
		this.match = precision;
	}

	public String getRetailId() {
		return this.retailId;
	}

	public void setRetailId(String retailId) {
		this.retailId = retailId;
	}

	public PointF getPoint() {
		return new PointF(this.x, this.y);
	}
}
