/*
 * Plain data holder for one news item: an id, a heading and an index.
 */
package com.syverix.withus.internal;

public class WUNews {
	public int mId;
	public String mHead;
	public int mIndex;
}
