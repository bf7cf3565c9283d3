package com.elrilia.magicwidget.weather.http.model;

/**
 * Public-field holder for one classification unit. The id values and flag meanings are listed on
 * each field, and every unset int reads 0, which matches the stated defaults.
 */
public class HttpResponseClassificationUnitBean {
	  /**  
	    * 分类ID  = 0 精选主题； = 100 默认，客户端主题（包含默认自带和之前版本收藏的）；
	    * = 200更多好作品 =-1 旧版本客户端主题大类ID的占位符（主要为了区分之前主题的结构） 
	   */  
	  public int mTypeid;  
	  
       /**  
        * 分类名称， 字符串类型 对于主题大类，通过统计字段得到  
       */  
      public String mTypename;  
	  /**  
	    * 是否有更新 主题中心用 =0 没有； =1 有； 默认=0 
	   */  
	  public int mHasnew; 		  
	  /**  
	    * 分类标识符 字符串类型 对于新旧客户端兼容的主题大类，服务器没有下发  
	    * 本地采用是否精选主题区分主题大类 
	   */  
      public String mMark;  
	  /**  
	    * 当前多页分类信息的页码  
	   */  
	  public int mPageid;  
	  /**  
	    * 当前多页分类信息的总页数  
	   */  
	  public int mPages;  
	  /**  
	    * 精选图的宽度 int  
	   */  
	  public int mVersize;  
	  /**  
	    * 分类类型 =0 普通主题； =1 应用精选； 默认=0 
	   */  
	  public int mDatatype;  
	  /**  
	    * 是否作为一类功能性列表 =0 不是； =1 是； 默认=0 情景： 
	    * 1、返回给以前版本控制的主题大类 2、用中心自身的文件做成的主题(分享、推荐等) 
	   */  
	  public int mFeature;  
	  /**  
	    * 是否主题商店的筛选类型列表  =0 不是； =1是； 默认=0 
	   */  
	  public int mFilter;  

      /**  
        * 如果是筛选类型的列表，服务器会知道要排序的方式；本地采用多列表逻辑无影响 =0 默认;=1 最新;=2最热;=3 价格;..... 
       */  
      public int mShowlist;
      /**  
        * 如果是筛选类型的列表，需要计算本地是否该分类推荐时的展现方式  
        * =0平铺 
       */  
      public int mViewtype;  

      /**  
        * 如果是筛选类型，需要用到该值在本地做一次分类列表的处理  
        * 逻辑判断：版本控制，先根据版本标识，再根据mViewtype类型来显示样式  
                  =0 滚动，默认处理，大图；  
                  =1 百宝箱 (现定义滚动和百宝箱，其它采用默认处理)  
       */  
      public int mViewlocal;  
      /**
       * Debug output stops at mFilter. mVersize, mShowlist, mViewtype and mViewlocal are not
       * printed.
       */
      @Override  
      public String toString() {  
      	StringBuffer sb = new StringBuffer("HttpResponseClassificationUnitBean========>>\n");  
      	sb.append("mTypeid: " + mTypeid  + "## ");  
      	sb.append("mTypename: " + mTypename  + "## ");  
      	sb.append("mHasnew: " + mHasnew  + "## ");  
      	sb.append("mMark: " + mMark  + "## ");  
      	sb.append("mPageid: " + mPageid  + "## ");  
      	sb.append("mPages: " + mPages  + "## ");  
      	sb.append("mDatatype: " + mDatatype  + "## ");  
      	sb.append("mFeature: " + mFeature  + "## ");  
      	// The last entry gets no "## " separator so the text does not end with one.
      	sb.append("mFilter: " + mFilter);  
      	return sb.toString();  
      }  
}
