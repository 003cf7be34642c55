package com.mm.android.direct.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/**
 * The service the push host starts with its intents: a registration intent becomes onRegistered,
 * onError or onUnregistered, a message intent becomes onMessage. The intents are handled one at a
 * time on the service's worker thread.
 */
public abstract class C2DMBaseReceiver extends IntentService
{
    public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";

    public static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";

    public static final String EXTRA_REGISTRATION_ID = "registration_id";

    public static final String EXTRA_ERROR = "error";

    public static final String EXTRA_UNREGISTERED = "unregistered";

    private final String senderId;

    public C2DMBaseReceiver(String senderId)
    {
        // The sender id also names the worker thread.
        super(senderId);
        this.senderId = senderId;
    }

    /**
     * The sender the pushes come from.
     */
    public String getSenderId()
    {
        return senderId;
    }

    protected abstract void onMessage(Context context, Intent intent);

    public abstract void onError(Context context, String errorId);

    public void onRegistered(Context context, String registrationId) throws IOException
    {
    }

    public void onUnregistered(Context context)
    {
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null)
        {
            return;
        }
        Context context = getApplicationContext();
        if (REGISTRATION_CALLBACK_INTENT.equals(intent.getAction()))
        {
            handleRegistration(context, intent);
        }
        else if (C2DM_INTENT.equals(intent.getAction()))
        {
            onMessage(context, intent);
        }
    }

    /**
     * An error wins over an unregistration, which wins over a new registration id.
     */
    private void handleRegistration(Context context, Intent intent)
    {
        String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
        String error = intent.getStringExtra(EXTRA_ERROR);
        String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
        if (error != null)
        {
            onError(context, error);
        }
        else if (unregistered != null)
        {
            onUnregistered(context);
        }
        else if (registrationId != null)
        {
            try
            {
                onRegistered(context, registrationId);
            }
            catch (IOException e)
            {
                onError(context, e.getMessage());
            }
        }
    }
}
