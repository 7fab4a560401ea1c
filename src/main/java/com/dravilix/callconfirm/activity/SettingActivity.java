/*
 * Shows a settings screen with three toggle rows (Bluetooth, exclude people and password) plus a
 * banner ad, and mirrors each toggle to a string flag through PrefManager. initUIControls builds
 * the password dialog, wires the listeners and then restores each checkbox from its stored flag.
 * Tapping a row flips its checkbox, and every checkbox change then writes the flag and swaps the
 * radio drawable in onCheckedChanged. Turning the password row on opens the dialog only while no
 * password is stored; the dialog's buttons either start CallPasswordService or roll the toggle
 * back. onResume forces the password flag to match whether a password actually exists.
 */
package com.dravilix.callconfirm.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dravilix.callconfirm.R;
import com.dravilix.callconfirm.UtilPref.PrefManager;
import com.dravilix.callconfirm.service.CallPasswordService;

public class SettingActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	LinearLayout mLinearLayoutBluetooth, mLinearLayoutExclude,
			mLinearLayoutPassword;
	CheckBox mCheckBoxBluetooth, mCheckBoxExlude, mCheckBoxPassword;
	private Button mButtonNotNow, mButtonSetPassword;
	private String mPassword;
	/**
	 * Built once in initUIControls; every password handler shows or dismisses this same instance.
	 */
	Dialog dialog;
	AdView adView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUIControls must run after setContentView because it looks up views in the inflated
		// layout.
		setContentView(R.layout.setting_activity);
		initUIControls();
		adView = (AdView) findViewById(R.id.adView);
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}

	@Override
	protected void onResume() {

		// An empty stored password means none has been set, so the flag is reset to unchecked
		// whatever was toggled earlier. setChecked(false) also fires onCheckedChanged, which
		// writes unchecked again and dismisses the dialog.
		if (PrefManager.getSharedPreference(SettingActivity.this,
				getString(R.string.password), "").equalsIgnoreCase("")) {
			PrefManager.setPrefPassword(this, getString(R.string.unchecked));
			mCheckBoxPassword.setChecked(false);
			mCheckBoxPassword.setButtonDrawable(R.drawable.radio_normal);
		} else {
			// Only the preference is changed here; the checkbox keeps the state set by
			// initUIControls or the user.
			PrefManager.setPrefPassword(this, getString(R.string.checked));
		}

		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	private void initUIControls() {

		dialog = new Dialog(this);
		dialog.setContentView(R.layout.popup_window);
		dialog.setTitle("Password Dialog");
		// Non-cancelable, so the back key and outside taps cannot close it; the user must press
		// Set Password or Not Now.
		dialog.setCancelable(false);

		mCheckBoxBluetooth = (CheckBox) findViewById(R.id.checkBox_blutooth);
		mCheckBoxExlude = (CheckBox) findViewById(R.id.checkBox_exclude_people);
		mCheckBoxPassword = (CheckBox) findViewById(R.id.checkBox_password);

		mLinearLayoutBluetooth = (LinearLayout) findViewById(R.id.layout_blutooth);
		mLinearLayoutExclude = (LinearLayout) findViewById(R.id.layout_exclude);
		mLinearLayoutPassword = (LinearLayout) findViewById(R.id.layout_password);
		mButtonSetPassword = (Button) dialog
				.findViewById(R.id.button_setPassword);
		mButtonNotNow = (Button) dialog.findViewById(R.id.button_notNow);

		// Listeners are attached before the stored state is restored below, so any restoring
		// setChecked call that changes a box also runs onCheckedChanged and writes the same flag
		// back.
		mLinearLayoutBluetooth.setOnClickListener(this);
		mLinearLayoutExclude.setOnClickListener(this);
		mLinearLayoutPassword.setOnClickListener(this);

		mCheckBoxBluetooth.setOnCheckedChangeListener(this);
		mCheckBoxExlude.setOnCheckedChangeListener(this);
		mCheckBoxPassword.setOnCheckedChangeListener(this);

		mButtonSetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The password is read again at click time. If one already exists the dialog just
				// closes; otherwise the dialog closes and CallPasswordService is started.
				mPassword = PrefManager.getSharedPreference(
						SettingActivity.this, getString(R.string.password), "");
				if (mPassword.equals("")) {
					Intent passwordIntent = new Intent(SettingActivity.this,
							CallPasswordService.class);
					dialog.dismiss();
					startService(passwordIntent);
				} else {
					dialog.dismiss();
				}
			}
		});

		mButtonNotNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Not Now reverts the password toggle instead of only closing the dialog.
				cancelPassword();
			}
		});

		/*
		 * For Exclude People
		 */
		if (PrefManager
				.getPrefExcludePerson(this, getString(R.string.exclude_pref))
				.equalsIgnoreCase(getString(R.string.checked))) {
			// The stored flag is compared case-insensitively with the checked text; anything else,
			// including the unchecked default, shows the box as off.
			mCheckBoxExlude.setChecked(true);
			mCheckBoxExlude.setButtonDrawable(R.drawable.radio_selected);
		} else {
			mCheckBoxExlude.setChecked(false);
			mCheckBoxExlude.setButtonDrawable(R.drawable.radio_normal);
		}

		/*
		 * For Bluetooth
		 */
		if (PrefManager.getPrefBluetooth(this,
				getString(R.string.bluetooth_pref)).equalsIgnoreCase(
				getString(R.string.checked))) {
			mCheckBoxBluetooth.setChecked(true);
			mCheckBoxBluetooth.setButtonDrawable(R.drawable.radio_selected);
		} else {
			mCheckBoxBluetooth.setChecked(false);
			mCheckBoxBluetooth.setButtonDrawable(R.drawable.radio_normal);
		}

		/*
		 * For Password
		 */
		if (PrefManager.getPrefPassword(this,
				getString(R.string.password_pref)).equalsIgnoreCase(
				getString(R.string.checked))) {
			mCheckBoxPassword.setChecked(true);
			mCheckBoxPassword.setButtonDrawable(R.drawable.radio_selected);
		} else {
			mCheckBoxPassword.setChecked(false);
			mCheckBoxPassword.setButtonDrawable(R.drawable.radio_normal);
		}

	}

	@Override
	public void onClick(View view) {
		// Each row toggles its box from the box's current state. The setChecked call in each
		// branch also triggers onCheckedChanged, so the same flag value is written twice.
		switch (view.getId()) {
		case R.id.layout_blutooth:
			if (mCheckBoxBluetooth.isChecked()) {
				PrefManager.setPrefBluetooth(this,
						getString(R.string.unchecked));
				Log.v("testing", "unchecked");
				mCheckBoxBluetooth.setButtonDrawable(R.drawable.radio_normal);
				mCheckBoxBluetooth.setChecked(false);
			} else {
				PrefManager.setPrefBluetooth(this, getString(R.string.checked));
				mCheckBoxBluetooth.setChecked(true);
				mCheckBoxBluetooth.setButtonDrawable(R.drawable.radio_selected);
				Log.v("testing", "checked");

			}
			break;
		case R.id.layout_exclude:
			if (mCheckBoxExlude.isChecked()) {
				PrefManager.setPrefExcludePerson(this,
						getString(R.string.unchecked));
				Log.v("testing", "unchecked");
				mCheckBoxExlude.setButtonDrawable(R.drawable.radio_normal);
				mCheckBoxExlude.setChecked(false);
			} else {
				PrefManager.setPrefExcludePerson(this,
						getString(R.string.checked));
				mCheckBoxExlude.setChecked(true);
				mCheckBoxExlude.setButtonDrawable(R.drawable.radio_selected);
				Log.v("testing", "checked");
			}
			break;
		case R.id.layout_password:
			if (mCheckBoxPassword.isChecked()) {
				PrefManager.setPrefPassword(this,
						getString(R.string.unchecked));
				Log.v("testing", "unchecked");
				// Turning the password row off closes any open password dialog.
				if (dialog != null) {
					dialog.dismiss();
				}
				mCheckBoxPassword.setChecked(false);
				mCheckBoxPassword.setButtonDrawable(R.drawable.radio_normal);
			} else {
				PrefManager.setPrefPassword(this, getString(R.string.checked));
				// The flag is set to checked before the popup. The dialog appears only if no
				// password is stored, so with a saved password the toggle simply turns on.
				showPopup();
				mCheckBoxPassword.setChecked(true);
				Log.v("testing", "checked");
				mCheckBoxPassword.setButtonDrawable(R.drawable.radio_selected);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		// Runs for direct checkbox taps and for every setChecked call in this class that changes a
		// box, keeping the stored flag and the drawable in step with the box.
		switch (view.getId()) {
		case R.id.checkBox_blutooth:
			if (isChecked) {
				PrefManager.setPrefBluetooth(this, getString(R.string.checked));
				mCheckBoxBluetooth.setButtonDrawable(R.drawable.radio_selected);
				Log.v("testing", "checked");
			} else {
				PrefManager.setPrefBluetooth(this,
						getString(R.string.unchecked));
				mCheckBoxBluetooth.setButtonDrawable(R.drawable.radio_normal);
				Log.v("testing", "unchecked");
			}
			break;
		case R.id.checkBox_exclude_people:
			if (isChecked) {
				PrefManager.setPrefExcludePerson(this,
						getString(R.string.checked));
				mCheckBoxExlude.setButtonDrawable(R.drawable.radio_selected);
				Log.v("testing", "checked");
			} else {
				PrefManager.setPrefExcludePerson(this,
						getString(R.string.unchecked));
				mCheckBoxExlude.setButtonDrawable(R.drawable.radio_normal);
				Log.v("testing", "unchecked");
			}
			break;
		case R.id.checkBox_password:
			if (isChecked) {
				passChecked = isChecked;
				PrefManager.setPrefPassword(this, getString(R.string.checked));
				mCheckBoxPassword
						.setButtonDrawable(R.drawable.radio_selected);
				Log.v("testing", "checked");
			} else {
				passChecked = isChecked;
				PrefManager
						.setPrefPassword(this, getString(R.string.unchecked));
				mCheckBoxPassword.setButtonDrawable(R.drawable.radio_normal);
				// Unchecking closes the password dialog, so any setChecked(false) on this box,
				// such as the one in onResume, also closes it.
				dialog.dismiss();
				Log.v("testing", "unchecked");
			}
			break;

		default:
			break;
		}

	}

	private boolean passChecked;

	private void cancelPassword() {

		// Rolls back only while the flag reads checked. For example, the user turns the row on,
		// the dialog opens, and Not Now unchecks the box; the listener writes unchecked, and the
		// dialog is then dismissed.
		if (PrefManager.getPrefPassword(this,
				getString(R.string.password_pref)).equalsIgnoreCase(
				getString(R.string.checked))) {
			mCheckBoxPassword.setChecked(false);
			mCheckBoxPassword.setButtonDrawable(R.drawable.radio_normal);
			dialog.dismiss();
		}

	}

	/*
	 * Show password window
	 */

	private void showPopup() {


		try {
			mPassword = PrefManager.getSharedPreference(SettingActivity.this,
					getString(R.string.password), "");
			// An empty string means no password is saved, the same test used by the Set Password
			// button and onResume.
			if (mPassword.equals("")) {
				dialog.show();
			}
		} catch (IllegalStateException e) {
		}

	}
	
	
	
	@Override
	  public void onPause() {
		// Passes the pause to the ad view so its work stops while the screen is hidden.
		if (adView != null) {
			adView.pause();
		}
	    super.onPause();
	    
	  }

	  /** Called before the activity is destroyed. */
	  @Override
	  public void onDestroy() {
		// Releases the ad view before the activity is destroyed.
		if (adView != null) {
			adView.destroy();
		}
	    super.onDestroy();
	  }

}
