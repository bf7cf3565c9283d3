/*
 * Holds one city's identity and display text as a mutable bean. The six-argument constructor fills
 * in what a search result carries, and index, search type and the select flag are set afterwards
 * through setters. The no-argument constructor leaves the strings null, the ints zero and the flag
 * false, so every value must then be set by hand.
 */
package com.evrotia.goweather.city;

/**
 * A city found by a search (offline database, keyword or location) or listed from the saved
 * cities.
 */
public class SearchCityBean {

    private String mCityId;
    private String mCityName;
    private String mStateName;
    private String mCountryName;
    // Offset in minutes east of UTC, as a string
    private String mTimeZone;
    // "city, state" for result lists
    private String mLabel;
    private int mIndex;
    // 1 added by hand, 2 or 3 located (the city's add type)
    private int mSearchType;
    /**
     * False until setSelect(true) is called; it is read through getSelect, not an isSelect
     * accessor.
     */
    private boolean mSelect;

    public SearchCityBean() {
    }

    /**
     * The label is stored as given and is not built from the name parts; SearchCity.parseCities
     * composes it before calling this constructor.
     */
    public SearchCityBean(String cityId, String cityName, String stateName, String countryName,
            String timeZone, String label) {
        mCityId = cityId;
        mCityName = cityName;
        mStateName = stateName;
        mCountryName = countryName;
        mTimeZone = timeZone;
        mLabel = label;
    }

    public String getCityId() {
        return mCityId;
    }

    public void setCityId(String cityId) {
        mCityId = cityId;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        mCityName = cityName;
    }

    public String getStateName() {
        return mStateName;
    }

    public void setStateName(String stateName) {
        mStateName = stateName;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public void setCountryName(String countryName) {
        mCountryName = countryName;
    }

    /**
     * The time zone is read back only by logCityBeanInfo, which prints it exactly as stored.
     */
    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getSearchType() {
        return mSearchType;
    }

    public void setSearchType(int searchType) {
        mSearchType = searchType;
    }

    public boolean getSelect() {
        return mSelect;
    }

    public void setSelect(boolean select) {
        mSelect = select;
    }

    /**
     * Builds a one-line debug string from the five identity fields; the label, index, search type
     * and select flag are left out, and a field that is null prints as "null".
     */
    public String logCityBeanInfo() {
        return "cityId=" + mCityId + ", cityName=" + mCityName + ", state=" + mStateName
                + ", country=" + mCountryName + ", timeZone=" + mTimeZone;
    }
}
