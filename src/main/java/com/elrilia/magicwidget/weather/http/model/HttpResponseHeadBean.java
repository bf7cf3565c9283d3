/*
 * Holds a response header's status values as public fields; toString joins them into one log line
 * with " ##" separators.
 */
package com.elrilia.magicwidget.weather.http.model;

public class HttpResponseHeadBean {
    /**
     * Starts at -100 instead of 0, so a header whose status was never filled keeps this marker
     * value.
     */
    public int mStatus = -100;
    public int mKeepalive;
    public long mSevertime;
    public String mMsg;
    public int mNetlog;                   //网络日志代码开关
    public int mShowSs;
    public int mErrorcode;
    @Override  
    public String toString() {  
    	// Prints mErrorcode straight after mStatus, ahead of declaration order; a null mMsg prints
    	// as "null".
    	StringBuffer sb = new StringBuffer("HttpResponseHeadBean===>>>\n");  
    	sb.append("mStatus: " + mStatus  + " ##");  
    	sb.append("mErrorcode: " + mErrorcode  + " ##");  
    	sb.append("mMsg: " + mMsg  + " ##");  
    	sb.append("mSevertime: " + mSevertime  + " ##");  
    	sb.append("mKeepalive: " + mKeepalive  + " ##");  
    	sb.append("mNetlog: " + mNetlog  + " ##");  
    	sb.append("mShowSs: " + mShowSs);  
    	return sb.toString();  
    }  
}
