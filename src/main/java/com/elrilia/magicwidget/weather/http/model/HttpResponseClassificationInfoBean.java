/*
 * Public-field holder for one classification entry from a response, with no behavior; fields not
 * filled read 0 for ints and null for strings.
 */
package com.elrilia.magicwidget.weather.http.model;

public class HttpResponseClassificationInfoBean {
	  public int mTypeid;  
	  public String mName;  
	  public String mDesc;  
	  public String mIcon;  
	  public String mCicon;  
	  public String mPic;  
	  public int mFeature;  
	  public int mSeq;  
	  public String mAccesshome;  
	  public String mFunbutton;  
	  public int mIshome;  
}
