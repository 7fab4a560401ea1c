/*
 * Shows a full-screen four-digit PIN pad over other apps for an intercepted outgoing call. The
 * digit handlers feed setVal, which fills the four slot buttons in order, masking each with "*"
 * and keeping the digit in its tag; filling the fourth slot calls setPassword. With no saved
 * password the PIN must be typed twice to store it; with one saved, a match either dials the
 * number or passes it to AlertService, depending on the password preference. setCancel resets the
 * slots for another try, while clear goes home and closes the overlay.
 */
package com.dravilix.callconfirm.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravilix.callconfirm.R;
import com.dravilix.callconfirm.UtilPref.PrefManager;
import com.dravilix.callconfirm.utils.Utils;

/**
 * 
 * 
 * Run a service to handle the call password,
 * can be used on Outgoing calls.
 * Then make a call.
 */
public class CallPasswordService extends Service {

	private LayoutInflater mLayoutInflater;
	private View mPasswordView;
	private WindowManager mWindowManagerPassword;
	private WindowManager.LayoutParams mParamPassword;

	/**
	 * Filled from the extra keyed by the R.string.number string and used when dialing directly.
	 */
	private String mNumber;
	/**
	 * Filled from the literal "number" extra, the key the call receiver writes, and passed on to
	 * AlertService.
	 */
	private String phoneNumber;
	private Button mBtn1;
	private Button mBtn2;
	private Button mBtn3;
	private Button mBtn4;
	private LinearLayout linearLayoutPass;
	private TextView mTextViewEnterPass;

	private TextView mTextViewMsg;

	private TextView txtTitle;
	/**
	 * First entry in set-up mode, compared with the second entry; only meaningful while
	 * passwordConfirmed is true.
	 */
	private String prePassword;

