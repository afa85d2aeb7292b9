/*
 * Wraps a BaseAdapter and inserts ad rows into its list. Ad slots are placed every mAdsInterval
 * items. When the wrapped row at a slot is rendered, an AdView is inflated and loaded for it and
 * held by position. Once that AdView reports it is loaded, the row becomes an ad row: getCount
 * grows by the number of loaded ads, and getPosition maps each outer position back to the wrapped
 * one. notifyDataSetChanged recounts and regenerates the slots when the wrapped item count
 * changes. Data-set observers are registered on the wrapped adapter itself.
 */
package in.ubee.api.ads;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementAdapter extends BaseAdapter {

    /**
     * Marks positions holding a loaded AdView in getView; getItemViewType reports them as the
     * wrapped adapter's type count.
     */
    private static final int TYPE_AD = 853125;

    private final BaseAdapter mAdapter;
    private final LayoutInflater mInflater;
    private final int mAdViewLayoutId;
    /**
     * Must be greater than zero, because generateAdPositions steps through the items by this
     * value.
     */
    private final int mAdsInterval;
    private AdViewListener mAdViewListener;

    /**
     * Number of held AdViews that are loaded; getCount adds it to the wrapped count.
     */
    private int mAdLoadedCount;
    /**
     * Wrapped count at the last reload, compared in notifyDataSetChanged to decide whether to
     * regenerate slots.
     */
    private int mListSize;
    private List<Integer> mAdPositions;
    private final SparseArray<AdView> mAdViewsHolder;

    public AdvertisementAdapter(Context context, BaseAdapter adapter, int adLayoutId, int adsInterval) {
        this.mAdapter = adapter;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mAdViewLayoutId = adLayoutId;
        this.mAdsInterval = adsInterval;
        this.mAdPositions = new ArrayList<Integer>();
        this.mAdViewsHolder = new SparseArray<AdView>();
        this.mAdViewListener = new AdViewListener() {
            @Override
            public void onAdError(AdView ad, AdError adError) {
                /*  no-op */
            }

            @Override
            public void onAdViewReady(AdView ad) {
                // Every ad view is held from the moment it is inflated, so the loaded ones are
                // counted among the held views (a refreshed ad is not counted twice).
                mAdLoadedCount = 0;
                for (int i = 0; i < mAdViewsHolder.size(); i++) {
                    if (mAdViewsHolder.valueAt(i).isLoaded()) {
                        mAdLoadedCount++;
                    }
                }

                // The recount can change getCount, so observers are told to redraw.
                notifyDataSetChanged();
            }
        };

        reload();
    }

    private void reload() {

        List<Integer> adPositions = generateAdPositions(this.mAdsInterval);
        // Must run while mAdPositions still holds the old slots, since it looks up held views by
        // them.
        recreateViewHash(adPositions, this.mAdPositions);

        this.mListSize = this.mAdapter.getCount();
        this.mAdPositions = adPositions;
    }

    private void recreateViewHash(List<Integer> newAdPositions, List<Integer> oldAdPositions) {
        int size = oldAdPositions.size();
        int maxPos = Math.max(0, newAdPositions.size() - 1);
        // Example: with 4 old slots and 2 new ones maxPos is 1, so views at old indices 1, 2 and 3
        // are dropped and any loaded among them are subtracted from the count.
        for (int i = maxPos; i < size; i++) {
            // The holder is keyed by row position, not by index in the list of positions.
            final int adPosition = oldAdPositions.get(i);
            final AdView ad = mAdViewsHolder.get(adPosition);
            if (ad != null) {
                mAdViewsHolder.remove(adPosition);
                if (ad.isLoaded()) {
                    mAdLoadedCount--;
                }
            }
        }
    }

    private List<Integer> generateAdPositions(int adsInterval) {
        List<Integer> tempAdsPositions = new ArrayList<Integer>();

        // Create initial positions
        int times = this.mAdapter.getCount();
        for (int i = 0; i < times; i += adsInterval) {
            // Adding the number of slots already placed accounts for earlier ad rows. Example:
            // interval 3 and 7 items give i = 0 → 3, i = 3 → 7, i = 6 → 11.
            int position = i + adsInterval + tempAdsPositions.size();
            tempAdsPositions.add(position);
        }

        return tempAdsPositions;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        switch (isAdType(position) ? TYPE_AD : getItemViewType(position)) {
            case TYPE_AD:
                // Loaded ad views are held by position in mAdViewsHolder
                convertView = mAdViewsHolder.get(position);
                break;

            default:
                // An AdView is never handed to the wrapped adapter for reuse, so it is replaced by
                // a fresh wrapped row.
                if (convertView == null || (convertView instanceof AdView)) {
                    convertView = mAdapter.getView(getPosition(position), null, parent);
                } else {
                    convertView = mAdapter.getView(getPosition(position), convertView, parent);
                }

                //check for special position
                if (isAdRegisteredPosition(position)) {
                    AdView adView = mAdViewsHolder.get(position);

                    if(adView == null) {
                        adView = (AdView) mInflater.inflate(mAdViewLayoutId, null);
                        mAdViewsHolder.put(position, adView);
                    }

                    if (!adView.isLoading()) {
                        adView.setAdListener(mAdViewListener);
                        adView.loadAd();
                    }
                }
        }

        return convertView;
    }

    private int getPosition(int position) {
        // Example: slots [3, 7, 11] with one loaded ad; outer 5 passes slot 3, so i is 1 and the
        // count limit stops the loop, giving wrapped position 4. Only the first mAdLoadedCount
        // slots at or before the position are subtracted.
        if (!isAdType(position)) {
            int i = 0;
            for (Integer adPosition : mAdPositions) {
                if (mAdLoadedCount == i) {
                    break;
                }

                if (adPosition <= position) {
                    i++;
                }
            }

            position -= i;
        }

        return position;
    }

    private boolean isAdType(int position) {
        final AdView adView = mAdViewsHolder.get(position);
        // A slot counts as an ad row only once its AdView is loaded.
        return adView != null && adView.isLoaded();
    }

    @Override
    public int getItemViewType(int position) {
        // The ad type equals the wrapped type count, the extra type added in getViewTypeCount;
        // with 2 wrapped types it is 2.
        return isAdType(position) ? mAdapter.getViewTypeCount() : mAdapter.getItemViewType(getPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        // Adds one type for ads.
        return mAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getCount() {
        // An empty wrapped list shows no ad rows, even if some are loaded.
        return (mAdapter.getCount() == 0) ? 0 : (this.mAdapter.getCount() + this.mAdLoadedCount);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mAdapter.notifyDataSetChanged();
        // Changes that keep the item count the same reuse the existing slots.
        if (mAdapter.getCount() != mListSize) {
            reload();
        }
    }

    @Override
    public Object getItem(int position) {
        return (!isAdType(position)) ? mAdapter.getItem(getPosition(position)) : null;
    }

    @Override
    public long getItemId(int position) {
        // An ad row's id is its AdView's view id.
        return  (isAdType(position)) ?
                mAdViewsHolder.get(position).getId() :
                mAdapter.getItemId(getPosition(position));
    }

    private boolean isAdRegisteredPosition(int position) {
        for (int adPosition : this.mAdPositions) {
            if (adPosition == position) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return this.mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean hasStableIds() {
        return this.mAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return this.mAdapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return (!isAdType(position)) ? mAdapter.isEnabled(getPosition(position)) : true;
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        mAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers never reach this adapter's own observable, so it is
        // mAdapter.notifyDataSetChanged in notifyDataSetChanged that reaches them.
        this.mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.mAdapter.unregisterDataSetObserver(observer);
    }

    public BaseAdapter getAdapter() {
        return this.mAdapter;
    }
}
