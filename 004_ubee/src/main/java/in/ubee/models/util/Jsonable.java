package in.ubee.models.util;

import in.ubee.models.exceptions.InvalidMappingException;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A model that converts itself to and from JSON.
 */
public interface Jsonable extends Serializable {

	JSONObject parseToJSON() throws InvalidMappingException;

	void parseFromJSON(JSONObject json) throws InvalidMappingException;
}
