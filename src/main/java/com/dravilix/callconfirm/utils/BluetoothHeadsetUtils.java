/*
 * Places a call to the given number, sending the audio through a connected Bluetooth headset when
 * one is available. start() asks the adapter for the headset profile proxy. If no proxy can be
 * had, it calls at once. Once the proxy arrives, the listener either calls at once (no device
 * connected) or registers the SCO receiver and starts SCO audio. The receiver reports each state
 * to the abstract callbacks and dials on the first state that settles the outcome. stop() undoes
 * whatever start() set up: the receiver, SCO audio and the proxy.
 */
package com.dravilix.callconfirm.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Place a call through a connected Bluetooth headset: start the headset's
 * audio (SCO) first, then call. With no headset connected, or when its audio
 * fails to start, call without it.
 */
public abstract class BluetoothHeadsetUtils {

	private Context mContext;
	private String mNumber;
	private AudioManager mAudioManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothHeadset mBluetoothHeadset;
	/**
	 * Lets stop() unregister only after a registration, because unregistering a receiver that is
	 * not registered throws IllegalArgumentException.
	 */
	private boolean isReceiverRegistered;
	/**
	 * Set by the receiver on its first dial, so later SCO updates, such as the drop after the call
	 * ends, cannot dial again.
	 */
	private boolean isCallPlaced;

	public BluetoothHeadsetUtils(Context context, String number) {
		mContext = context;
		mNumber = number;
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public abstract void onHeadsetConnected();

	public abstract void onHeadsetDisconnected();

	public abstract void onScoAudioConnected();

	public abstract void onScoAudioDisconnected();

	public void start() {
		// Short-circuit order matters: getProfileProxy runs only with an enabled adapter. When it
		// returns true, the call waits for mProfileListener instead.
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()
				|| !mBluetoothAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.HEADSET)) {
			callWithoutHeadset();
		}
	}

	public void stop() {
		if (isReceiverRegistered) {
			mContext.unregisterReceiver(mScoReceiver);
			isReceiverRegistered = false;
			mAudioManager.stopBluetoothSco();
		}
		if (mBluetoothHeadset != null) {
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
			mBluetoothHeadset = null;
		}
	}

	private void callWithoutHeadset() {
		onHeadsetDisconnected();
		Utils.makeCall(mContext, mNumber);
	}

	private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			mBluetoothHeadset = (BluetoothHeadset) proxy;
			// A proxy with no connected device means there is no headset to route through, so the
			// call goes out with no receiver registered.
			if (mBluetoothHeadset.getConnectedDevices().isEmpty()) {
				callWithoutHeadset();
				return;
			}
			onHeadsetConnected();
			// Registered before startBluetoothSco so no update is missed; this action is sticky,
			// so registering also replays the last known state.
			mContext.registerReceiver(mScoReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
			isReceiverRegistered = true;
			mAudioManager.startBluetoothSco();
		}

		@Override
		public void onServiceDisconnected(int profile) {
			// After this, stop() skips closeProfileProxy because the proxy is gone.
			mBluetoothHeadset = null;
		}
	};

	private BroadcastReceiver mScoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An intent without the extra reads as ERROR, which counts as a failed start and
			// places the call.
			int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
			if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
				onScoAudioConnected();
			} else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
				onScoAudioDisconnected();
			}
			// Call once: through the headset's audio, or without it when the audio fails to start
			if (!isCallPlaced && (state == AudioManager.SCO_AUDIO_STATE_CONNECTED
					|| state != AudioManager.SCO_AUDIO_STATE_CONNECTING && !isInitialStickyBroadcast())) {
				// Traced outcomes: the sticky DISCONNECTED replayed on registration is an initial
				// sticky broadcast, so it waits. CONNECTING also waits. CONNECTED dials. A live
				// ERROR or DISCONNECTED dials without headset audio.
				isCallPlaced = true;
				Utils.makeCall(mContext, mNumber);
			}
		}
	};
}
