/*
 * Groups keyed images and keeps their alpha and resource type in step. Each setter writes its
 * value into every child ImageAtom in the map at that moment, and setmImageAtoms pushes the
 * group's current values onto a newly supplied map. Children put into the map later through
 * getmImageAtoms stay unchanged until a setter runs again.
 */
package com.elrilia.magicwidget.diy.theme.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 图象组描述原子
 * 
 *
 */
public class ImagesAtom extends ThemeAtom {
	protected int mOriginalResType;
	protected HashMap<String, ImageAtom> mImageAtoms = new HashMap<String, ImageAtom>();

	public int getmOriginalResType() {
		return mOriginalResType;
	}

	public void setmOriginalResType(int mOriginalResType) {
		this.mOriginalResType = mOriginalResType;
		Set<Map.Entry<String, ImageAtom>> entrySet = mImageAtoms.entrySet();
		for (Iterator<Map.Entry<String, ImageAtom>> iterator = entrySet.iterator(); iterator
				.hasNext();) {
			Map.Entry<String, ImageAtom> next = iterator.next();
			ImageAtom value = next.getValue();
			value.setmOriginalResType(mOriginalResType);
		}
	}

	@Override
	public void setmAlpha(float mAlpha) {
		super.setmAlpha(mAlpha);
		Set<Map.Entry<String, ImageAtom>> entrySet = mImageAtoms.entrySet();
		for (Iterator<Map.Entry<String, ImageAtom>> iterator = entrySet.iterator(); iterator
				.hasNext();) {
			Map.Entry<String, ImageAtom> next = iterator.next();
			ImageAtom value = next.getValue();
			value.setmAlpha(mAlpha);
		}
	}
	
	/**
	 * Returns a fresh list, so adding to it or removing from it leaves the map untouched. The
	 * order follows HashMap iteration and is not fixed.
	 */
	public List<ImageAtom> getImageAtomList() {
		List<ImageAtom> list = new ArrayList<ImageAtom>();
		Set<Map.Entry<String, ImageAtom>> entrySet = mImageAtoms.entrySet();
		for (Iterator<Map.Entry<String, ImageAtom>> iterator = entrySet.iterator(); iterator
				.hasNext();) {
			Map.Entry<String, ImageAtom> next = iterator.next();
			ImageAtom value = next.getValue();
			list.add(value);
		}
		return list;
	}

	public HashMap<String, ImageAtom> getmImageAtoms() {
		return mImageAtoms;
	}

	/**
	 * Stores the caller's map itself, not a copy, so later changes to that map show up here. A
	 * null map throws NullPointerException at the loop.
	 */
	public void setmImageAtoms(HashMap<String, ImageAtom> mImageAtoms) {
		this.mImageAtoms = mImageAtoms;
		Set<Map.Entry<String, ImageAtom>> entrySet = mImageAtoms.entrySet();
		for (Iterator<Map.Entry<String, ImageAtom>> iterator = entrySet.iterator(); iterator
				.hasNext();) {
			Map.Entry<String, ImageAtom> next = iterator.next();
			ImageAtom value = next.getValue();
			value.setmAlpha(mAlpha); // 如果父原子变动，子原子也随着变动
			value.setmOriginalResType(mOriginalResType);
		}
	}

	/**
	 * HashMap.clone copies only the map, so the clone's entries point at the same ImageAtom
	 * objects as this group.
	 */
	public Object clone() {
		final ImagesAtom imagesAtom = (ImagesAtom) super.clone();
		imagesAtom.mImageAtoms = (HashMap<String, ImageAtom>) mImageAtoms
				.clone();
		return imagesAtom;
	}
}
