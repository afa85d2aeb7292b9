package in.ubee.private_;

import android.content.Context;
import android.os.SystemClock;

import in.ubee.api.models.LocationFix;

import java.util.concurrent.TimeUnit;

/**
 * Starts and stops the particle filter for location estimates and handles scheduling of location updates  
 */
public class LocationUpdater implements Thread.UncaughtExceptionHandler
{
    private static final String TAG = LogTags.tagFor(LocationUpdater.class);
    /**
     * A fix whose timestamp is older than this is stale: the next fix re-anchors and the updater
     * thread reports the last location.
     */
    private static final long TIMEOUT_MS = TimeUnit.MINUTES.toMillis(3);
	
    /**
     * Current position of the primary device
     */
    private final Position lastPosition;
    
    /**
     * The remaining offset to the anchor
     */
    private Displacement offset;

	/**
	 * Counts consecutive fixes that changed level with a distance above 50.
	 */
    private int stillCount;
    
    /**
     * The maximum step advanced per dead reckoning update.
     */
    private double maxOffset;
    
    /**
     * Wraps the particle filter for positioning
     */
    private final FilterHandler particleHandler;
    
    /**
     * Whether the updater thread is started
     */
    private boolean started;
    /**
     * Toggled by enable and disable; isLocating also needs started and a complete map.
     */
    private boolean ready;
    
    /**
     * True if the updater worker is stopping
     */
    private boolean stopRequested;
    
    /**
     * The maps information
     */
    private MapState mapState;
    
    /**
     * The owning location tracker. 
     */
    private final LocationTracker owner;
    
    /**
     * The retail id of the last position fix.
     */    
    private String provider;
    
    /**
     * The last location input to the updater.
     */
    private LocationFix lastInput;
    
    private Thread thread;
    
    private long lastFixTime;
    
    private LocationType mode;
                    
    public LocationUpdater(Context app, MapState mapState, LocationTracker owner) {

        this.mapState = mapState;
        particleHandler = new FilterHandler(mapState, app, this);
        lastPosition = new Position(0, 0, 0);
        offset = new Displacement(0, 0);
        stillCount = 0;
        started = false;
        ready = false;
        stopRequested = false;
        this.owner = owner;     
        
        mode = LocationType.POWER_SAVING;       
    }  
        
    /**
     * Stop the filter 
     */
    public void stop() {
        // The flag is set before the interrupt, so the woken loop exits, clears started and calls
        // checkIdle.
        stopRequested = true;
        
        if (thread != null && thread.isAlive())
        {
        	thread.interrupt();
        }
        
               
        particleHandler.stop();
    }
            
    /**
     * Checks whether positioning is on
     * @return True if enabled and running
     */
    public boolean isLocating()
    {
        return this.started && ready && mapState.isComplete();
    }

    /**
     * Turns on positioning
     */
    public void enable()
    {
        this.ready = true;
    }
    
    /**
     * Turns off positioning
     */
    public void disable()
    {
        this.ready = false;
    }
    

    private void publishPosition() {
    	if (lastInput != null){
	    	lastInput.setPosition(lastPosition.getX(), lastPosition.getY(), lastPosition.getLevel());
	        owner.reportLocation(lastInput, mapState);
    	}
    }
     
    private synchronized void advanceDeadReckoning()
    { // Move one step towards the anchor, limited to maxOffset
        // With offset 10 and maxOffset 3, the step is 3 and 7 remains.
        Displacement moved = offset.copy();
        double magnitude = moved.getMagnitude();
        
        if(magnitude > maxOffset) {
        	moved.divide(magnitude).scale(maxOffset);
        }
        
        offset = offset.subtract(moved);
        lastPosition.translate(moved);
    }
    
    
    /**
     * Applies the movement of the device to the particle filter while locating.
     * @param mv The movement detected by the device
     */
	public void onMotion(MovementEvent mv) {    
        if(isLocating()) {
            // Motion is dropped while not locating.
            Displacement moved = mv.getOffset();
            
            //Convert the direction of movement to the map's coordinate system.
            Displacement globalOffset = mapState.toLocal(moved);
            particleHandler.applyOffset(globalOffset);
            // toLocal returned a new Displacement, so resetting the event's offset does not change
            // what was posted.
            moved.reset();         
        }        
    }

