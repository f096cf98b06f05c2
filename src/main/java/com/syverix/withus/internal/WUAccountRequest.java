/*
 * Sends account and profile requests to the server and keeps the local user in step with the
 * replies. Each method packs its arguments into a WUHttpArgumentList, wraps them in a
 * WUJSONRequest with an HTTP method and path, and hands it to WUInternal.instance().makeRequest.
 * Most requests override onSuccess to copy fields from the JSON reply onto the local WUUser before
 * calling the base onSuccess. A static flag is raised when login starts and lowered when either
 * login callback runs. Login and signup open a notification dialog in place of the base onSuccess
 * when the reply carries a nonzero notification id.
 */
package com.syverix.withus.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Gravity;

import com.facebook.android.R;
import com.syverix.withus.WUUser;
import com.syverix.withus.internal.request.WUHttpArgumentList;
import com.syverix.withus.internal.request.WUJSONRequest;
import com.syverix.withus.internal.request.WUJSONRequestDelegate;
import com.syverix.withus.ui.WUNotiDialog;
import com.syverix.withus.ui.WUNotification;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WUAccountRequest {
	/**
	 * Static, so it is shared by every instance; it is true from the start of login until that
	 * login request's onSuccess or onFailure runs.
	 */
	private static boolean sLoginProcessing = false;
	
	public static boolean isLoginProcessing() {
		return sLoginProcessing;
	}
	
	/**
	 * The reply must carry id, userid, email, name, country, introduction, photo and noti; the
	 * first missing field ends parsing, and the remaining fields are not copied.
	 */
	public void login(final Context context, String userid, String password, final WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();
		argument.put("userid", userid);
		argument.put("password", password);
		
		// Raised before the request is handed to makeRequest, so isLoginProcessing already reports
		// true while the reply is pending.
		sLoginProcessing = true;
		
		WUJSONRequest loginRequest = new WUJSONRequest("POST", "/account/withus_login.php", argument, delegate) {
			@Override
			public void onSuccess(JSONObject response) {
				// Stays 0 if any field read before "noti" throws, so a malformed reply falls
				// through to the base onSuccess.
				int notificationId = 0;
				
				try {
					int id = response.getInt("id");
					String userid = response.getString("userid");
					String email = response.getString("email");
					String name = response.getString("name");
					String country = response.getString("country");
					String introduction = response.getString("introduction");
					String photoFilename = response.getString("photo");
					
					notificationId = response.getInt("noti");
					
					// When initUserInfo returns null the fields are not copied.
					WUUser userInfo = WUInternal.instance().initUserInfo(id, userid);
					if(userInfo != null) {
						userInfo.setEmail(email);
						userInfo.setCountry(context, country);
						userInfo.setNickname(name);
						userInfo.setIntroduction(introduction);
						userInfo.setPhotoFilename(photoFilename);
					}
					
					// The welcome text takes its nickname from getLocalUser, not from the object
					// initUserInfo returned.
					userInfo = WUInternal.instance().getLocalUser();
					
					String message = String.format(context.getString(R.string.WITHUS_WELCOME), userInfo.getNickname());
					
					WUNotification.showNotification(message, Gravity.TOP);
				} catch (JSONException e) {
					
				}
				
				// Runs even when parsing threw, because the catch is empty; the user is marked
				// logged in either way.
				sLoginProcessing = false;
				
				WUInternal.instance().loggedIn(true);
				
				// With a nonzero id the dialog receives the delegate and the reply, and the base
				// onSuccess is not called here; for noti 12 the path is
				// "/notification/wu_notification_view.php?id=12".
				if(notificationId != 0) {
					String requestString = String.format("/notification/wu_notification_view.php?id=%d", notificationId);
					
					final WUNotiDialog dialog = new WUNotiDialog(context, requestString, delegate, response);
					dialog.show();
				} else {
					super.onSuccess(response);
				}
			}
			
			@Override
			public void onFailure(JSONObject response) {
				// Lowered on failure too, so a rejected login does not leave the flag raised.
				sLoginProcessing = false;
				
				super.onFailure(response);
			}
		};
		
		WUInternal.instance().makeRequest(loginRequest);
	}
	
	public void logOut(WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();
		
		WUJSONRequest logoutRequest = new WUJSONRequest("DELETE", "/account/wu_logout.php", argument, delegate);
		
		WUInternal.instance().makeRequest(logoutRequest);
		
		// Marked logged out right after makeRequest returns; nothing here waits on or checks the
		// server's reply.
		WUInternal.instance().loggedIn(false);
	}
	
	/**
	 * The argument key is "user-id", while the reply is read with the keys "userId" and
	 * "notification", which differ from the keys login reads.
	 */
	public void signup(final Context context, String userid, String password, String confirmation, final WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();
		
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		
		argument.put("user-id", userid);
		argument.put("password", password);
		argument.put("confirmation", confirmation);
		// Country is the network country ISO code reported by TelephonyManager.
		argument.put("country", manager.getNetworkCountryIso());
		
		WUJSONRequest signupRequest = new WUJSONRequest("POST", "/account/withus_signup.php", argument, delegate) {
			@Override
			public void onSuccess(JSONObject response) {
				// Stays 0 when parsing stops before "notification", sending the reply to the base
				// onSuccess.
				int notificationId = 0;
				
				try {
					int id = response.getInt("id");
					String userid = response.getString("userId");
					String name = response.getString("name");
					String country = response.getString("country");
					String photoFilename = response.getString("photo");
					
					notificationId = response.getInt("notification");
					
					// A new account starts with an empty introduction because the signup reply
					// carries none.
					WUUser userInfo = WUInternal.instance().initUserInfo(id, userid);
					if(userInfo != null) {
						userInfo.setNickname(name);
						userInfo.setCountry(context, country);
						userInfo.setIntroduction("");
						userInfo.setPhotoFilename(photoFilename);
					}
				} catch (JSONException e) {
					
				}
				
				// Unlike login, the static login flag is not touched here.
				WUInternal.instance().loggedIn(true);
				// This userid is the argument given to signup, since the one parsed from the reply
				// is scoped to the try block.
				WUInternal.instance().getPreference().saveAccountInfo(userid);
				
				if(notificationId != 0) {
					String requestString = String.format("/notification/wu_notification_view.php?id=%d", notificationId);
					
					final WUNotiDialog dialog = new WUNotiDialog(context, requestString, delegate, response);
					dialog.show();
				} else {
					super.onSuccess(response);
				}
			}
		};
		
		WUInternal.instance().makeRequest(signupRequest);
	}
	
	public void update(String name, String introduction, final Bitmap image, WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();
		argument.put("name", name);
		argument.put("introduction", introduction);
		
		// The bitmap is compressed to JPEG at quality 90 and sent as a Base64 string.
		if(image != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();   
			image.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			byte[] jpegArray = baos.toByteArray();

			String encodedImage = Base64.encodeToString(jpegArray, Base64.DEFAULT);
			
			argument.put("photo", encodedImage);
		} else {
			// An empty string is sent when there is no new picture.
			argument.put("photo", "");
		}
		
		WUJSONRequest updateRequest = new WUJSONRequest("POST", "/profile/wu_profile_update.php", argument, delegate) {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					String name = response.getString("name");
					String introduction = response.getString("introduction");
					
					WUUser userInfo = WUInternal.instance().getLocalUser();
					if(userInfo != null) {
						userInfo.setNickname(name);
						userInfo.setIntroduction(introduction);
						
						// The local photo changes only when the reply has a non-null "photo"; it
						// is then set to the bitmap passed in.
						if(!response.isNull("photo")) {
							String photoFilename = response.getString("photo");
							
							userInfo.setPhotoFilename(photoFilename);
							userInfo.setPhoto(image);
						}
					}
				} catch (JSONException e) {
					
				}
				
				super.onSuccess(response);
			}
		};
		
		WUInternal.instance().makeRequest(updateRequest);
	}
	
	/**
	 * The image must not be null, as it is compressed without a check.
	 */
	public void updatePhoto(final Bitmap image, WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();   
		image.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		byte[] jpegArray = baos.toByteArray();

		String encodedImage = Base64.encodeToString(jpegArray, Base64.DEFAULT);
		
		argument.put("photo", encodedImage);
		
		WUJSONRequest updateRequest = new WUJSONRequest("POST", "/profile/wu_photo_update.php", argument, delegate) {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					String photoFilename = response.getString("photo");
					
					WUUser userInfo = WUInternal.instance().getLocalUser();
					userInfo.setPhotoFilename(photoFilename);
					userInfo.setPhoto(image);
				} catch (JSONException e) {
					
				}
				
				super.onSuccess(response);
			}
		};
		
		WUInternal.instance().makeRequest(updateRequest);
	}
	
	public void updateIntroduction(String introduction, WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();
		argument.put("introduction", introduction);
		
		// The local introduction is set from the value the server echoes back, not from the
		// argument.
		WUJSONRequest updateRequest = new WUJSONRequest("POST", "/profile/wu_introduction_update.php", argument, delegate) {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					String introduction = response.getString("introduction");
					
					WUUser userInfo = WUInternal.instance().getLocalUser();
					if(userInfo != null) {
						userInfo.setIntroduction(introduction);
					}
				} catch (JSONException e) {
					
				}
				
				super.onSuccess(response);
			}
		};
		
		WUInternal.instance().makeRequest(updateRequest);
	}
	
	public void updateName(String name, WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();
		argument.put("name", name);
		
		// As with the introduction, the stored nickname is the one returned by the server.
		WUJSONRequest updateRequest = new WUJSONRequest("POST", "/profile/wu_name_update.php", argument, delegate) {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					String name = response.getString("name");
					
					WUUser userInfo = WUInternal.instance().getLocalUser();
					if(userInfo != null) {
						userInfo.setNickname(name);
					}
				} catch (JSONException e) {
					
				}
				
				super.onSuccess(response);
			}
		};
		
		WUInternal.instance().makeRequest(updateRequest);
	}

	public void updateEmail(String email, WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();
		argument.put("email", email);
		
		// The stored email is taken from the reply rather than the argument.
		WUJSONRequest updateRequest = new WUJSONRequest("POST", "/profile/wu_email_update.php", argument, delegate) {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					String email = response.getString("email");
					
					WUUser userInfo = WUInternal.instance().getLocalUser();
					if(userInfo != null) {
						userInfo.setEmail(email);
					}
				} catch (JSONException e) {
					
				}
				
				super.onSuccess(response);
			}
		};
		
		WUInternal.instance().makeRequest(updateRequest);
	}
	
	public void updatePassword(String currentPassword, String newPassword, WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();
		argument.put("current-password", currentPassword);
		argument.put("new-password", newPassword);
		
		// No local state changes; the override only calls the base onSuccess.
		WUJSONRequest updateRequest = new WUJSONRequest("POST", "/profile/wu_password_update.php", argument, delegate) {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
			}
		};
		
		WUInternal.instance().makeRequest(updateRequest);
	}
	
	public void updateFacebook(String facebookId, WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();
		argument.put("facebook-id", facebookId);
		
		WUJSONRequest updateRequest = new WUJSONRequest("POST", "/profile/wu_facebook_update.php", argument, delegate) {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
			}
		};
		
		WUInternal.instance().makeRequest(updateRequest);
	}

	public void profile(int playerId, WUJSONRequestDelegate delegate) {
		WUHttpArgumentList argument = new WUHttpArgumentList();
		
		argument.put("targetId", Integer.toString(playerId));
		
		// The base request callbacks are used unchanged, and no local user data is touched.
		WUJSONRequest profileRequest = new WUJSONRequest("POST", "/profile/wu_player_profile.php", argument, delegate);
		
		WUInternal.instance().makeRequest(profileRequest);
	}
}
