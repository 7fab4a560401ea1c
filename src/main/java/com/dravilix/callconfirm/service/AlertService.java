/*
 * Shows a full-screen overlay asking the user to confirm or reject a number before it is dialed,
 * or, depending on stored preferences, dials at once or runs a Bluetooth headset helper.
 * onStartCommand reads the number and picks one of these paths; initUIControls builds the overlay,
 * and its confirm and reject buttons remove it and stop the service. When the password preference
 * is unchecked, a countdown also runs, and when it finishes it goes to the home screen and removes
 * the overlay unless isViewRemoved says a button or the no-overlay path already handled it.
 */
package com.dravilix.callconfirm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.callconfirm.R;
import com.dravilix.callconfirm.UtilPref.PrefManager;
import com.dravilix.callconfirm.model.ContactsData;
import com.dravilix.callconfirm.utils.AppConstant;
import com.dravilix.callconfirm.utils.BluetoothHeadsetUtils;
import com.dravilix.callconfirm.utils.UiUtiltity;
import com.dravilix.callconfirm.utils.Utils;

/**
 * 
 * 
 * run a service to show a view on each outgoing call.
 */
public class AlertService extends Service {

	private WindowManager mWindowManagerAlert;

	private WindowManager.LayoutParams mParamAlert;
	/**
	 * Shared by the button handlers, the no-overlay branch and CustomeTimer.onFinish; true means
	 * the overlay is gone or was never shown, so the timer must not remove it.
	 */
	private boolean isViewRemoved;

	private LayoutInflater mLayoutInflater;

	private View mAlertView;

	private String mNumber;

	private TextView mTextViewContactName;

	private String mContactName;

	private ImageView mImageviewContactImage;

	private Uri imageUri;

	private BluetoothHelper mBluetoothHelper;

	public AlertService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Stops the headset helper that the Bluetooth branch of onStartCommand created and
		// started.
		if (PrefManager.getPrefBluetooth(this, getString(R.string.bluetooth_pref)).equalsIgnoreCase(
				getString(R.string.checked))) {
			mBluetoothHelper.stop();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (PrefManager.getPrefPassword(this, getString(R.string.password_pref)).equalsIgnoreCase(
				getString(R.string.unchecked))) {
			// The timer is created before initUIControls, so the window manager and view passed
			// here may still be null; onFinish reads the service's fields when it fires, so it
			// sees the overlay built afterwards.
			CustomeTimer mTimer = new CustomeTimer(AppConstant.TOTAL_DURATION, AppConstant.INTERVEL, this,
					mWindowManagerAlert, mAlertView);
			mTimer.start();
			Log.v("test", "timer Started");
		}

		// A null intent can arrive when the system restarts the service; mNumber then keeps its
		// earlier value.
		if (intent != null) {
			mNumber = intent.getStringExtra(getString(R.string.number));
		}

		// The overlay is shown only when Bluetooth is unchecked and the number is not an excluded
		// contact. Example: Bluetooth unchecked, exclude checked and the number in contacts leads
		// to the else branch and a direct call; with exclude unchecked the overlay is shown
		// whatever the contacts hold.
		if (!PrefManager.getPrefBluetooth(this, getString(R.string.bluetooth_pref)).equalsIgnoreCase(
				getString(R.string.checked))
				&& !(PrefManager.getPrefExcludePerson(this, getString(R.string.exclude_pref))
						.equalsIgnoreCase(getString(R.string.checked)) && Utils
						.contactExists(this, mNumber))) {
			initUIControls();
		} else {
			// No overlay is shown, so the timer has nothing to take down
			isViewRemoved = true;
			if (PrefManager.getPrefBluetooth(this, getString(R.string.bluetooth_pref)).equalsIgnoreCase(
					getString(R.string.checked))) {
				mBluetoothHelper = new BluetoothHelper(this);
				mBluetoothHelper.start();
			} else {
				// Excluded contact is in the contact list, call without
				// confirmation
				Utils.makeCall(this, mNumber);
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		// The inflater is fetched once here and reused by initUIControls each time an overlay is
		// built.
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		super.onCreate();
	}

	/**
	 * Method to initialize the views
	 */
	public void initUIControls() {
		mAlertView = mLayoutInflater.inflate(R.layout.activity_call_confirm,
				null);
		// Must run before showCallConfirmDialog, which uses the layout params and window manager
		// created here.
		setAlertViewParams();
		ContactsData mContact = Utils.getDetailOfCaller(this, mNumber);
		mContactName = mContact.getName();

		// A null URI makes showCallConfirmDialog fall back to the default user drawable.
		imageUri = UiUtiltity.getContactImageByNumber(this, mNumber);
		mImageviewContactImage = (ImageView) mAlertView
				.findViewById(R.id.imageView_contactImage);
		mTextViewContactName = (TextView) mAlertView
				.findViewById(R.id.TextView__caller_name);
		showCallConfirmDialog();
	}

	/**
	 * Show call confirm dialog
	 */
	private void showCallConfirmDialog() {
		mParamAlert.screenOrientation = Configuration.ORIENTATION_PORTRAIT;
		mWindowManagerAlert.addView(mAlertView, mParamAlert);

		// set the conatct image
		Bitmap mBitmap = null;
		// A failure loading the photo is only logged, and the default drawable is shown instead.
		try {
			if (imageUri != null) {
				mBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
						imageUri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mBitmap != null) {
			mImageviewContactImage.setImageBitmap(mBitmap);
		} else {
			mImageviewContactImage.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.ic_defaultuser));
		}

		// set the contact name
		if (TextUtils.isEmpty(mContactName)) {
			mTextViewContactName.setText(mNumber);
		} else {
			mTextViewContactName.setText(mContactName);
		}

		mAlertView.findViewById(R.id.imageView_call_confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.makeCall(AlertService.this, mNumber);

						// Removing the view and setting isViewRemoved before stopSelf keeps the
						// timer's onFinish from removing the same view again, which WindowManager
						// would reject.
						mWindowManagerAlert.removeView(mAlertView);
						isViewRemoved = true;
						stopSelf();
					}

				});

