package com.quanerio.unionpay.util;

import android.content.SharedPreferences;

import com.quanerio.unionpay.cnst.Const;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user and the data kept for him in the shared preferences ("quanerio_prefs").
 * Values set with setPersistUserData are read back at once and written at once, so a new
 * initialize or a new start keeps them.
 */
public class Session {
	private static final Session instance = new Session();

	private SharedPreferences prefs;
	private final Map<String, String> pending = new HashMap<String, String>();

	private Session() {
	}

	public static Session getInstance() {
		return instance;
	}

	public void initialize(SharedPreferences prefs) {
		this.prefs = prefs;
		pending.clear();
	}

	public String getPersistUserData(String key) {
		if (pending.containsKey(key)) {
			return pending.get(key);
		}
		return prefs == null ? null : prefs.getString(key, null);
	}

	public void setPersistUserData(String key, String value) {
		pending.put(key, value);
		save();
	}

	public void save() {
		if (prefs == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, String> entry : pending.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
		pending.clear();
	}

	/** Keeps the user name, md5 password, session id and nick name of a login and saves them. */
	public void login(String userName, String md5Pass, String sessionId, String nickName) {
		setPersistUserData(Const.USER_NAME, userName);
		setPersistUserData(Const.USER_PASS, md5Pass);
		setPersistUserData(Const.API_SESSION_NAME, sessionId);
		setPersistUserData(Const.NICK_NAME, nickName);
		save();
	}

	public String getSessionId() {
		return getPersistUserData(Const.API_SESSION_NAME);
	}

	public String getNickName() {
		return getPersistUserData(Const.NICK_NAME);
	}

	public void setNickName(String nickName) {
		setPersistUserData(Const.NICK_NAME, nickName);
		save();
	}

	/** Forgets the login; the first-launch flag and the chosen city stay. */
	public void logout() {
		pending.clear();
		if (prefs != null) {
			prefs.edit().remove(Const.USER_PASS).remove(Const.API_SESSION_NAME).remove(Const.NICK_NAME)
					.remove("user_id").remove("user_image").commit();
		}
	}
}
