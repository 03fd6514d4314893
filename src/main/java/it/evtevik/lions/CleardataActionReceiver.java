/*
 * Logs each received action, then runs the directory deletion synchronously inside onReceive, on
 * the thread that delivers the broadcast; which broadcasts arrive depends on how the receiver is
 * registered.
 */
package it.evtevik.lions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import it.evtevik.library.CommonFunctions;

/**
 * Deletes the Lions directories whenever a broadcast is received.
 */
public class CleardataActionReceiver extends BroadcastReceiver {

	static final String tag = "CleardataActionReceiver";
	
	private final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";
	private final String BOOT_ACTION_FIRST_LAUNCH = "android.intent.action.PACKAGE_FIRST_LAUNCH";
	private final String BOOT_ACTION_RESTARTED = "android.intent.action.PACKAGE_RESTARTED";
	
	@SuppressWarnings("unused")
	private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		
		Log.i(tag, intent.getAction());	
		
		CommonFunctions.deleteLionsDirectoriesRecursive();
	}

}
