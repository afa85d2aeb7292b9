/*
 * Base for an activity-bound progress task whose background work reports its outcome as an
 * Exception. onPostExecute treats null as success and calls onSuccess; otherwise it passes the
 * error to onFailure. A payload of type G travels separately through setResult and getResult.
 */
package in.ubee.resources.loaders;

import android.app.Activity;
import android.app.ProgressDialog;

import in.ubee.obfuscated.ActivityProgressTask;

public abstract class DefaultLoader<G> extends ActivityProgressTask<Void, Void, Exception>{
    
    private G result;

    public DefaultLoader(Activity activity, ProgressDialog progressDialog) {
        super(activity, progressDialog); 
    }
    
    public DefaultLoader(Activity activity) {
        super(activity);
    }
    
    @Override
    protected void onPostExecute(Exception error) {
        // In both branches the subclass callback runs before the parent's post-execute step.
        if(error == null){
            onSuccess();
            super.onPostExecute(error);
        } else {
            onFailure(error);
            super.onPostExecute(error);
        }
    }
    
    public abstract void onSuccess();
    
    public abstract void onFailure(Exception error);

    public G getResult() {
        return result;
    }

    public void setResult(G result) {
        this.result = result;
    }
}
