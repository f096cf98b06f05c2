/*
 * Holds one player's profile, friend and login state, and match statistics. setCountry also loads
 * a flag bitmap from assets. matchInfo seeds the level, experience and win/loss counts, and
 * matchReward updates them after each result. matchSaveProfileImage renders the nickname, flag and
 * these stats onto a 260x120 PNG in app-private storage.
 */
package com.syverix.withus;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WUUser {

	/**
	 * Values stored by setFriendStatus and returned by getFriendStatus.
	 */
	public final static int FRIEND_STATUS_NONE = 0;
	public final static int FRIEND_STATUS_COMPLETED = 1;
	public final static int FRIEND_STATUS_PENDING = 2;

	private String mNickname;
	private String mCountry;
	private String mIntroduction;
	private String mPhotoFilename;

	public int mIndex;
	public final int mId;
	public final String mUserId;
	public String mEmail;
	public Bitmap mPhoto;
	public Bitmap mFlag;
	
	private boolean mIsLoggedIn;
	private boolean mIsPending = false;
	private int mFriendStatus;

	private int mMatchLevel;
	private int mMatchExp;
	private int mMatchWin;
	private int mMatchLose;
	private int mMatchNextLevelPoint;
	
	public WUUser(int id) {
		mId = id;
		// Profiles built with only a numeric id have a null mUserId.
		mUserId = null;
	}
	
	public WUUser(int id, String userId) {
		mId = id;
		mUserId = userId;
	}
	
	public int id() {
		return mId;
	}
	
	public void setNickname(String nickname) {
		mNickname = nickname;
	}
	
	public String getNickname() {
		return mNickname;
	}
	
	public void setEmail(String email) {
		mEmail = email;
	}
	
	public String getEmail() {
		return mEmail;
	}
	
	public void setIntroduction(String intro) {
		mIntroduction = intro;
	}
	
	public String getIntroduction() {
		return mIntroduction;
	}
	
	/**
	 * Loads the flag from "country/<lowercased code>.png", so "KR" reads "country/kr.png". The
	 * country must be non-null. A missing asset ends in IOException and leaves mFlag null.
	 */
	public void setCountry(Context context, String country) {
		mCountry = country;
		try {
			AssetManager mgr = context.getResources().getAssets();
			String filename = String.format("country/%s.png", country.toLowerCase());
			BufferedInputStream ins = new BufferedInputStream(mgr.open(filename));
			mFlag = BitmapFactory.decodeStream(ins);
			ins.close();
		} catch (IOException e) {
			mFlag = null;
		}
	}
	
	public String getCountry() {
		return mCountry;
	}
	
	public Bitmap getFlag() {
		return mFlag;
	}
	
	public void setPhotoFilename(String filename) {
		mPhotoFilename = filename;
	}
	
	public String getPhotoFilename() {
		return mPhotoFilename;
	}
	
	public void setPhoto(Bitmap photo) {
		mPhoto = photo;
	}
	
	public Bitmap getPhoto() {
		return mPhoto;
	}
	
	public void setFriendStatus(int status) {
		mFriendStatus = status;
	}
	
	public int getFriendStatus() {
		return mFriendStatus;
	}
	
	public void setLoginStatus(boolean isLoggedIn) {
		mIsLoggedIn = isLoggedIn;
	}
	
	public boolean isLoggedIn() {
		return mIsLoggedIn;
	}
	
	public void setPending(boolean isPending) {
		mIsPending = isPending;
	}
	
	public boolean isPendingFriend() {
		return mIsPending;
	}
	
	/**
	 * Sets the stats shown by matchSaveProfileImage. The next-level point is set separately by
	 * matchNextLevelPoint.
	 */
	public void matchInfo(int level, int exp, int win, int lose) {
		mMatchLevel = level;
		mMatchExp = exp;
		mMatchWin = win;
		mMatchLose = lose;
	}
	
	public void matchNextLevelPoint(int nextLevelPoint) {
		mMatchNextLevelPoint = nextLevelPoint;
	}
	
	public void matchReward(int result, int level, int exp) {
		// A result of 1 counts as a win, and any other value counts as a loss. Level and
		// experience are replaced by the given values, not added to.
		if(1 == result) {
			mMatchWin++;
		} else {
			mMatchLose++;
		}
		mMatchLevel = level;
		mMatchExp = exp;
	}
	
	public int matchLevel() {
		return mMatchLevel;
	}
	
	public int matchExp() {
		return mMatchExp;
	}
	
	public int matchWin() {
		return mMatchWin;
	}
	
	public int matchLose() {
		return mMatchLose;
	}
	
	public int matchNextLevelPoint() {
		return mMatchNextLevelPoint;
	}
	
	// Draws the text with a one-pixel black outline
	private void drawText(Canvas canvas, String text, float x, float y, Paint paint, int foregroundColor) {
		// The four one-pixel offset copies are drawn in black first. The paint is left in
		// foregroundColor afterwards.
		paint.setColor(Color.BLACK);
		canvas.drawText(text, x - 1, y, paint);
		canvas.drawText(text, x + 1, y, paint);
		canvas.drawText(text, x, y - 1, paint);
		canvas.drawText(text, x, y + 1, paint);
		paint.setColor(foregroundColor);
		canvas.drawText(text, x, y, paint);
	}
	
	public void matchSaveProfileImage(Context context, String filename) {		
		// Removes any earlier image first, so a failed write below leaves no stale file.
		context.deleteFile(filename);
		
		Bitmap bitmap = Bitmap.createBitmap(260, 120, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		Rect bounds = new Rect(0, 0, 260, 120);
		paint.setAntiAlias(true);
		paint.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextSize(26.0f);
		paint.setTextAlign(Paint.Align.LEFT);

		float baseX = 10;
		
		// A flag is drawn at the left and shifts the nickname 40 pixels right. Without a flag the
		// nickname starts at x=10.
		if(mFlag != null) {
			canvas.drawBitmap(mFlag, baseX, 8.0f, paint);
			baseX += 40.0f;
		}
		
		drawText(canvas, mNickname, baseX, 30.0f, paint, Color.YELLOW);

		float gap;
		gap = 10.0f;
		
		// Labels are right-aligned to end at x=100, and values are left-aligned from x=110, so
		// they meet around a 10-pixel column gap.
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(20.0f);
		drawText(canvas, "Level :", 90 + gap, 60.0f, paint, Color.WHITE);
		drawText(canvas, "Exp :", 90 + gap, 85.0f, paint, Color.WHITE);
		drawText(canvas, "W/L :", 90 + gap, 111.0f, paint, Color.WHITE);

		paint.setTextAlign(Paint.Align.LEFT);
		drawText(canvas, String.format("%d", mMatchLevel), 100 + gap, 60.0f, paint, Color.WHITE);
		drawText(canvas, String.format("%d", mMatchExp), 100 + gap, 85.0f, paint, Color.WHITE);
		// The win rate needs at least one game to avoid dividing by zero. For example, 3 wins and
		// 1 loss gives 3/4*100, printed as " 75%". With no games a fixed "0.0%" is shown.
		if(mMatchLose + mMatchWin > 0) {
			drawText(canvas, String.format("%d / %d ( %3.0f%% )", mMatchWin, mMatchLose, (float) mMatchWin / (mMatchLose + mMatchWin) * 100.0f), 100 + gap, 110.0f, paint, Color.WHITE);
		} else {
			drawText(canvas, String.format("%d / %d ( 0.0%% )", mMatchWin, mMatchLose), 100 + gap, 110.0f, paint, Color.WHITE);
		}
		
		// Write failures are swallowed, so callers cannot tell whether the file was saved.
		try {
			FileOutputStream fos = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			if (fos != null) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Exception fne) {

		}
		// Blocks the calling thread for 200 ms before returning.
		try {
			Thread.sleep(200);
		} catch(Exception e) {
			
		}
	}
}
