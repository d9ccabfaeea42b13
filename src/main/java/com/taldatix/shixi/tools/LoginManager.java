/*
 * Keeps the app-wide login state: the current User, saved as JSON under "userinfo" in the
 * "taldatix_login" preferences, plus the loggedIn and loginInProgress flags. init must run first;
 * it stores the context, binds the IM service and restores the saved user while leaving loggedIn
 * false. Each login route (stored auth, unionId, password, phone code) sends a request whose
 * success runs handleLoginResponse, which merges the server JSON into the user, saves it, sets
 * loggedIn, selects the city from "zone" and posts a SignalEvent. Once the IM service connects,
 * the manager registers on EventBus to receive IM login and socket events.
 */
package com.taldatix.shixi.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.taldatix.shixi.account.LoginTask;
import com.taldatix.shixi.account.MyInfoTask;
import com.taldatix.shixi.account.QuickLoginTask;
import com.taldatix.shixi.account.VerifyUnionIdTask;
import com.taldatix.shixi.api.base.AuthRequest;
import com.taldatix.shixi.tools.cache.CampusTalkCache;
import com.taldatix.shixi.tools.event.CardInfoUpdateEvent;
import com.taldatix.shixi.tools.event.SignalEvent;
import com.taldatix.shixi.tools.user.User;
import com.brivazo.tt.imservice.event.LoginEvent;
import com.brivazo.tt.imservice.event.SocketEvent;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.imservice.support.IMServiceConnector;
import com.taldatix.shixi.additional.Logger;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
	private static LoginManager instance = new LoginManager();

	private Context context;
	private SharedPreferences prefs;
	/**
	 * init resets this to false even when a saved user is restored; only handleLoginResponse or
	 * setLoggedIn set it true.
	 */
	private boolean loggedIn = false;
	/**
	 * Set when a stored-auth, password or phone-code login starts and cleared by
	 * handleLoginSuccess or notifyFailure; loginWithSession never touches it.
	 */
	private boolean loginInProgress = false;
	private User user = null;
	/**
	 * Null until the connector reports a connection; loginIMService skips the IM login while it is
	 * null.
	 */
	private IMService imService;

	private IMServiceConnector imListener = new IMServiceConnector() {
		@Override
		public void onServiceDisconnected() {
			// Unregistering stops IM LoginEvent and SocketEvent delivery until the service
			// connects again.
			if (EventBus.getDefault().isRegistered(LoginManager.this)) {
				EventBus.getDefault().unregister(LoginManager.this);
			}
		}

		@Override
		public void onIMServiceConnected() {
			Logger.debug("contactUI#onIMServiceConnected");
			imService = imListener.getIMService();
			// The guard keeps a reconnect from registering the same subscriber a second time.
			if (!EventBus.getDefault().isRegistered(LoginManager.this)) {
				EventBus.getDefault().register(LoginManager.this);
			}
		}
	};

	private LoginManager() {
	}

	/**
	 * instance is created when the class loads, so this hands back that object; the null branch
	 * only covers a missing instance.
	 */
	public synchronized static LoginManager getInstance() {
		if (instance == null) { // 是否已经存在实例
			instance = new LoginManager(); // 创建新的实例
		}

		return instance; // 返回实例对象
	}

	public void init(Context context) {
		this.context = context;
		imListener.connect(context);
		// Preferences must exist before loadUser and saveUser run; saveUser does nothing while
		// prefs is null.
		prefs = context.getSharedPreferences("taldatix_login", Context.MODE_PRIVATE);
		loadUser();
		// A restored user is not treated as logged in; a login method or setLoggedIn must still
		// run.
		loggedIn = false;
	}
	/**
	 * 通过auth登录
	 */
	public void login(final AuthCallback callback) {
		this.loginInProgress = true;
		MyInfoTask.MyInfoBuilder queryBuilder = new MyInfoTask.MyInfoBuilder();
		// getUser never returns null, so with nothing restored the request carries the auth of a
		// blank User.
		queryBuilder.setAuth(getUser().getAuth());
		queryBuilder.setCallback(new AuthRequest.Callback() {
			
			@Override
			public void onSuccess(JSONObject response) {
				handleLoginSuccess(response, callback);
			}
			
			@Override
			public void onError(String message) {
				notifyFailure(message, callback);
			}
		});
		queryBuilder.asBase().send();
	}

	/**
	 * 通过unionId登录
	 * @param unionId
	 * @param callback
	 *
	 */
	public void loginWithSession(final String unionId,
			final LoginCallback callback) {
		// The previous user is replaced by one holding only the unionId before the server answers.
		user = new User();
		user.setExtraInfo(unionId);
		VerifyUnionIdTask.VerifyUnionIdBuilder  verifyUnionIdBuilder = new VerifyUnionIdTask.VerifyUnionIdBuilder().setUnionId(unionId);
		
		 verifyUnionIdBuilder.setCallback(new AuthRequest.Callback() {
			
			@Override
			public void onSuccess(JSONObject response) {
				// Unlike the other routes, success here also logs into the IM service and bypasses
				// handleLoginSuccess, so loginInProgress is left unchanged.
				handleLoginResponse(response);
				loginIMService();
				if (callback != null) {
					callback.onSuccess("");
				}
			}
			
			@Override
			public void onError(String message) {
				if (callback != null) {
					callback.onFailure(message);
				}
			}
		});
		 verifyUnionIdBuilder.asBase().send();
	}

	/**
	 * 验证用户账号和密码
	 * @param username
	 * @param password
	 * @param callback
	 */
	public void loginWithPassword(String username, String password,
			final AuthCallback callback) {
		user = new User(username, password);
		this.loginInProgress = true;
		LoginTask.LoginBuilder queryBuilder = new LoginTask.LoginBuilder();
		// Picks the email or phone variant by the username's format; both send the same password.
		if (CommonUtils.isEmail(username)) {
			queryBuilder.loginWithEmail(username, password);
		} else {
			queryBuilder.loginWithPhone(username, password);
		}
		queryBuilder.setZone(1);
		queryBuilder.setCallback(new LoginTask.LoginCallback() {

			@Override
			public void onSuccess(Object response) {
				// The LoginTask callback yields Object, cast here to JSONObject; any other type
				// would throw ClassCastException.
				handleLoginSuccess((JSONObject) response, callback);
			}

			@Override
			public void onError(Object message) {
				notifyFailure(message, callback);
			}
		});
		queryBuilder.getQuery().send();
	}

	/**
	 * 重新验证IM账号和密码
	 */
	public void loginIMService(){
		// The id and auth saved on the user by the last successful login serve as the IM
		// credentials.
		String userName = LoginManager.getInstance().getUser().getUserId();
		String password = LoginManager.getInstance().getUser().getAuth();
		if(null != imService){
			imService.getLoginManager().login(userName, password);
		}
	}
	
	/**
	 * 通过手机验证码实现登陆
	 * @param phoneNumber
	 * @param rc
	 */
	public void register(String phoneNumber, String rc,
			final AuthCallback callback){
		// Starts from a blank User that handleLoginSuccess fills from the server response.
		user = new User();
		this.loginInProgress = true;
		QuickLoginTask.QuickLoginBuilder builder = new QuickLoginTask.QuickLoginBuilder();
		builder.setPhone(phoneNumber);
		builder.setRc(rc);
		builder.setCallback(new AuthRequest.Callback() {
			
			@Override
			public void onSuccess(JSONObject response) {
				handleLoginSuccess(response, callback);
				String auth = LoginManager.getInstance().getUser().getAuth();
			}
			
			@Override
			public void onError(String message) {
				notifyFailure(message, callback);
			}
		});
		builder.asBase().send();	
	}
	
	private void handleLoginResponse(JSONObject response) {
		// The saved JSON is what init restores on the next start.
		user.updateFromJson(response);
		saveUser();
		loggedIn = true;

		// Falls back to the current university name when the response has no zone, then passes
		// that value to selectCityByCode.
		String zone = CommonUtils.optString(response, "zone", UniversityManager
				.getInstance().getCurrentUniversityName());
		UniversityManager.getInstance().selectCityByCode(zone);

		// Posted after user, flags and city are updated, so subscribers that read getUser see the
		// new data.
		EventBus.getDefault().post(new SignalEvent());
	}

	/**
	 * Shared success path for the AuthCallback routes; the callback runs before loginInProgress is
	 * cleared, so isLoginInProgress still reads true inside onSuccess.
	 */
	private void handleLoginSuccess(JSONObject response, AuthCallback callback) {
		handleLoginResponse(response);
		if (callback != null) {
			callback.onSuccess("");
		}
		loginInProgress = false;
	}

	private void loadUser() {
		// The empty default means nothing was saved; malformed JSON is printed and leaves user as
		// it was.
		String userinfoStr = prefs.getString("userinfo", "");
		if (!TextUtils.isEmpty(userinfoStr)) {
			try {
				JSONObject userinfoInJson = new JSONObject(userinfoStr);
				user = new User(userinfoInJson);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void onChatLoginSuccess() {
		Log.i("tag", "chat login success");
	}

	private void onLoginFailure(LoginEvent event) {

	}

	private void onSocketFailure(SocketEvent event) {

	}

	/**
	 * Counterpart of handleLoginSuccess: loggedIn becomes false, the callback runs, then
	 * loginInProgress is cleared; the user object is kept.
	 */
	private void notifyFailure(Object message, AuthCallback callback) {
		loggedIn = false;
		if (callback != null) {
			callback.onFailure(message);
		}
		loginInProgress = false;
	}

	public void logout() {
		this.loggedIn = false;
		this.user = null;
		CampusTalkCache.getInstance().kind = "after";
		// With user null, saveUser removes the "userinfo" key, so the next init restores nothing.
		saveUser();
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public boolean isLoginInProgress() {
		return loginInProgress;
	}

	public void setLoggedIn() {
		loggedIn = true;
	}

	public interface AuthCallback {

		public void onSuccess(Object response);

		public void onFailure(Object response);
	}

	public interface LoginCallback {

		public void onSuccess(Object response);

		public void onFailure(Object reason);
	}

	public void refreshCardInfo() {
		MyInfoTask.MyInfoBuilder infoBuilder = new MyInfoTask.MyInfoBuilder();
		// Reads user directly instead of through getUser, so a user must already exist.
		infoBuilder.setAuth(user.getAuth());
		infoBuilder.setCallback(new AuthRequest.Callback() {
			
			@Override
			public void onSuccess(JSONObject response) {
				// The merged card info is marked not pending and broadcast, but not saved to
				// preferences; errors leave the user unchanged.
				user.updateFromJson(response);
				user.setPending(false);
				
				EventBus.getDefault().post(new CardInfoUpdateEvent(user.getInfoObject()));
			}
			
			@Override
			public void onError(String errorMessage) {
				
			}
		});
		infoBuilder.asBase().send();
	}

	/**
	 * Lazily creates a blank User so callers never get null; that user is only persisted when a
	 * save path runs.
	 */
	public User getUser() {
		if (user == null) {
			user = new User();
		}
		return user;
	}

	private void saveUser() {
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (user != null) {
				edit.putString("userinfo", user.toJson());
			} else {
				edit.remove("userinfo");
			}

			// commit writes synchronously on the calling thread.
			edit.commit();
		}
	}

	/**
	 * Receives IM login events on the main thread; the two success kinds share one branch, the
	 * auth and inner failure kinds another, and other values fall through.
	 */
	public void onEventMainThread(LoginEvent event) {
		switch (event) {
		case LOCAL_LOGIN_SUCCESS:
		case LOGIN_OK:
			onChatLoginSuccess();
			break;
		case LOGIN_AUTH_FAILED:
		case LOGIN_INNER_FAILED:
			onLoginFailure(event);
			break;
		}
	}

	/**
	 * Only the server-address request failure and the connect failure are routed; other socket
	 * events are ignored.
	 */
	public void onEventMainThread(SocketEvent event) {
		switch (event) {
		case REQ_MSG_SERVER_ADDRS_FAILED:
		case CONNECT_MSG_SERVER_FAILED:
			onSocketFailure(event);
			break;
		}
	}

}
