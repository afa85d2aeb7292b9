package in.ubee.api.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import in.ubee.api.profile.UserProfile;
import in.ubee.models.Category;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.Jsonable;
import in.ubee.models.util.JsonModels;
import in.ubee.private_.ApiValidator;
import in.ubee.private_.LocaleUtils;
import in.ubee.private_.LogTags;
import in.ubee.private_.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for an advertisement request.
 */
public final class AdRequest implements Jsonable {

    private static final long serialVersionUID = 6305817313828502790L;

    private static final String TAG = LogTags.tagFor(AdRequest.class);
	//-----------------------------------------------------
	// json constants
    private static final String JSON_PROFILE = "user_profile";
    private static final String JSON_KEYWORDS = "keywords";
    private static final String JSON_REQUEST_AGENT = "req_agent";
    private static final String JSON_QUERY = "query";
    private static final String JSON_CATEGORIES = "categories";
    private static final String JSON_LOCALE = "locale";

    //-----------------------------------------------------
    // properties
    private UserProfile mUserProfile;
    private Set<String> mKeywords;
    private String mRequestAgent;
    private String mQuery;
    private List<Category> mCategories;
    private Locale mLocale;

    //================================================================================
    // Public
    //================================================================================

    @Override
    public JSONObject parseToJSON() {
        // Null or empty fields are left out. Conversion errors are swallowed, so a partly filled
        // object can be returned.
        JSONObject jsonObject = new JSONObject();
        try {
            if (mUserProfile != null) {
                jsonObject.put(JSON_PROFILE, mUserProfile.parseToJSON());
            }
            if (!ApiValidator.isEmpty(mKeywords)) {
                jsonObject.put(JSON_KEYWORDS, JsonModels.toJSONArray(mKeywords));
            }
            if (!ApiValidator.isNullOrEmpty(mQuery)) {
                jsonObject.put(JSON_QUERY, mQuery);
            }
            if (!ApiValidator.isNullOrEmpty(mRequestAgent)) {
                jsonObject.put(JSON_REQUEST_AGENT, mRequestAgent);
            }
            if (!ApiValidator.isEmpty(mCategories)) {
                jsonObject.put(JSON_CATEGORIES, Category.parseListToJSONArray(mCategories));
            }
            // The locale is written only together with categories, keywords or a query. A request
            // with a locale and none of those gets no locale key.
            if (mLocale != null &&
                    (!ApiValidator.isEmpty(mCategories)
                            || !ApiValidator.isEmpty(mKeywords)
                            || !ApiValidator.isNullOrEmpty(mQuery)))
                jsonObject.put(JSON_LOCALE, LocaleUtils.format(mLocale));
        } catch (InvalidMappingException | JSONException ignore) {}
        return jsonObject;
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException {
        try {
            // Only keys present in the JSON overwrite fields. Absent keys keep the current values,
            // which matters when parsing into a non-empty request.
            if (json.has(JSON_PROFILE)) {
                mUserProfile = new UserProfile();
                mUserProfile.parseFromJSON(json.getJSONObject(JSON_PROFILE));
            }
            if (json.has(JSON_KEYWORDS)) {
                mKeywords = new HashSet<>();
                JsonModels.fillFromJSONArray(json.getJSONArray(JSON_KEYWORDS), mKeywords);
            }
            if (json.has(JSON_QUERY)) {
                mQuery = json.getString(JSON_QUERY);
            }
            if (json.has(JSON_REQUEST_AGENT)) {
                mRequestAgent = json.getString(JSON_REQUEST_AGENT);
            }
            if (json.has(JSON_CATEGORIES)) {
                mCategories = new ArrayList<>();
                mCategories  = Category.parseListFromJSONArray(json.getJSONArray(JSON_CATEGORIES));
            }

            // The locale has its own catch so a bad value gets a specific message. That
            // InvalidMappingException is not a JSONException, so it passes the outer catch
            // unchanged.
            if (json.has(JSON_LOCALE)) {
                try {
                    mLocale = LocaleUtils.parse(json.getString(JSON_LOCALE));
                } catch (JSONException e) {
                    throw new InvalidMappingException("Invalid locale parsing");
                }
            }
        } catch (JSONException e) {
            // Keeps the JSON error's stack trace on the wrapping exception.
            InvalidMappingException exception = new InvalidMappingException("Invalid JSONMapping for AdRequest");
            exception.setStackTrace(e.getStackTrace());
            throw exception;
        }
    }

    /**
     * Save this request's fields as a default request for further ad loading initialization.
     * <br/> Please note that no fields are copied by reference.
     * @param context
     *            The context in which to save this request.
     * @see #defaultRequest(Context)
     */
    @Deprecated
    public void saveAsDefaultRequest(Context context) {
        // Stored as the parseToJSON string, so anything it omits is lost. For example, a request
        // holding only a locale is saved as {} and loads back without it.
        JSONObject jsonObject = parseToJSON();
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("ad_request", jsonObject.toString());
        StringUtils.applyEdits(editor);
    }

    /**
     * Load default request from the shared preferences.
     * @param context the context to resolve a preferences file.
     */
    @Deprecated
    private void loadDefaultRequest(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // A missing key leaves the request empty. Unreadable stored JSON is ignored, possibly
        // after some fields were already set.
        if (prefs.contains("ad_request")) {
            try {
                String defautRequestString = prefs.getString("ad_request", "");
                parseFromJSON(new JSONObject(defautRequestString));
            } catch (InvalidMappingException | JSONException ignore) { }
        }
    }

    /** Delete stored default request from the shared preferences. */
    @SuppressLint("CommitPrefEdits")
    @Deprecated
    public static void clearDefaultRequest(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove("ad_request");
        StringUtils.applyEdits(editor);
    }

    //================================================================================
    // Helper methods
    //================================================================================

    /**
     * Get the preferences file that stores the default ad request.
     * @param context the context to get the preferences from.
     * @return the requested preference.
     */
    private static SharedPreferences getPrefs(Context context) {
        // Saving, loading and clearing all use this private file and the "ad_request" key;
        // changing either leaves earlier stored requests unread.
        return context.getSharedPreferences("in.ubee.api.ad_request", Context.MODE_PRIVATE);
    }

	/**
	 * Retrieves a default request for ad loading initialization. All stored values are copied to the newly created instance by value.
	 * If the request was not saved previously, an empty {@link AdRequest} is returned.
	 * Any fields of the returned object can be reassigned.
	 * @see #saveAsDefaultRequest(Context)
	 * @param context the context to get the preferences from.
	 * @return a new {@link AdRequest} that contains values from stored default {@link AdRequest} instance.
	 */
    @Deprecated
	public static AdRequest defaultRequest(Context context) {
		AdRequest adRequest = new AdRequest();
		adRequest.loadDefaultRequest(context);
		return adRequest;
	}
	
	/**
	 * @return the user profile.
	 */
	public UserProfile getUserProfile() {
		return mUserProfile;
	}
	
	/**
	 * 
	 * @param profile
	 *            used to match the user profile to the corresponding rules.
	 * @return A reference to <b>this</b>
	 */
	public AdRequest setUserProfile(UserProfile profile) {
		this.mUserProfile = profile;
		return this;
	}
	
	/**
	 * Get all categories from this request. <br/>
	 * If you modify the list that this method returns, it will also automatically affect the
	 * respective field in this object. 
	 * 
	 * @return a list of all categories assigned to this request.
     * @see #setCategories(List)
     * @see #addCategory(Category)
	 */
	public List<Category> getCategories() {
        // Live reference; null until a category is added or a list is set.
        return mCategories;
    }

	/**
	 * Assign indicated categories to this request. 
	 * <br/>Please note that categories are copied by reference.
	 * <br/>All previously assigned categories will be replaced.
     * @param categories A list of categories to assign.
     * @see #addCategory(Category)
	 * @return a reference to <b>this</b>
	 */
    public AdRequest setCategories(List<Category> categories) {
        this.mCategories = categories;
        return this;
    }
	
	/**
	 * Assign an indicated category to this request. 
     * <br/>All previously assigned categories will be preserved.
     * @param categoryToAdd A category to be added to this request.
     * @see #getCategories()
     * @see #setCategories(List)
	 * @return a reference to <b>this</b>
	 */
    public AdRequest addCategory(Category categoryToAdd) {
        // Created on the first add. A list passed to setCategories is appended to in place, so the
        // caller's list changes too.
        if (mCategories == null) {
            mCategories = new ArrayList<>();
        }
        mCategories.add(categoryToAdd);
        return this;
    }


    /**
     * Get the locale that will be used for this request.
     *
     * @return the locale assigned to this request.
     * @see #setLocale(Locale)
     */
    public Locale getLocale() {
        return mLocale;
    }

    /**
     * Assign the locale that will be used for this request.
     *
     * @param locale A locale to be assigned.
     * @return a reference to <b>this</b>.
     * @see #getLocale()
     */
    public AdRequest setLocale(Locale locale) {
        this.mLocale = locale;
        return this;
    }
	
	/**
	 * Assign a non-empty keyword to this request.
     * <br/>All previously assigned keywords will be preserved.
     *
	 * @param keyword A keyword to add.
     * @see #getKeywords()
     * @see #setKeywords(Set)
	 * @return a reference to <b>this</b>
	 */
	public AdRequest addKeyword(String keyword) {
        // Null and empty keywords are ignored, and the set drops duplicates.
        if (!TextUtils.isEmpty(keyword)) {
            if (mKeywords == null) {
                mKeywords = new HashSet<>();
            }
            mKeywords.add(keyword);
        }
        return this;
    }
	
	/**
	 * Get all assigned keywords. <br/>
	 * If you modify the set that this method returns, it will also automatically affect the
	 * respective field in this object.
	 * @return a set of keywords assigned to this request.
     * @see #addKeyword(String)
     * @see #setKeywords(Set)
	 */
    public Set<String> getKeywords() {
        // Live reference; null until a keyword is added or a set is assigned.
        return mKeywords;
    }

	/**
	 * Assign keywords to this request. 
	 * <br/>Please note that keywords are copied by reference.
     * <br/>All previously assigned keywords will be replaced.
     *
     * @param keywords A set of keywords to set to this request.
     * @see #addKeyword(String)
     * @see #getKeywords()
	 * @return A reference to <b>this</b>.
	 */
	public AdRequest setKeywords(Set<String> keywords) {
        this.mKeywords = keywords;
        return this;
    }
	
	/**
	 * Get a request agent that is assigned to this request. <br/>
	 * @see #setRequestAgent(String)
	 * @return a request agent assigned to this request. 
	 */
	public String getRequestAgent() {
		return this.mRequestAgent;
	}
	
	/**
	 * Assign a request agent to this request. <br/>
	 * <br/>All previously assigned request agent will be replaced.
	 * @param requestAgent A request agent to add.
     * @see #getRequestAgent()
	 * @return a reference to <b>this</b>
	 */
	public AdRequest setRequestAgent(String requestAgent) {
		this.mRequestAgent = requestAgent;
		return this;
	}
	
	/**
	 * Get a query that is assigned to this request. <br/>
	 * @see #setQuery(String)
	 * @return a query assigned to this request. 
	 */
	public String getQuery() {
		return this.mQuery;
	}
	
	/**
	 * Assign a query to this request. <br/>
	 * <br/>All previously assigned query will be replaced.
	 * @param query A query to add.
     * @see #getQuery()
	 * @return a reference to <b>this</b>
	 */
	public AdRequest setQuery(String query) {
		this.mQuery = query;
		return this;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// mRequestAgent is left out here and in equals, so requests differing only by agent are
		// equal. Keep both methods over the same fields.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mCategories == null) ? 0 : mCategories.hashCode());
		result = prime * result + ((mKeywords == null) ? 0 : mKeywords.hashCode());
		result = prime * result + ((mQuery == null) ? 0 : mQuery.hashCode());
        result = prime * result + ((mLocale == null) ? 0 : mLocale.hashCode());
		result = prime * result + ((mUserProfile == null) ? 0 : mUserProfile.hashCode());
		return result;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof AdRequest)) return false;
		AdRequest other = (AdRequest) obj;
		if (mCategories == null) {
			if (other.mCategories != null) return false;
		} else if (!mCategories.equals(other.mCategories)) {
			return false;
		}
		if (mKeywords == null) {
			if (other.mKeywords != null) return false;
		} else if (!mKeywords.equals(other.mKeywords)) {
			return false;
		}
		if (mQuery == null) {
			if (other.mQuery != null) return false;
		} else if (!mQuery.equals(other.mQuery)) {
			return false;
		}
        if (mLocale == null) {
            if (other.mLocale != null) return false;
        } else if (!mLocale.equals(other.mLocale)) {
            return false;
        }
		if (mUserProfile == null) {
			if (other.mUserProfile != null) return false;
		} else if (!mUserProfile.equals(other.mUserProfile)) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 * @see #parseToJSON()
	 */
	@Override
	public String toString() {
		// Shows the JSON form, so fields that parseToJSON omits, such as a lone locale, do not
		// appear.
		return parseToJSON().toString();
	}

}
