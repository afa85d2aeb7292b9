package in.ubee.resources.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DefaultLoaderTest {

    private final List<String> events = new ArrayList<>();

    private DefaultLoader<String> loader(Activity activity, ProgressDialog dialog, final Exception outcome) {
        return new DefaultLoader<String>(activity, dialog) {
            @Override
            protected Exception doInBackground(Void... params) {
                setResult("loaded");
                return outcome;
            }

            @Override
            public void onSuccess() {
                events.add("success " + getResult());
            }

            @Override
            public void onFailure(Exception error) {
                events.add("failure " + error.getMessage());
            }
        };
    }

    @Test
    public void successAndFailureReachTheirCallbacksAndTheDialogCloses() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog dialog = new ProgressDialog(activity);

        loader(activity, dialog, null).execute();
        shadowOf(Looper.getMainLooper()).idle();
        loader(activity, null, new Exception("offline")).execute();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("success loaded", "failure offline"), events);
        assertFalse(dialog.isShowing());
    }
}
