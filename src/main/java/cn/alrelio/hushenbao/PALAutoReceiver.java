/*
 * Copies every extra of the received broadcast into an Intent for SosLocationService and starts
 * that service, so the service sees the same keys the sender put in.
 */
package cn.alrelio.hushenbao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/// PALTIMER 定时器到时，启动 SOS 定位服务
public class PALAutoReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, SosLocationService.class);
		serviceIntent.putExtras(intent.getExtras());
		context.startService(serviceIntent);
	}
}
