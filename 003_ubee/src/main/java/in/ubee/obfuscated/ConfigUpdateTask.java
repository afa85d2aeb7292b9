/*
 * Runnable that UpdateTaskRunner runs on its own thread to refresh one CachedModel: it fetches
 * JSON for the model, resets and fills the model from it, then records the update time.
 */
package in.ubee.obfuscated;

import android.content.Context;

import in.ubee.communication.exception.NetworkException;
import in.ubee.resources.exception.UbeeException;

import org.json.JSONObject;

public class ConfigUpdateTask implements Runnable
{
  private Context context;
  private CachedModel model;
	
	
  public ConfigUpdateTask(Context context,CachedModel model )
  {
    this.context = context;
    this.model = model;
  }

  @Override
public void run() {
    // Every failure is logged and swallowed, so the thread ends quietly.
    try
    {
      if (ServiceValidator.isValidated("ConfigurationModel"))
        return;
      JSONObject resultJSON = AppState.getInstance().fetchConfiguration(model);
      // A null result skips markUpdated, so lastUpdated is unchanged, the model stays stale and
      // the next refreshIfStale call tries again.
      if (resultJSON != null)
      {
        model.prepare();
        model.parseFromJSON(resultJSON);
        model.markUpdated(context);
      }
    } catch (UbeeException ex){
    	Logger.logException(ex);
      } catch (NetworkException ne) {
    	  Logger.logException(ne);
      }
      catch (Throwable exc) {
    	  Logger.logError("ConfigurationModel", exc);
      }

  }

 

}
