package in.ubee.api.ui.views;

/**
 * Whether the {@link IndoorMapView} currently holds its views.
 */
enum ViewState {
	/**
	 * Set after clearView.
	 */
	EMPTY,
	/**
	 * Set after init or after a successful setRetailMap.
	 */
	LOADED
}
