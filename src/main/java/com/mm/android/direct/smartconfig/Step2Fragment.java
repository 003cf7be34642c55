/*
 * Runs a device Wi-Fi configuration screen. It raises the music volume, deletes any old
 * Audiopair.wav, calls a.a with the device serial, network name, password, network capability
 * string and that file's path, and then plays the file through AudioPlayer. While that runs, the
 * fragment acts as a Runnable on handler and ticks once a second, opening a fresh INetSDK device
 * search every five ticks. invoke compares each serial the search finds with the expected one. A
 * match posts message 1, which stops everything, stores the device and shows Step3Fragment; tick
 * 60 posts message 2, which stops everything and shows the error layout. configDone, searchHandle
 * and the tick count kept in loadingImage's tag are the state these paths share, and
 * stopSmartConfig is the common teardown.
 */
package com.mm.android.direct.smartconfig;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.data.AlarmBoxDevice;
import com.mm.data.AlarmOutManager;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.NvrDevice;
import com.mm.data.StreamManager;
import com.mm.android.dhproxy.client.R;
import com.mm.android.direct.alarm.boxmanager.BoxManagerHelper;
import com.mm.android.direct.file.FileHelper;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.LoadingDialog;
import com.mm.util.DeviceCodec;
import com.sound.wave.config.player.AudioPlayer;
import com.sound.wave.config.wifi.WifiScanner;

import java.io.File;
import java.util.UUID;

