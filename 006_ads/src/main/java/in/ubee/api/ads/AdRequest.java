package in.ubee.api.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import in.ubee.api.profile.UserProfile;
import in.ubee.models.Category;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.models.util.JsonUtils;
import in.ubee.models.util.Jsonable;
import in.ubee.private_.LocaleJson;
import in.ubee.private_.PrefsEditor;
import in.ubee.private_.Strings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes ad request. You can tune request by targeting options and test parameters
 */
public final class AdRequest implements Jsonable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 6305817313828502790L;

    private UserProfile mUserProfile;
    private List<Category> mCategories;
    private Locale mLocale;
    private Set<String> mKeywords;
    private String mQuery;
    private String mRequestAgent;

    // Testing attributes
    private String mTestHtml;

    @Override
    public JSONObject parseToJSON() {
        // Only fields that are set and non-empty are written. A request with nothing set yields an
        // empty object.
        JSONObject json = new JSONObject();
        try {
            if (mUserProfile != null) {
                json.put("user_profile", mUserProfile.parseToJSON());
            }
            if (!Strings.isEmpty(mKeywords)) {
                json.put("keywords", JsonUtils.toJSONArray(mKeywords));
            }
            if (!Strings.isEmpty(mQuery)) {
                json.put("query", mQuery);
            }
            if (!Strings.isEmpty(mRequestAgent)) {
                json.put("req_agent", mRequestAgent);
            }
            if (!Strings.isEmpty(mCategories)) {
                json.put("categories", Category.parseListToJSONArray(mCategories));
            }
            // This checks for null only, so an empty test html string is still sent.
            if (mTestHtml != null) {
                json.put("thtml", mTestHtml);
            }
            // The locale is sent only alongside categories, keywords or query. A request with just
            // a locale omits it.
            if (mLocale != null && (!Strings.isEmpty(mCategories) || !Strings.isEmpty(mKeywords) || !Strings.isEmpty(mQuery))) {
                json.put("locale", LocaleJson.toJson(mLocale));
            }
        } catch (InvalidMappingException | JSONException ignored) {
        }
        return json;
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException {
        try {
            if (json.has("user_profile")) {
                mUserProfile = new UserProfile();
                mUserProfile.parseFromJSON(json.getJSONObject("user_profile"));
            }
            if (json.has("keywords")) {
                mKeywords = new HashSet<>();
                JsonUtils.fillSet(json.getJSONArray("keywords"), mKeywords);
            }
            if (json.has("query")) {
                mQuery = json.getString("query");
            }
            if (json.has("req_agent")) {
                mRequestAgent = json.getString("req_agent");
            }
            if (json.has("categories")) {
                mCategories = new ArrayList<>();
                mCategories = Category.parseListFromJSONArray(json.getJSONArray("categories"));
            }
            if (json.has("thtml")) {
                mTestHtml = json.getString("thtml");
            }
            // A locale that LocaleJson cannot read is reported with its own message instead of the
            // generic one below.
            if (json.has("locale")) {
                try {
                    mLocale = LocaleJson.fromJson(json.getString("locale"));
                } catch (JSONException e) {
                    throw new InvalidMappingException("Invalid locale parsing");
                }
            }
        } catch (JSONException e) {
            InvalidMappingException exception = new InvalidMappingException("Invalid JSONMapping for AdRequest");
            // Keeps the origin of the JSON failure visible in the mapping exception.
            exception.setStackTrace(e.getStackTrace());
            throw exception;
        }
    }

    @Deprecated
    public void saveAsDefaultRequest(Context context) {
        if (mUserProfile != null) {
            mUserProfile.save(context);
        } else {
            UserProfile.clearSavedProfile(context);
        }
    }

    @Deprecated
    private void loadDefaultRequest(Context context) {
        mUserProfile = UserProfile.getSavedProfile(context);
    }

    @Deprecated
    @SuppressLint("CommitPrefEdits")
    public static void clearDefaultRequest(Context context) {
        // Removes the "ad_request" key from the "in.ubee.api.ad_request" preferences file.
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.remove("ad_request");
        PrefsEditor.apply(editor);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("in.ubee.api.ad_request", Context.MODE_PRIVATE);
    }

    @Deprecated
    public static AdRequest defaultRequest(Context context) {
        AdRequest request = new AdRequest();
        request.loadDefaultRequest(context);
        return request;
    }

    /**
     * Returns current user profile, that will be sent with ad request.
     */
    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    /**
     * Sets user profile, that will be sent with request
     *
     * @return instance for fluent API
     */
    public AdRequest setUserProfile(UserProfile userProfile) {
        mUserProfile = userProfile;
        return this;
    }

    /**
     * Returns categories, that will be sent with request
     *
     * @see Category
     */
    public List<Category> getCategories() {
        return mCategories;
    }

    /**
     * Sets categories, that will be sent with request.
     *
     * @return instance for fluent API
     */
    public AdRequest setCategories(List<Category> categories) {
        mCategories = categories;
        return this;
    }

    /**
     * Add category to category list, that will be sent with request.
     *
     * @param category category to add
     * @return instance for fluent API
     */
    public AdRequest addCategory(Category category) {
        // The list is created lazily, so getCategories stays null until a category is added or
        // set.
        if (mCategories == null) {
            mCategories = new ArrayList<>();
        }
        mCategories.add(category);
        return this;
    }

    /**
     * Locale, that should be passed with ad request
     */
    public Locale getLocale() {
        return mLocale;
    }

    /**
     * Sets locale, that should be passed with ad request.
     * The locale is sent only together with categories, keywords or query.
     *
     * @return instance for fluent API
     * @see AdRequest#setCategories(java.util.List)
     * @see AdRequest#setKeywords(java.util.Set)
     * @see AdRequest#setQuery(String)
     */
    public AdRequest setLocale(Locale locale) {
        mLocale = locale;
        return this;
    }

    /**
     * Add keyword to resulting request. Empty keywords are ignored.
     *
     * @param keyword keyword to add
     * @return instance for fluent API
     */
    public AdRequest addKeyword(String keyword) {
        // Null or empty keywords are dropped. Duplicates collapse because keywords are kept in a
        // HashSet.
        if (!TextUtils.isEmpty(keyword)) {
            if (mKeywords == null) {
                mKeywords = new HashSet<>();
            }
            mKeywords.add(keyword);
        }
        return this;
    }

    /**
     * Returns keywords, that will be sent with request.
     *
     * @see AdRequest#addKeyword(String)
     */
    public Set<String> getKeywords() {
        return mKeywords;
    }

    /**
     * Sets keywords, that will be sent with request.
     *
     * @return instance for fluent API
     */
    public AdRequest setKeywords(Set<String> keywords) {
        mKeywords = keywords;
        return this;
    }

    /**
     * Request agent, that will be passed with request.
     */
    public String getRequestAgent() {
        return mRequestAgent;
    }

    /**
     * Sets request agent, that will be passed with request.
     *
     * @param requestAgent alias of the requesting agent
     * @return instance for fluent API
     */
    public AdRequest setRequestAgent(String requestAgent) {
        mRequestAgent = requestAgent;
        return this;
    }

    public String getQuery() {
        return mQuery;
    }

    /**
     * Sets query, that will be sent with request.
     *
     * @return instance for fluent API
     */
    public AdRequest setQuery(String query) {
        mQuery = query;
        return this;
    }

    /**
     * Returns test html, that passed with request.
     *
     * @see #setTestHtml(String)
     */
    public String getTestHtml() {
        return mTestHtml;
    }

    /**
     * Sets test html, that will be sent with request.
     *
     * @param testHtml test html, that should be used to render ad
     * @return instance for fluent API
     */
    public AdRequest setTestHtml(String testHtml) {
        mTestHtml = testHtml;
        return this;
    }

    /**
     * Kept in step with equals below. A field added to one must be added to the other.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mCategories == null) ? 0 : mCategories.hashCode());
        result = prime * result + ((mKeywords == null) ? 0 : mKeywords.hashCode());
        result = prime * result + ((mQuery == null) ? 0 : mQuery.hashCode());
        result = prime * result + ((mLocale == null) ? 0 : mLocale.hashCode());
        result = prime * result + ((mUserProfile == null) ? 0 : mUserProfile.hashCode());
        result = prime * result + ((mTestHtml == null) ? 0 : mTestHtml.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof AdRequest))
            return false;
        AdRequest other = (AdRequest) obj;
        if (mCategories == null) {
            if (other.mCategories != null)
                return false;
        } else if (!mCategories.equals(other.mCategories))
            return false;
        if (mKeywords == null) {
            if (other.mKeywords != null)
                return false;
        } else if (!mKeywords.equals(other.mKeywords))
            return false;
        if (mQuery == null) {
            if (other.mQuery != null)
                return false;
        } else if (!mQuery.equals(other.mQuery))
            return false;
        if (mLocale == null) {
            if (other.mLocale != null)
                return false;
        } else if (!mLocale.equals(other.mLocale))
            return false;
        if (mUserProfile == null) {
            if (other.mUserProfile != null)
                return false;
        } else if (!mUserProfile.equals(other.mUserProfile))
            return false;
        if (mTestHtml == null) {
            if (other.mTestHtml != null)
                return false;
        } else if (!mTestHtml.equals(other.mTestHtml))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Gives the JSON form, so fields that are unset or empty do not appear.
        return parseToJSON().toString();
    }
}
