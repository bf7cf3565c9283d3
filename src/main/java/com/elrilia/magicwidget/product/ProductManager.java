/*
 * Keeps one ProductPayInfo per product id, built on first request and reused until release. The
 * app's paid status is derived from the record of the single product id that getProductPayType
 * reads.
 */
package com.elrilia.magicwidget.product;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ProductManager
{
	private Map<String, ProductPayInfo> mProductMap = new HashMap<String, ProductPayInfo>();

	private Context mContext;
	
	public ProductManager(Context context)
	{
		mContext = context;
	}

	public ProductPayInfo getProductPayInfo(String productId)
	{		
		// On a cache miss the record is built, and its constructor loads or creates its file at
		// once.
		ProductPayInfo productPayInfo = mProductMap.get(productId);
		if(productPayInfo == null)
		{
			productPayInfo = new ProductPayInfo(mContext, productId);
			if(productPayInfo != null)
			{
				mProductMap.put(productId, productPayInfo);			
			}
		}
		
		return productPayInfo;
	}
	
	public int getPaidState() {
		// Collapses the pay type to -1, 0 or 1; a stored state of 2, for example, reports 1.
		int paidStatePort = getProductPayType() == -1? -1 : (getProductPayType() == 0? 0 :1);
		return paidStatePort;
	}
	
	public int getProductPayType() {
		int paidTypePort = 0;
		// Returns that product's paid state as read; when it is 0 the result stays at the initial
		// 0.
		if (getProductPayInfo("com.elrilia.magicwidget.product.googlemarketpay").getPaidState() != 0) {
			paidTypePort = getProductPayInfo("com.elrilia.magicwidget.product.googlemarketpay").getPaidState();
		}
	    return paidTypePort;
	}

	public void release()
	{
		// After clearing, the next lookup builds a new record and re-reads its file.
		mProductMap.clear();
	}
}
