package in.ubee.models.util;

import android.content.Context;
import android.content.SharedPreferences;

import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model kept in the app's preferences under {@link #getUniqueName()}, with its model version and the
 * SDK version ({@link ModelsSetup}) that saved it.
 */
public abstract class PersistentModel extends ModelBase {

	private static final long serialVersionUID = 1L;
	private static final String PREFS = "in.ubee.models.util.PersistentModel";

	private final transient int version;
	private final transient boolean resetOnSdkUpdate;

	/**
	 * @param version the model version; a saved copy of another version goes to onUpgrade/onDowngrade
	 * @param resetOnSdkUpdate drop a saved copy written by another SDK version
	 */
	protected PersistentModel(int version, boolean resetOnSdkUpdate) {
		this.version = version;
		this.resetOnSdkUpdate = resetOnSdkUpdate;
	}

	/** Sets the valid values of the JSON; an invalid value leaves its field unchanged. */
	@Override
	public void parseFromJSON(JSONObject json) {
		try {
			super.parseFromJSON(json);
		} catch (InvalidMappingException ignored) {
			// the other fields are set
		}
	}

	public abstract String getUniqueName();

	protected abstract void onUpgrade(int savedVersion, String savedJsonModel);

	protected abstract void onDowngrade(int savedVersion, String savedJsonModel);

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** @return true if a saved copy was read into this model */
	public boolean restore(Context context) {
		String saved = prefs(context).getString(getUniqueName(), null);
		if (saved == null) {
			return false;
		}
		try {
			JSONObject stored = new JSONObject(saved);
			if (resetOnSdkUpdate && stored.optInt("sdk") != ModelsSetup.getSdkVersion()) {
				clear(context);
				return false;
			}
			int savedVersion = stored.getInt("version");
			String model = stored.getString("model");
			if (savedVersion < version) {
				onUpgrade(savedVersion, model);
			} else if (savedVersion > version) {
				onDowngrade(savedVersion, model);
			} else {
				parseFromJSON(new JSONObject(model));
				return true;
			}
		} catch (Exception e) {
			clear(context);
		}
		return false;
	}

	public boolean save(Context context) {
		try {
			JSONObject stored = new JSONObject();
			stored.put("version", version);
			stored.put("sdk", ModelsSetup.getSdkVersion());
			stored.put("model", parseToJSON().toString());
			return prefs(context).edit().putString(getUniqueName(), stored.toString()).commit();
		} catch (JSONException | InvalidMappingException e) {
			return false;
		}
	}

	protected boolean clear(Context context) {
		return prefs(context).edit().remove(getUniqueName()).commit();
	}
}
