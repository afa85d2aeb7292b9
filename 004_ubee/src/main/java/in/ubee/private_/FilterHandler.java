package in.ubee.private_;

import android.content.Context;

import in.ubee.api.location.LocationLookup;
import in.ubee.models.MapSvgObject;
import in.ubee.models.RetailMap;

/**
 * Acts as a wrapper for a particle filter running in its own thread.  
 */
public class FilterHandler {
    
    protected static final String TAG = LogTags.tagFor(FilterHandler.class);    
    
    private LocationFilter filter;
    private final GridModel gridModel;
    
    private final LocationUpdater listener;
    
    private final LooperThread worker;
    
    private final Context context;
        
    /**
     * Allocates a new filter and worker.
     * @param mapState
     */       
    public FilterHandler(MapState mapState, Context app, LocationUpdater listener) {
        // Each public method posts its work here, so the filter is only driven from this one
        // thread.
        worker = new LooperThread("Particle Filter Handler", listener);
        gridModel = new GridModel(app);
        
        this.listener = listener;
        context = app;
                
        // The filter shares gridModel, so geometry loaded in locate is what the applyOffset cell
        // checks read.
        filter = new ParticleFilter(mapState, gridModel);
    }
    
    /**
     * Set the requested MapState for location processing.
     * @param mapState
     */
    public void setMapState(final MapState mapState) {
        // Posted rather than set directly, so the change keeps its order among queued locate,
        // correct and offset calls.
        worker.post(new Runnable() {
            @Override
            public void run() {
                filter.setMapState(mapState);
            }
        });
    }
        
    /**
     * Initialize the particle filter with the provided retail location
     * @param location The location used to initialize the particle filter
     * @param accuracy The accuracy to use for initializing the particle filter
     * @param mapId The retail id used to look up the map
     * @param forceUpdate Nothing is done unless this is true
     */
    public void locate(final Position location, final double accuracy, final String mapId, final boolean forceUpdate) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without forceUpdate the post does nothing and the particles are left as they
                    // were.
                    if(!forceUpdate)
                        return;
                    // Get retail map
                    RetailMap rMap = RetailMap.getRetailMapByFloor(filter.getMapState().getMaps(), location.getLevel());
         
                    // With no map for this level the filter is not updated and the anchor stays
                    // where it was.
                    if (rMap != null) {
                        // Get geometry & metadata from svg
                        MapSvgObject rMapGeometry = LocationLookup.fetchRetailMap(context, mapId, rMap.getId(), true);
                        // Geometry is loaded before update, so later cell indexes come from this
                        // floor's grid.
                        gridModel.load(rMapGeometry.getDocument());

                        // update the filter and thus enable filtering
                        filter.update(location, accuracy);
                        //Update the current position
                        listener.setAnchor(filter.getEstimate());
                    }
                } catch(Throwable t) {
                    // Only errors ApiError counts as unhandled are passed on; all others are
                    // dropped here.
                    if (ApiError.isUnhandledError(t)) {
                        listener.uncaughtException(Thread.currentThread(), t);
                    }
                }
            }
        });
    }
    
    /**
     * Update particle filter using the new location
     * @param position The new location to use to update the particle filter
     */
    public void updatePosition (final Position position) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    filter.correct(position);
                    // The new estimate becomes the anchor, and the updater thread then moves
                    // toward it in steps.
                    listener.setAnchor(filter.getEstimate());
                } catch(Exception e) {
                    // Goes to the updater, which forwards it to the owning tracker.
                    listener.uncaughtException(Thread.currentThread(), e);                    
                }
            }
        });
    }
    
    /**
     * Update particle filter using the new offset
     * @param offset The offset to use to update the particle filter
     */
    public void applyOffset (final Displacement offset) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    filter.applyOffset(offset);
                    listener.setAnchor(filter.getEstimate());
                }catch(Exception e) {
                    listener.uncaughtException(Thread.currentThread(), e);                    
                }
            }
        });
    }
        
    /**
     * Stops the filter thread.
     */
    public void stop() {
        if(worker != null) worker.quit();
    }
    
    /**
     * Starts the filter thread.
     */
    public void start() {
        worker.ensureStarted();
    }

}
