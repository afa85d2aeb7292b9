/*
 * Applies a font loaded from the app's assets to a TextView. The font name comes from the
 * ubTypeface attribute in XML or in a text appearance, or else from an app-wide default name.
 * Loaded Typeface objects sit in one static map keyed by asset name and shared by every instance,
 * so getTypeface reads each name from assets at most once.
 */
package in.ubee.api.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import in.ubee.android.R;
import in.ubee.private_.LogTags;

import java.util.HashMap;

public class TypefacedTextView extends TextView {
	/**
	 * Also holds null for a name whose asset failed to load, since getTypeface stores whatever
	 * createTypeface returns; containsKey then prevents later retries for that name.
	 */
	private static HashMap<String, Typeface> sCachedTypefaces = new HashMap<String, Typeface>();

	/**
	 * Used only when a view names no ubTypeface of its own, and set only after its font has
	 * loaded.
	 */
	private static String sDefaultTypefaceName;
	private boolean mHasCustomTypeface;

    @SuppressLint("NewApi")
	public TypefacedTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

	public TypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context, attrs);
	}

	public TypefacedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
	}
	
	public TypefacedTextView(Context context) {
		super(context);
		
		init(context, null);
	}

    public void init(Context context, AttributeSet attrs) {
        // Layout previews in edit mode skip reading styled attributes and loading assets.
        if (isInEditMode()) return;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ubTypefacedTextView);
        String typefaceName = a.getString(R.styleable.ubTypefacedTextView_ubTypeface);
        a.recycle();

        loadAssetFont(typefaceName);
    }

	/**
	 * Reapplies the ubTypeface from the new appearance; when it names none, the default name is
	 * used if one is set, and otherwise the current typeface stays.
	 */
	@Override
	public void setTextAppearance(Context context, int resid) {
		super.setTextAppearance(context, resid);
		
		TypedArray a = context.obtainStyledAttributes(resid, R.styleable.ubTypefacedTextView);
        String typefaceName = a.getString(R.styleable.ubTypefacedTextView_ubTypeface);
        a.recycle();
        
        loadAssetFont(typefaceName);
	}

    public void loadAssetFont(String typefaceName) {
		Typeface type = null;
		
        if (typefaceName != null) {
        	type = TypefacedTextView.getTypeface(getContext(), typefaceName);
        } else if (sDefaultTypefaceName != null) {
        	type = TypefacedTextView.getTypeface(getContext(), sDefaultTypefaceName);
        }
        
        // mHasCustomTypeface is only ever set to true, so it stays true even if a later call finds
        // no font.
        if (type != null) {
        	mHasCustomTypeface = true;
        	setTypeface(type);
        }
    }

	/**
	 * Loads the font eagerly; only if it loads is it cached and made the default, so a failed name
	 * leaves the previous default in place. Views created earlier keep their typeface.
	 */
	public static void setDefaultTypeface(Context context, String sDefaultTypefaceName) {
		Typeface type = createTypeface(context, sDefaultTypefaceName);
    	if (type != null) {
    		sCachedTypefaces.put(sDefaultTypefaceName, type);
    		TypefacedTextView.sDefaultTypefaceName = sDefaultTypefaceName;
    	}
	}
	
	private static Typeface getTypeface(Context context, String fontName) {
		if (sCachedTypefaces.containsKey(fontName)) {
			return sCachedTypefaces.get(fontName);
		}
		
		Typeface typeface = createTypeface(context, fontName);
		sCachedTypefaces.put(fontName, typeface);
		return typeface;
	}
	
	
	private static Typeface createTypeface(Context context, String fontName) {
        Typeface typeface = null;

        try {
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);
        } catch (Exception ex) {
            LogTags.logCritical(fontName + " don't exist in /assets.", ex);
        }

        return typeface;
    }

	public boolean hasCustomTypeface() {
		return mHasCustomTypeface;
	}
}