public class Step2Fragment extends BaseFragment implements View.OnClickListener, CB_fSearchDevicesCB,
        SmartConfigActivity.KeyDownListener, Runnable
{
    
    /**
     * configLayout is shown while configuration runs and errorLayout after a timeout;
     * onConfigFailed and onRetryClick switch between them.
     */
    private View configLayout;
    private View errorLayout;
    private TextView retryView;
    private TextView restartView;
    private ImageView loadingImage;
    private LoadingDialog loadingDialog;
    
    // 音量
    private AudioManager audioManager;
    private int defaultVolume;
    
    private String ssid;
    private String ssidPassword;
    
    private String deviceSn;
    /**
     * False from startWifiConfig until invoke finds a match or stopSmartConfig runs; onResume and
     * onKeyDown read it.
     */
    private boolean configDone = false;
    /**
     * Handle returned by INetSDK.StartSearchDevices, where 0 means no search is open, so every
     * stop path checks it and then puts it back to 0.
     */
    private long searchHandle = 0;
    private AudioPlayer audioPlayer;
    
    /**
     * Message 1 comes from invoke when the serial matches, and message 2 comes from run after 60
     * ticks; messages that arrive while the fragment is not visible are dropped, so no transaction
     * or view change happens off screen.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (!isVisible())
            {
                return;
            }
            
            switch (msg.what)
            {
                case 1:
                    
                    // Stopping first removes the tick runnable and closes the search, so no second
                    // match and no timeout can follow; saving then writes deviceId into the same
                    // arguments Step3Fragment receives.
                    stopSmartConfig();
                    saveDeviceAndFinish();
                    
                    Step3Fragment fragment = new Step3Fragment();
                    fragment.setArguments(getArguments());
                    
                    showFragment(fragment);
                    break;
                
                case 2:
                    onConfigFailed();
                    break;
                
                default:
                    break;
            }
        }
    };
    
    /**
     * Builds the type 1 entry from the argument keys, with a new random UUID as uid and the fixed
     * port 37777, which saveDeviceAndFinish also uses for its duplicate check.
     */
    private NvrDevice createDeviceInfo(Bundle bundle)
    {
        UUID uuid = UUID.randomUUID();
        NvrDevice deviceInfo = new NvrDevice();
        deviceInfo.setType(1);
        deviceInfo.setDeviceName(bundle.getString("devName"));
        deviceInfo.setAddress(bundle.getString("devSN"));
        deviceInfo.setPort(String.valueOf(37777));
        deviceInfo.setUserName(bundle.getString("devUsername"));
        deviceInfo.setPassword(bundle.getString("devPassword"));
        deviceInfo.setUid(uuid.toString().trim());
        deviceInfo.setStatus(0);
        deviceInfo.setSortIndex(0);
        deviceInfo.setSoundOnly(bundle.getInt("devSoundOnly"));
        deviceInfo.setRoomNo(bundle.getString("devRoomNo"));
        return deviceInfo;
    }
    
    /**
     * When the fragment has no arguments, ssid, ssidPassword and deviceSn stay null.
     */
    private void initData()
    {
        
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            ssid = bundle.getString("ssid");
            ssidPassword = bundle.getString("ssidPassword");
            deviceSn = bundle.getString("devSN");
        }
        
        // Raises the music stream to its maximum so the pairing sound is loud. The earlier level
        // is kept in defaultVolume, and onDestroyView sets it back.
        adjustMediaVolume();
        
        // Created here and again in onRetryClick, because stopSmartConfig dismisses the dialog and
        // sets this field to null.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setText(0, R.string.action_settings);
    }
    
    /**
     * Replaces whatever sits in the activity's fragment_comment container; commitAllowingStateLoss
     * lets the switch go through even after the activity has saved its state, though it is then
     * lost on restore.
     */
    private void showFragment(Fragment fragment)
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(com.mm.android.direct.pmobplus.R.id.fragment_comment, fragment);
        transaction.commitAllowingStateLoss();
    }
    
    private void initViews(View view)
    {
        configLayout = view.findViewById(com.mm.android.direct.pmobplus.R.id.config_layout);
        errorLayout = view.findViewById(com.mm.android.direct.pmobplus.R.id.error_layout);
        retryView = (TextView) view.findViewById(com.mm.android.direct.pmobplus.R.id.retry);
        restartView = (TextView) view.findViewById(com.mm.android.direct.pmobplus.R.id.restart);
        loadingImage = (ImageView) view.findViewById(com.mm.android.direct.pmobplus.R.id.loading_image);
        retryView.setOnClickListener(this);
        restartView.setOnClickListener(this);
        
        Bundle bundle = getArguments();
        // Type 2 gets its own loading animation; onViewCreated casts this background to
        // AnimationDrawable, so any drawable set here must be an animation list.
        if (bundle.getInt("type") == 2)
        {
            loadingImage.setBackgroundResource(com.mm.android.direct.pmobplus.R.drawable.alarmbox_smarconfig_loading);
        }
    }
    
    /**
     * Starts playback only when a player exists; the player stays null until initAudioPlayer has
     * found the audio file.
     */
    private void setAudioPlaybackEnabled(boolean enabled)
    {
        if (audioPlayer != null)
        {
            audioPlayer.play(true);
        }
    }

    /**
     * Entry for any type other than 1 or 2: type 0, one channel, with preview type 0 and playback
     * type 1 when the arguments lack those keys.
     */
    private DeviceInfo createPreviewDeviceInfo(Bundle bundle)
    {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setType(0);
        deviceInfo.setUid(UUID.randomUUID().toString().trim());
        deviceInfo.setStatus(0);
        deviceInfo.setDeviceName(bundle.getString("devName"));
        deviceInfo.setAddress(bundle.getString("devSN"));
        deviceInfo.setPort(String.valueOf(37777));
        deviceInfo.setUserName(bundle.getString("devUsername"));
        deviceInfo.setPassword(bundle.getString("devPassword"));
        deviceInfo.setPreviewType(bundle.getInt("devPreviewType", 0));
        deviceInfo.setPlaybackType(bundle.getInt("devPlaybackType", 1));
        deviceInfo.setChannelCount(1);

        return deviceInfo;
    }
    
    private void adjustMediaVolume()
    {
        try
        {
            // A failure here, such as getActivity returning null, is only logged; audioManager may
            // then stay null, and onDestroyView skips the restore.
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            defaultVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Flag 0 changes the level without showing the system volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);

        }
        catch (Exception e)
        {
            Log.d("lc Exception", "init audio error", e);
        }
    }
    
    /**
     * Alarm box entries (type 2) get no port; saveDeviceAndFinish checks duplicates for them with
     * port "0".
     */
    private AlarmBoxDevice createAlarmBoxDeviceInfo(Bundle bundle)
    {
        
        AlarmBoxDevice deviceInfo = new AlarmBoxDevice();
        deviceInfo.setUid(UUID.randomUUID().toString().trim());
        deviceInfo.setType(2);
        deviceInfo.setDeviceName(bundle.getString("devName"));
        deviceInfo.setAddress(bundle.getString("devSN"));
        deviceInfo.setStatus(0);
        deviceInfo.setUserName(bundle.getString("devUsername"));
        deviceInfo.setPassword(bundle.getString("devPassword"));
        return deviceInfo;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // initData and initViews both run before onViewCreated, which needs loadingImage,
        // loadingDialog and the raised volume.
        View view = inflater.inflate(com.mm.android.direct.pmobplus.R.layout.smartconfig_step2, container, false);
        initData();
        initViews(view);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof SmartConfigActivity)
        {
            ((SmartConfigActivity) activity).setStep(2);
            ((SmartConfigActivity) activity).setLeftImageEnabled(false);
        }
        // Stopping before starting makes the animation begin again from its first frame.
        AnimationDrawable drawable = (AnimationDrawable) loadingImage.getBackground();
        drawable.stop();
        drawable.start();
        startWifiConfig();
    }
    
    /**
     * Both startWifiConfig and initAudioPlayer build the same Audiopair.wav path from this folder.
     */
    private static final String snapshotCacheDir = FileHelper.getRootPath() + File.separator + "snapshot/" + File.separator
            + "cache";
    
    private void startWifiConfig()
    {
        
        // Reset so that onResume plays the sound again and onKeyDown returns false during the new
        // attempt.
        configDone = false;
        
        // show the loading dialog after a short delay
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (getActivity() != null && Step2Fragment.this != null && loadingDialog != null)
                {
                    loadingDialog.show(0, -1);
                }
            }
        }, 50);
        
        // Runs tick 0 at once, which opens the first search and schedules the next tick one second
        // later.
        handler.post(this);
        String pwdstyle = "";
        // capabilities is the scan result's security description for the current network; it stays
        // empty when no scan result is found.
        ScanResult scanResult = new WifiScanner(getActivity().getApplicationContext()).getCurrentScanResult();
        if (scanResult != null)
        {
           pwdstyle =scanResult.capabilities==null?"":scanResult.capabilities;
        }
        
        File cacheFolder = new File(snapshotCacheDir);
        // If the folder can't be created, only the search and the tick loop run, so the attempt
        // ends only by a match or by the timeout.
        if (cacheFolder.exists() || cacheFolder.mkdirs())
        {
            File audioFile = new File(cacheFolder, "Audiopair.wav");
            // Removing the old file means initAudioPlayer can only find a file that is present
            // after the a.a call.
            if (audioFile.exists())
            {
                audioFile.delete();
            }
            
            com.lechange.common.configwifi.a.a(deviceSn,
                    ssid,
                    ssidPassword,
                    pwdstyle,
                    com.lechange.common.configwifi.a.a_2.LCConfigWifi_Type_ALL,
                    audioFile.getAbsolutePath(),
                    false,
                    11000,
                    1);
            // initAudioPlayer builds the player only while the field is null, so a retry reuses
            // the first player with the same path.
            initAudioPlayer();
            setAudioPlaybackEnabled(true);
        }
    }
    
    /**
     * stopSmartConfig has already set the tick count back to 0 and the dialog to null, so this
     * makes a new dialog and gives the new attempt another 60 ticks.
     */
    private void onRetryClick()
    {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof SmartConfigActivity)
        {
            ((SmartConfigActivity) activity).setLeftImageEnabled(false);
        }
        configLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setText(0, R.string.action_settings);
        startWifiConfig();
    }
    
    /**
     * Pops the fragment back stack; what shows next depends on the entries the activity added.
     */
    private void onRestartClick()
    {
        getFragmentManager().popBackStack();
    }
    
    /**
     * Re-enables the left image so the user can leave; once stopSmartConfig has run, no tick,
     * search or sound is left running.
     */
    private void onConfigFailed()
    {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof SmartConfigActivity)
        {
            ((SmartConfigActivity) activity).setLeftImageEnabled(true);
        }
        stopSmartConfig();
        configLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the sound while paused; onResume starts it again if configuration is still
        // running.
        releaseAudioPlayer();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Restarts the sound after onPause stopped it, while configuration runs. This does nothing
        // until initAudioPlayer has built a player.
        if (!configDone)
        {
            setAudioPlaybackEnabled(true);
        }
    }
    
    private void releaseAudioPlayer()
    {
        if (audioPlayer != null)
        {
            audioPlayer.stop();
        }
    }
    
    private void initAudioPlayer()
    {
        if (audioPlayer == null)
        {
            File cacheFolder = new File(snapshotCacheDir);
            if (cacheFolder.exists() || cacheFolder.mkdirs())
            {
                File file = new File(cacheFolder, "Audiopair.wav");
                if (file.exists() && !TextUtils.isEmpty(file.getAbsolutePath()))
                {
                    audioPlayer = new AudioPlayer(getActivity().getApplicationContext(), false, file.getAbsolutePath());
                }
            }
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case com.mm.android.direct.pmobplus.R.id.retry:
                onRetryClick();
                break;
            
            case com.mm.android.direct.pmobplus.R.id.restart:
                onRestartClick();
                break;
            
            default:
                break;
        }
    }
    
    @Override
    public void onDestroy()
    {
        // Ends search, ticks and sound even when the fragment is destroyed mid-configuration.
        stopSmartConfig();
        super.onDestroy();
    }
    
    @Override
    public void onDestroyView()
    {
        if (audioManager != null)
        {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, defaultVolume, 0);
        }
        super.onDestroyView();
    }
    
    @Override
    public void invoke(DEVICE_NET_INFO_EX pDevNetInfo)
    {
        // Called by the device search for each device found, with the serial bytes decoded as
        // UTF-8; it only sets configDone and posts message 1, leaving view and fragment work to
        // handler.
        String sn = DeviceCodec.decodeUtf8(pDevNetInfo.szSerialNo);
        if (deviceSn.equals(sn))
        {
            configDone = true;
            handler.obtainMessage(1).sendToTarget();
        }
    }
    
    @Override
    public void run()
    {
        // The count is read from loadingImage's tag and set back to 0 by stopSmartConfig. Trace:
        // counts 0, 5, …, 60 each close the previous search and open a new one; at 60, about sixty
        // seconds after tick 0, message 2 is sent and no further tick is scheduled.
        int counter = 0;
        if (loadingImage.getTag() != null)
        {
            counter = (Integer) loadingImage.getTag();
        }
        // restart the device search every 5 seconds
        if (counter % 5 == 0)
        {
            if (searchHandle != 0)
            {
                INetSDK.StopSearchDevices(searchHandle);
                searchHandle = 0;
            }
            searchHandle = INetSDK.StartSearchDevices(this);
        }
        
        if (counter == 60)
        {
            handler.obtainMessage(2).sendToTarget();
        }
        else
        {
            counter++;
            loadingImage.setTag(counter);
            handler.postDelayed(this, 1000);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // False while configuration runs, true once a match or stopSmartConfig has set configDone.
        return configDone;
    }
    
    /**
     * Runs from handler case 1, onConfigFailed and onDestroy, so it can run twice, for example
     * after a timeout and again on destroy; the null dialog and the zero searchHandle make the
     * second run skip those steps. Setting configDone keeps onResume from starting the sound
     * again.
     */
    private void stopSmartConfig()
    {
        loadingImage.setTag(0);
        if (loadingDialog != null)
        {
            loadingDialog.dismiss(0);
        }
        loadingDialog = null;
        releaseAudioPlayer();
        com.lechange.common.configwifi.a.a();
        configDone = true;
        handler.removeCallbacks(this);
        
        if (searchHandle != 0)
        {
            INetSDK.StopSearchDevices(searchHandle);
            searchHandle = 0;
        }
    }
    
    @Override
    public void onMessage(Message msg)
    {
    
    }
    
    /**
     * Type 1 stores an NvrDevice, type 2 an AlarmBoxDevice and also notifies BoxManagerHelper, and
     * any other type stores the preview DeviceInfo. If that serial is already stored it returns at
     * once, so no deviceId is put in the arguments and setDeviceId is not called.
     */
    private void saveDeviceAndFinish()
    {
        Bundle args = getArguments();
        if (args != null)
        {
            if (args.getInt("type") == 1)
            {
                NvrDevice nvrDeviceinfo = createDeviceInfo(args);
                if (DeviceManager.getInstance().isDeviceExist(args.getString("devSN"), String.valueOf(37777), 1))
                {
                    return;
                }
                DeviceManager.getInstance().addDevice(nvrDeviceinfo);

            }
            else if (args.getInt("type") == 2)
            {
                AlarmBoxDevice deviceInfo = createAlarmBoxDeviceInfo(args);
                if (DeviceManager.getInstance().isDeviceExist(args.getString("devSN"), String.valueOf(0), 2))
                {
                    return;
                }
                DeviceManager.getInstance().addDevice(deviceInfo);
                BoxManagerHelper.onBoxAdded(getActivity());
            }
            else
            {
                DeviceInfo deviceInfo = createPreviewDeviceInfo(args);
                if (DeviceManager.getInstance().isDeviceExist(args.getString("devSN"), String.valueOf(37777), 0))
                {
                    return;
                }
                DeviceManager.getInstance().addDevice(deviceInfo);
            }

            // Takes the last id in "devices" as the row just added; -1 skips creating channels and
            // alarm outputs but is still put in the arguments and passed to the activity.
            int deviceId = StreamManager.getInstance().getLastId("devices");
            args.putInt("deviceId", deviceId);

            if (deviceId != -1)
            {
                // Every new device gets one channel and 20 alarm outputs, whatever its type.
                ChannelManager.getInstance().addChannels(deviceId, 1, getActivity().getString(com.mm.android.direct.pmobplus.R.string.remote_chn_num));
                AlarmOutManager.getInstance().addAlarmOutputs(
                        deviceId,
                        20,
                        getActivity().getString(com.mm.android.direct.pmobplus.R.string.fun_alarm_out));
            }
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof SmartConfigActivity)
            {
                ((SmartConfigActivity) activity).setDeviceId(deviceId);
            }
        }
    }
}
