/*
 * A broadcast receiver whose onReceive override leaves the received context and intent untouched.
 */
package com.renrivia.sal.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpgradeBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive( Context context, Intent intent )
    {
    }
}
