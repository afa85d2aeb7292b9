package in.ubee.example;

import android.app.Activity;
import android.os.Bundle;

import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdView;
import in.ubee.api.ads.AdViewListener;
import in.ubee.api.communication.listeners.RetailMapImageRequestListener;
import in.ubee.api.communication.listeners.RetailMapsRequestListener;
import in.ubee.api.communication.listeners.RetailsRequestListener;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.location.LocationError;
import in.ubee.api.location.listeners.LocationListener;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.LocationReport;
import in.ubee.models.MapSvgObject;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A host app's screen: sets the options, starts the SDK, then uses its public calls and an AdView. */
public class ExampleActivity extends Activity {

	public final List<String> results = new CopyOnWriteArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UbeeOptions options = UbeeOptions.getInstance(this);
		options.setAdsKey("example-ads-key", "example-ads-secret");
		options.setMapsKey("example-maps-key", "example-maps-secret");
		options.setLogEnabled(true);
		Ubee.init(this, options);

		AdView adView = new AdView(this);
		adView.setAdListener(new AdViewListener() {
			@Override
			public void onAdViewReady(AdView view) {
				show("ad: shown");
			}

			@Override
			public void onAdError(AdView view, AdError adError) {
				show("ad: " + adError);
			}

			@Override
			public void onAdLeftApplication(AdView view) {
			}
		});
		setContentView(adView);
		adView.loadAd();

		Ubee.requestRetails(this, new RetailsRequestListener() {
			@Override
			public void onRequestFinished(List<Retail> retails) {
				show("retails: " + retails.size());
				if (retails.isEmpty()) {
					return;
				}
				requestFirstMap(retails.get(0).getId());
			}

			@Override
			public void onRequestFailed(UbeeAPIException e) {
				show("retails: " + e);
			}
		});
		Ubee.requestLocation(this, new LocationListener() {
			@Override
			public void onLocationReceived(LocationFix location, LocationReport report) {
				show("location: " + location.getRetailId() + " " + location.getX() + "," + location.getY());
			}

			@Override
			public void onLocationError(LocationError error, LocationReport report) {
				show("location: " + error);
			}
		});
	}

	private void requestFirstMap(final String retailId) {
		try {
			requestMaps(retailId);
		} catch (UbeeAPIException e) {
			show("maps: " + e);
		}
	}

	private void requestMaps(final String retailId) throws UbeeAPIException {
		Ubee.requestMaps(this, retailId, new RetailMapsRequestListener() {
			@Override
			public void onRequestFinished(List<RetailMap> maps) {
				show("maps of " + retailId + ": " + maps.size());
				if (maps.isEmpty()) {
					return;
				}
				RetailMap map = maps.get(0);
				Ubee.requestMapImage(ExampleActivity.this, retailId, map.getId(), new RetailMapImageRequestListener() {
					@Override
					public void onRequestFinished(MapSvgObject image) {
						show("map image " + map.getName() + ": " + image.getWidth() + "x" + image.getHeight());
					}

					@Override
					public void onRequestFailed(UbeeAPIException e) {
						show("map image: " + e);
					}
				});
			}

			@Override
			public void onRequestFailed(UbeeAPIException e) {
				show("maps: " + e);
			}
		});
	}

	private void show(String line) {
		results.add(line);
		System.out.println("example: " + line);
	}
}