	/**
	 * Update the LocationUpdater with a new fix.
	 * @param fix
	 * @param map
	 */
    public synchronized void onFix(LocationFix fix, MapState map)    
    {           	
        //Reset the filter if the map changed or things aren't running
    	if ((mapState != map) || !isLocating()) {
    	    
	    	// Only a complete map enables filtering; the handler receives it on its own thread.
	    	if (map.isComplete()) {
				enable();
				particleHandler.setMapState(map);
			} else {
			    disable();
			}      	
    		
    		this.mapState = map;	    		
    	}
    	
    	boolean reset = shouldUpdate(fix);
        // About 0.19 times the accuracy: an accuracy of 30 gives a radius of about 5.77.
        double fixCorrection = fix.getAccuracy() * Math.sqrt(3) / 9;     

        // Re-initialize on a stale fix or a reset
        if(isStale() || reset)
        {
            this.lastPosition.setX(fix.getX());
            this.lastPosition.setY(fix.getY());
            this.lastPosition.setLevel(fix.getLevel());
                    
            if(isLocating()) {
                Position position = new Position(fix.getX(), fix.getY(), fix.getLevel());
                // reset is passed as forceUpdate, so a stale-only fix moves lastPosition but does
                // not rebuild the particles.
                particleHandler.locate(position, fixCorrection, fix.getRetailId(), reset);
            }   
        } else if(fix.getLevel() == lastPosition.getLevel()) {
            
            if (isLocating()) {
                Position position = new Position(fix.getX(), fix.getY(), fix.getLevel());
                particleHandler.updatePosition(position);
            } else {
            	// Without filtering, the raw fix becomes the anchor and the thread walks toward
            	// it.
            	setAnchor(new Position(fix.getX(), fix.getY(), fix.getLevel()));
            }
        }
        
        this.lastInput = fix;
        this.provider = fix.getRetailId();
        
        // Wakes the thread so the fix is published now rather than after the 60 s sleep; FINE
        // already sleeps only 100 ms.
        if(thread != null && thread.isAlive() && mode != LocationType.FINE) {
            thread.interrupt();
        }
    }

	/**
	 * Determines if the particle filter should be re-initialized with the fix: the fix changed level
	 * with a distance above 50, no retail id is known yet, or the retail id changed.
	 * @param fix
	 * @return True if the filter should be re-initialized. 
	 */
    private boolean shouldUpdate(LocationFix fix) {
        if (fix.getDistance() > 50 && lastPosition.getLevel() != fix.getLevel()) {
            stillCount++;
        } else {
            stillCount = 0;
        }
        
        // stillCount is reset by any other fix, so stillCount > 0 means this very fix is such a
        // level jump; the first fix, with no provider yet, also resets.
        return (stillCount > 0 || provider == null || !fix.getRetailId().equals(provider));
    }

    /**
     * Sets the position to move towards; the updater thread covers the offset in steps.
     * @param anchor The target position
     */
    public synchronized void setAnchor(Position anchor) {
        // An offset of (12, 16) has magnitude 20, giving maxOffset 2.5; with scale 1.5 it is
        // raised to 3, so the anchor is reached in 7 steps.
        this.offset = new Displacement(anchor.getX() - lastPosition.getX(), anchor.getY() - lastPosition.getY());
        //Put max offsets at an eighth of the current offset
        this.maxOffset = offset.getMagnitude() / 8;
        if(mapState.isComplete())
        	this.maxOffset = Math.max(this.maxOffset, mapState.scale(2));
    }
    
    private boolean isStale() {
        // With no input the fix time is 0, so the updater counts as stale.
        return System.currentTimeMillis() - getFixTime() > TIMEOUT_MS;
    }
    
    private long getFixTime() {
    	if (lastInput != null) {
    		return lastInput.getTimestamp();
    	}
    	return 0;
    }
    
	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		owner.uncaughtException(thread, e);
	}
	
	public void setPowerMode(LocationType mode) {
		this.mode = mode;
		if (thread != null && thread.isAlive()) {
			this.thread.interrupt();
		}
	}

	public boolean isStarted() {
		return this.started;
	}

	/**
	 * Start the thread moving the position forward using a simple timing update.
	 */
	public void start() {
		// A second start while running does nothing.
		if (started) return;

		started = true;
		this.stopRequested = false;
		particleHandler.start();
		
        thread = new Thread("RTIndoorLocation") {
            @Override
            public void run() {
	            lastFixTime = 0;
	            
	            while (!stopRequested) {
	            	long currentTime = SystemClock.elapsedRealtime();
                    // lastFixTime uses the elapsedRealtime clock, while isStale compares
                    // wall-clock time with fix timestamps.
                    if (TimeUtils.isIntervalElapsed(lastFixTime, 700)) {                	
                        advanceDeadReckoning();
	                    lastFixTime = currentTime;
                    }
                    
                	boolean expired = false;
                	synchronized (LocationUpdater.this) {
                	    if (isStale() && lastInput != null) {
                		    // lastInput is cleared here, so this runs once per stale fix and
                		    // publishPosition stays silent until a new fix arrives.
                		    disable();
                		    lastInput = null;
                		    expired = true;
                		}
		            }
		            if (expired) {
		                owner.reportLastLocation();
		            }
        
			        publishPosition();
			        
	            	try {
	            		// An interrupt from onFix, setPowerMode or stop ends the sleep early; the
	            		// loop then checks stopRequested again.
	            		sleep(getSleepInterval());
	            	} catch (InterruptedException e) { }
	            } 
	            
	            // The thread clears started itself before checkIdle, so the tracker sees the
	            // updater as finished.
	            started = false;
	            owner.checkIdle();
            }
        };
        
        thread.setUncaughtExceptionHandler(this);
        thread.start();
	}

	/**
	 * Time the updater thread sleeps between rounds for the current power mode.
	 */
	private long getSleepInterval() {
		// A null mode gets the same 60 s interval as every mode except FINE.
		if (mode == null) {
			return 60000;
		}
		switch (mode) {
			case FINE:
				return 100;
			default:
				return 60000;
		}
	}
}
