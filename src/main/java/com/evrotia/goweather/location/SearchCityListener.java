package com.evrotia.goweather.location;

/**
 * Outcome of an online city search. Called on the search's own thread, not the main one.
 */
public interface SearchCityListener {
	public void onSearchComplete(SearchCitiesResultBean result, int searchType);

	public void onSearchNoNetWorkConnection();

	public void onSearchFailed();

	public void onSearchNoResult();
}
