/*
 * Holds one page of city search results with its paging state: the city list, the URL of the next
 * page, and flags for whether a next or previous page exists. The copy constructor marks the new
 * page as having a previous page and copies the other bean's city references into a new list.
 */
package com.evrotia.goweather.location;

import com.evrotia.goweather.city.SearchCityBean;

import java.util.ArrayList;

public class SearchCitiesResultBean {

	private ArrayList<SearchCityBean> mCities; //城市数据
	private String mMoreUrl = null; //下一页api, null则表示没有下一页
	private boolean mNextPageExisted = false; //是否多页
	private boolean mIsPrePageExisted = false; //是否存在上一页

	/**
	 * Recreates the list after clear() has nulled it, so callers never receive null.
	 */
	public ArrayList<SearchCityBean> getCities() {
		if (mCities == null) {
			mCities = new ArrayList<SearchCityBean>();
		}
		return mCities;
	}

	public void setCities(ArrayList<SearchCityBean> mCities) {
		if (mCities == null) {
			mCities = new ArrayList<SearchCityBean>();
		}
		this.mCities = mCities;
	}

	public String getMoreUrl() {
		return mMoreUrl;
	}

	public void setMoreUrl(String mMoreUrl) {
		this.mMoreUrl = mMoreUrl;
	}

	public boolean isMutliPage() {
		return mNextPageExisted;
	}

	public void setIsMutliPage(boolean mIsMutliPage) {
		this.mNextPageExisted = mIsMutliPage;
	}

	/**
	 * Leaves mIsPrePageExisted unchanged. The list is emptied before it is dropped, so a caller
	 * still holding it sees it empty.
	 */
	public void clear() {
		if (mCities != null) {
			mCities.clear();
		}
		mCities = null;
		mNextPageExisted = false;
		mMoreUrl = null;
	}
	
    public SearchCitiesResultBean() {
        mCities = new ArrayList<SearchCityBean>();
    }
    
    public SearchCitiesResultBean(SearchCitiesResultBean bean) {
        mIsPrePageExisted = true;
        mCities = new ArrayList<SearchCityBean>();
        if (bean != null) {
            for (SearchCityBean result : bean.getCities()) {
                mCities.add(result);
            }
        }
    }

    public boolean isPrePageExisted() {
        return mIsPrePageExisted;
    }

    public void setIsPrePageExisted(boolean mIsPrePageExisted) {
        this.mIsPrePageExisted = mIsPrePageExisted;
    }

}
