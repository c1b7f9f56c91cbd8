/*
 * Lists the feeds a post can belong to; each value 0 to 9 selects the typeFlag column of the same
 * number in PostModel.
 */
package com.media.abrikos.post;

public enum PostType
{
	LOCAL_VIDEO(0),
	LOCAL_NEWS(1),
	GLOBAL_NEWS(2),
	VIDEO_TOP(3),
	VIDEO_OF_DAY(4),
	VIDEO_RECOMMENDED(5),
	FAVORITE_VIDEO(6),
	FAVORITE_NEWS(7),
	EXCLUSIVE_VIDEO(8),
	EXCLUSIVE_NEWS(9);

	private final int mValue;
	private PostType(int value)
	{
		mValue = value;
	}
	public int getValue() { return mValue; }
}
