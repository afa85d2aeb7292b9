/*
 * Base background task whose Exception result decides the callback: null leads to onSuccess,
 * anything else to onFailure. Subclasses keep their output in the result field through setResult
 * and getResult.
 */
package in.ubee.resources.loaders;

import android.app.Activity;
import android.app.ProgressDialog;

import in.ubee.obfuscated.ProgressTask;

public abstract class DefaultLoader<G> extends ProgressTask<Void, Void, Exception> {

	private G result;
	
	public DefaultLoader(Activity activity, ProgressDialog progressDialog) {
		super(activity, progressDialog);
	}
	
	public DefaultLoader(Activity activity) {
		super(activity);
	}
	
	@Override
	protected void onPostExecute(Exception exception) {

		// In both branches the parent's onPostExecute runs before the subclass callback.
		if (exception == null) {
			super.onPostExecute(exception);
			onSuccess();
		} else {
			super.onPostExecute(exception);
			onFailure(exception);
		}
		
	}
	
	public abstract void onSuccess();
	public abstract void onFailure(Exception e);
	
	public G getResult() {
		return result;
	}
	
	public void setResult(G result) {
		this.result = result;
	}
	
}