		mAlertView.findViewById(R.id.imageView_call_reject).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reject does not dial: the receiver already cancelled the call, so going
						// to the home screen and closing the overlay drops it.
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(Intent.ACTION_MAIN)
								.addCategory(Intent.CATEGORY_HOME)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						mWindowManagerAlert.removeView(mAlertView);
						isViewRemoved = true;
						stopSelf();
					}
				});
	}

	private void setAlertViewParams() {
		// A full-screen system-level window drawn above other apps that keeps the screen on while
		// the confirmation is visible; the translucent format allows a see-through layout.
		mParamAlert = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				PixelFormat.TRANSLUCENT);
		mParamAlert.gravity = Gravity.CENTER;
		mWindowManagerAlert = (WindowManager) getSystemService(WINDOW_SERVICE);
	}

	/**
	 * Headset callbacks only log, except a disconnect, which stops the service and, through
	 * onDestroy, this helper.
	 */
	private class BluetoothHelper extends BluetoothHeadsetUtils {
		private final String TAG = BluetoothHelper.class.getSimpleName();

		private Context mContext;

		@Override
		public void onScoAudioDisconnected() {

			Log.e(TAG, "onScoAudioDisconnected");
		}

		@Override
		public void onScoAudioConnected() {

			Log.e(TAG, "onScoAudioConnected");
		}

		@Override
		public void onHeadsetDisconnected() {

			Log.e(TAG, "onHeadsetDisconnected");
			// The call goes out without a headset: nothing is left to hold
			stopSelf();
		}

		@Override
		public void onHeadsetConnected() {

			Log.e(TAG, "onHeadsetConnected");
		}

		public BluetoothHelper(Context context) {
			// Passes the current number to the base helper; onStartCommand reads mNumber from the
			// intent before creating this helper.
			super(context, AlertService.this.mNumber);
			mContext = context;
		}
	}

	/**
	 * Custom downtimer class to remove the view from screen after 60s.
	 */
	public class CustomeTimer extends CountDownTimer {
		/**
		 * Used to start the home activity from onFinish; the window manager and view constructor
		 * arguments are not stored.
		 */
		private AlertService mContext;

		public CustomeTimer(long millisInFuture, long countDownInterval,
				AlertService context, WindowManager windowManager, View view) {
			super(millisInFuture, countDownInterval);
			Log.v("test", "timer constructor called");
			mContext = context;
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {

			// Only an overlay that is still showing is taken down; a confirmed or rejected call,
			// or the no-overlay path, already set the flag.
			if (!isViewRemoved) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_HOME)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);

				if (mWindowManagerAlert != null && mAlertView != null) {
					mWindowManagerAlert.removeView(mAlertView);

				}
			}
			// Reset so that a later timer in the same service instance starts from the state where
			// the overlay is still showing.
			isViewRemoved = false;
			Log.v("test", "onfinish called");

		}

	}
}
