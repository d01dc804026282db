/*
 * Splash screen that waits two seconds, then uses a persisted version flag to send first-time
 * users to the guide and returning users to login, and finishes itself.
 */
package com.quanerio.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.quanerio.unionpay.activity.GuideActivity;
import com.quanerio.unionpay.cnst.Const;
import com.quanerio.unionpay.util.Session;

/*
 * app启动页面
 */
public class WelcomeActivity extends Activity {
	private Handler handler = new Handler() {
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		timer();
		
	}
	private void postView() {
		Session session=Session.getInstance();
		session.initialize(getSharedPreferences(Const.SHARED_PREF, MODE_PRIVATE));
		String ver = Session.getInstance().getPersistUserData("version");
		
		// The flag is written and saved before the guide opens, so later launches that find "1"
		// stored go straight to login.
		if("1".equals(ver)){
			startActivity(new Intent(this,LoginActivity.class));
		}else{
			session.setPersistUserData("version", "1");
			session.save();
			startActivity(new Intent(this,GuideActivity.class));
		}
		
		finish();
	}

	private void timer() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				postView();
			}
		};
		// postView runs on the main thread after 2000 ms. onDestroy removes it, so leaving the
		// splash early does not open the next screen.
		handler.postDelayed(runnable, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
	
}