	// This variable checks that password is newly created or not
	private boolean passwordConfirmed = false;

    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once per service instance, so later start commands reuse the same view and its
		// slot state.
		mPasswordView = mLayoutInflater.inflate(R.layout.activity_call_pasword,
				null);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			mNumber = intent.getStringExtra(getString(R.string.number));
			phoneNumber = intent.getStringExtra("number");
		}

		txtTitle = (TextView) mPasswordView.findViewById(R.id.txtTitle);

		// An empty saved password means set-up mode, so the title asks for a new PIN rather than
		// the existing one.
		if (PrefManager.getSharedPreference(this, getString(R.string.password), "").equals("")) {
			txtTitle.setText(getString(R.string.heading));
		} else {
			txtTitle.setText(getString(R.string.numpass));
		}

		setAlertViewParams();
		initViews();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Set the view params
	 */
	private void setAlertViewParams() {
		mParamPassword = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				PixelFormat.TRANSLUCENT);
		mParamPassword.gravity = Gravity.CENTER;
		mWindowManagerPassword = (WindowManager) getSystemService(WINDOW_SERVICE);
	}

	/**
	 * Initialize the views
	 */
	public void initViews() {
		mBtn1 = (Button) mPasswordView.findViewById(R.id.button_pass_1);
		mBtn2 = (Button) mPasswordView.findViewById(R.id.button_pass_2);
		mBtn3 = (Button) mPasswordView.findViewById(R.id.button_pass_3);
		mBtn4 = (Button) mPasswordView.findViewById(R.id.button_pass_4);
		mTextViewMsg = (TextView) mPasswordView.findViewById(R.id.textview_msg);
		mTextViewEnterPass = (TextView) mPasswordView.findViewById(R.id.textview_enterpass);
		linearLayoutPass = (LinearLayout) mPasswordView.findViewById(R.id.layout_password);
		mParamPassword.screenOrientation = Configuration.ORIENTATION_PORTRAIT;
		// Without this check, a repeated start while the overlay is attached would add the same
		// view twice, which WindowManager rejects.
		if (!mPasswordView.isShown()) {
			mWindowManagerPassword.addView(mPasswordView, mParamPassword);
		}
	}

	/**
	 * Set the password value
	 * val - value of password
	 */
	public void setVal(String val) {
		// A slot counts as empty by its text, not its tag; setCancel clears only the text, so old
		// tags stay until the slot is refilled. Once all four slots are full, further digits are
		// ignored.
		if (mBtn1.getText().toString().equals("")) {
			linearLayoutPass.setVisibility(View.VISIBLE);
			mTextViewEnterPass.setVisibility(View.GONE);
			mBtn1.setText("*");
			mBtn1.setTag(val);
		} else if (mBtn2.getText().toString().equals("")) {
			mBtn2.setText("*");
			mBtn2.setTag(val);

		} else if (mBtn3.getText().toString().equals("")) {
			mBtn3.setText("*");
			mBtn3.setTag(val);
		} else if (mBtn4.getText().toString().equals("")) {
			mBtn4.setText("*");
			mBtn4.setTag(val);
			setPassword();

		}

	}

	/**
	 * Each digit handler has the View-taking signature of a click callback and passes its digit's
	 * string resource to setVal.
	 */
	public void set1(View view) {
		setVal(getResources().getString(R.string.one));
	}

	public void set2(View view) {
		setVal(getResources().getString(R.string.two));
	}

	public void set3(View view) {
		setVal(getResources().getString(R.string.three));
	}

	public void set4(View view) {
		setVal(getResources().getString(R.string.four));
	}

	public void set5(View view) {
		setVal(getResources().getString(R.string.five));
	}

	public void set6(View view) {
		setVal(getResources().getString(R.string.six));
	}

	public void set7(View view) {
		setVal(getResources().getString(R.string.seven));
	}

	public void set8(View view) {
		setVal(getResources().getString(R.string.eight));
	}

	public void set9(View view) {
		setVal(getResources().getString(R.string.nine));
	}

	public void set0(View view) {
		setVal(getResources().getString(R.string.zero));
	}

	/**
	 * The View argument is unused, so callers may pass null.
	 */
	public void setCancel(View v) {
		mBtn1.setText("");
		mBtn3.setText("");
		mBtn2.setText("");
		mBtn4.setText("");
		mTextViewEnterPass.setVisibility(View.VISIBLE);
		linearLayoutPass.setVisibility(View.GONE);
	}

	/**
	 * Set password to block call
	 */
	public void setPassword() {

		StringBuilder mConfirmPass = new StringBuilder();

		boolean blank = false;
		// setVal calls this only after slot four is filled, and slots fill in order, so all four
		// tags were set in that round and the warning branches are not reached from there.
		if (mBtn1.getTag() != null) {
			mConfirmPass.append(mBtn1.getTag().toString());
		} else {
			showWarning(getResources().getString(R.string.blank_pwd));
		}
		if (mBtn2.getTag() != null) {
			mConfirmPass.append(mBtn2.getTag().toString());
		} else {
			showWarning(getResources().getString(R.string.blank_pwd));
		}
		if (mBtn3.getTag() != null) {
			mConfirmPass.append(mBtn3.getTag().toString());
		} else {
			showWarning(getResources().getString(R.string.blank_pwd));
		}
		if (mBtn4.getTag() != null) {
			mConfirmPass.append(mBtn4.getTag().toString());
			blank = true;
		} else {
			showWarning(getResources().getString(R.string.blank_pwd));
		}


		String savedPass = PrefManager.getSharedPreference(this, getString(R.string.password), "");

		// blank becomes true only when the fourth slot has a tag.
		if (blank) {

			if (savedPass.equals("")) {

				// Example: a first entry of 1234 stores prePassword "1234" and asks again; a
				// second 1234 saves it and closes the overlay, while 1243 shows "Wrong Password"
				// and clears the slots with passwordConfirmed still true, so the next try is again
				// compared with "1234".
				if (passwordConfirmed) {
					if (prePassword.equals(mConfirmPass.toString())) {
						PrefManager.updateSharedPreference(this, getString(R.string.password), prePassword);
						mWindowManagerPassword.removeView(mPasswordView);
						stopSelf();
					} else {
						mTextViewMsg.setText("Wrong Password");
						setCancel(mTextViewEnterPass);
					}
				} else {
					prePassword = mConfirmPass.toString();
					passwordConfirmed = true;
					txtTitle.setText("Re-enter password");
					setCancel(txtTitle);
				}
			} else {
				// In verify mode the stored PIN must match all four digits exactly.
				if (savedPass.equals(mConfirmPass.toString())) {

					// With the password preference checked, the number is dialed here; otherwise
					// the user also gets the call confirm overlay.
					if (PrefManager.getPrefPassword(this, getString(R.string.password_pref)).equalsIgnoreCase(
							getString(R.string.checked))) {
						Utils.makeCall(this, mNumber);
					} else {
						// Hand the number over to the call confirm alert
						Intent i = new Intent(this, AlertService.class);
						i.putExtra(getString(R.string.number),
								phoneNumber);
						startService(i);
					}
					mWindowManagerPassword.removeView(mPasswordView);
					stopSelf();

				} else {
					// A wrong PIN clears the slots and keeps the overlay up for another try; there
					// is no limit on attempts.
					setCancel(null);
					mTextViewMsg.setText("Incorrect password!");
				}
			}

		}

	}

	/**
	 * Method to clear the pin view
	 */
	public void clear(View view) {
		// Going home without dialing drops the call the receiver cancelled; the slots are then
		// reset and the overlay closed.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		mBtn1.setText("");
		mBtn3.setText("");
		mBtn2.setText("");
		mBtn4.setText("");
		mTextViewEnterPass.setVisibility(View.VISIBLE);
		linearLayoutPass.setVisibility(View.GONE);
		finish();
	}

	/**
	 * Show the wraning message over screen
	 */
	public void showWarning(String msg) {
		// The OK button only dismisses the dialog.
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.warn))
				.setMessage(msg)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	private void finish() {
		// Checking isShown avoids calling removeView on a view that is not attached, which
		// WindowManager rejects with an exception.
		if (mPasswordView != null && mPasswordView.isShown()) {
			mWindowManagerPassword.removeView(mPasswordView);
		}
		stopSelf();
	}

}
