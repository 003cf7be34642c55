/*
 * Receives push messages through the C2DMBaseReceiver callbacks, using the sender id from
 * OEMConfig. The "msg" extra of each message is passed in turn to the handler, the notifier and
 * the recorder singletons. Registration, unregistration and errors are only logged, after the base
 * class has run where it is called.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mm.data.StreamManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.c2dm.C2DMBaseReceiver;
import com.mm.android.direct.c2dm.PushMessageHandler;
import com.mm.android.direct.c2dm.PushMessageNotifier;
import com.mm.android.direct.c2dm.PushMessageRecorder;

import java.io.IOException;

public class C2DMReceiver extends C2DMBaseReceiver
{
    public C2DMReceiver()
    {
        super(senderId);
    }

    /**
     * Static, so it is set when the class initializes, before any constructor hands it to the base
     * class.
     */
    private static final String senderId = OEMConfig.instance().getSender_ID();

	@Override
	public void onUnregistered(Context context)
	{
		super.onUnregistered(context);
		LogHelper.d("C2DM", "C2DMReceiver UnRegister", null);
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) 
	{
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			try
			{	
				String message = (String)extras.get("msg");
				LogHelper.d("C2DM", "C2DMReceiver message : " + message, null);
				// All three consumers get the same string in this order; an exception in one skips
				// the rest and is only logged.
				PushMessageHandler.getInstance().handleMessage(context, message);
				PushMessageNotifier.getInstance().handleMessage(context, message);
				PushMessageRecorder.getInstance().handleMessage(context, message);
			}
			catch(Exception ex)
			{
				LogHelper.d("C2DM", "deal push message error", null);
				ex.printStackTrace();
			}
			finally
			{
				// Runs whether or not handling failed, so the stream manager is released once for
				// each message that has extras.
				StreamManager.getInstance().release();
			}
		}
	}

	@Override
	public void onError(Context context, String errorId)
	{
		LogHelper.d("C2DM", "C2DMReceiver error", null);
	}
	
	@Override
	public void onRegistered(Context context, String newRegId) throws IOException
	{
        super.onRegistered(context, newRegId);
		LogHelper.d("C2DM", "C2DMReceiver Register", null);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
