/*
 * A feed ad view that sends taps on itself into the ad click flow and reports readiness, errors
 * and clicks to an optional AdFeedItemListener. The view registers itself as its own click
 * listener, and onClick forwards to AdContentView's performAdClick. A listener set from outside is
 * stored separately and called from onAdClick, and AdActivity handles the click unless the
 * AdFeedItemListener consumes it.
 */
package in.ubee.api.ads.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.core.AdClick;
import in.ubee.api.ads.core.AdContentView;
import in.ubee.api.models.Ad;
import in.ubee.api.models.Ad2;
import in.ubee.private_.LogTags;
import in.ubee.private_.SdkLog;

public class AdFeedItemView extends AdContentView implements View.OnClickListener{

    private static final String TAG = LogTags.tagFor(AdFeedItemView.class);

    private AdFeedItemListener mListener;

    private View.OnClickListener mClickListener;

    public AdFeedItemView(Context context) {
        super(context);
        init(context);
    }

    public AdFeedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdFeedItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("NewApi")
    public AdFeedItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(@NonNull Context context) {
        // Nothing is wired while the layout editor renders a preview.
        if(isInEditMode()) {
            return;
        }
        // super is needed because this class's own setOnClickListener only stores an outside
        // listener and would not register the view itself.
        super.setOnClickListener(this);
        setChildClickEnabled(false);
    }

    @Override
    protected void onAdClick(Ad2 ad, AdClick click) {
        SdkLog.info(TAG + " was clicked");
        //open AdActivity
        boolean consumed = false;
        // The outside listener is always notified, whatever the AdFeedItemListener returns.
        // consumed stays false when no AdFeedItemListener is set, so AdActivity opens; if
        // onAdClicked returns true, no activity starts.
        if(mClickListener != null) {
            mClickListener.onClick(this);
        }
        if(mListener != null) {
            consumed = mListener.onAdClicked(this);
        }
        if(!consumed) {
            AdActivity.startActivityToManageAdClick(getContext(), ad, click);
        }
    }

    @Override
    protected final void onAdReadyToBeShown(Ad2 ad) {
        if(mListener != null) {
            mListener.onAdViewReady(this);
        }
    }

    @Override
    protected final void onAdErrorReceived(AdError error) {
        SdkLog.warn(TAG + " error: (" + error + ")");
        if(mListener != null) {
            mListener.onAdError(this, error);
        }
    }

    @Override
    public void loadFrom(Ad2 ad) {
        super.loadFrom(ad);
    }

    @Override
    public void loadFrom(Ad ad) {
        super.loadFrom(ad);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is only stored, so the view stays the platform's click listener and taps
        // still reach the ad click path.
        this.mClickListener = l;
    }

    public final void setAdListener(AdFeedItemListener listener) {
        this.mListener = listener;
    }


    @Override
    public void onClick(View view) {
        performAdClick();
    }
}
