/*
 * Intercepts each outgoing call broadcast and, while call confirmation is on, cancels the dial and
 * starts either the password overlay or the confirm overlay, handing each the dialed number under
 * the "number" extra. A stored allow flag works as a one-shot pass: when it is true the call goes
 * through untouched and the flag is cleared, so the next call is stopped again.
 */
package com.dravilix.callconfirm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dravilix.callconfirm.R;
import com.dravilix.callconfirm.UtilPref.PrefManager;
import com.dravilix.callconfirm.service.AlertService;
import com.dravilix.callconfirm.service.CallPasswordService;

public class OutgoingCallReceiver extends BroadcastReceiver {

	private String mNumber;

	@Override
	public void onReceive(Context context, Intent intent) {
		mNumber = intent
				.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		
		boolean isCallAllow = prefs.getBoolean(context.getString(R.string.allow), false);
		// With nothing stored, calls are not allowed and confirmation is on, so every outgoing
		// call is intercepted.
		boolean isCallConfirmEnable = prefs.getBoolean(context.getString(R.string.isCallConfirmEnable), true);
		if(isCallConfirmEnable){
			if (isCallAllow == false) {
				// Aborting the ordered broadcast and clearing its result data with null cancels
				// the outgoing call; the service started below dials it later if the user
				// confirms.
				abortBroadcast();
				setResultData(null);
				
				if(PrefManager.getPrefPassword(context, context.getString(R.string.password_pref)).equalsIgnoreCase(context.getString(R.string.checked))){
					Intent passwordIntent = new Intent(context,
							CallPasswordService.class);
					passwordIntent.putExtra("number", mNumber);
					
					context.startService(passwordIntent);
				}

				// If the password preference holds neither value, neither service starts and the
				// call stays cancelled.
				if (PrefManager.getPrefPassword(context, context.getString(R.string.password_pref)).equalsIgnoreCase(context.getString(R.string.unchecked))) {
					Intent AlertIntent = new Intent(context,
							AlertService.class);
					AlertIntent.putExtra("number", mNumber);
					context.startService(AlertIntent);
				}
			} else {
				prefs.edit().putBoolean(context.getString(R.string.allow), false).commit();
			}
		}
		
	}
}
