/* Chat SDK class missing from the tree, written from its callers (stubs/java): the ICSAPI, which drives CSService
 * with its commands. */
package com.weldazo.cssdk.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weldazo.cssdk.main.exception.CSInitialException;
import com.weldazo.cssdk.main.exception.CSUnValidateOperationException;

import java.util.UUID;

public class CSAPIFactory {

	private static final ICSAPI api = new ICSAPI() {

		private boolean initialized;

		@Override
		public String init(Context context, String userName) throws CSInitialException {
			if (context == null)
				throw new CSInitialException("no context");
			if (TextUtils.isEmpty(userName)) {
				SharedPreferences cfg = context.getSharedPreferences("cssdkcfg", Context.MODE_PRIVATE);
				userName = cfg.getString("username", null);
				if (TextUtils.isEmpty(userName))
					userName = "guest-" + UUID.randomUUID().toString().substring(0, 8);
			}
			context.startService(new Intent(context, CSService.class).setAction(CSService.ACTION_INIT)
					.putExtra("CS_USER_NAME", userName));
			initialized = true;
			return userName;
		}

		@Override
		public void startCS(Context context, String origin) throws CSUnValidateOperationException {
			if (!initialized)
				throw new CSUnValidateOperationException("init comes before startCS");
			context.startService(new Intent(context, CSService.class).setAction(CSService.ACTION_START)
					.putExtra("originAdd", origin));
		}
	};

	public static ICSAPI getCSAPI() {
		return api;
	}
}
