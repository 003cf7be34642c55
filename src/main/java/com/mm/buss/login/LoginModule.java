/*
 * Loads server settings from an encrypted raw resource into static fields, registers them with the
 * name-resolution layer, and turns stored Device records into login parameters for either relayed
 * (by serial) or direct (by address) access. LoginModule is a lazily created singleton that
 * registers itself with LoginManager when it is built, so login callbacks reach onDeviceRealLogin,
 * onDisConnect and onBeforeLogout. On a real login it records the mapped port, rejects device
 * models that filtrateDevice marks as unsupported, and refreshes channel names, the VTO flag and
 * preview support in the database. init must run before any login callback, because the callback
 * reads mContext and the server fields that init fills.
 */
package com.mm.buss.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_PARAM;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.company.NetSDK.SDK_MULTIPLAY_EN;
import com.mm.Api.LoginParam;
import com.mm.Component.Login.ILoginListener;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginInfo;
import com.mm.Component.Login.LoginManager;
import com.mm.Component.NameSolution.DeviceLoginInfo;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.utils.ErrorMessages;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.oem.OEMMoudle;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_GetDevConfig;
import com.mm.params.OUT_GetDevConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * @Function: LoginModule.java
 * @Description: 登录模块对外接口
 */
public class LoginModule implements ILoginListener
{
    /**
     * Created on the first instance() call; there is no lock, so only the first caller's
     * construction is kept.
     */
    private static LoginModule mModule;

    /**
     * Listeners are notified in insertion order; the list allows duplicates, and null entries are
     * skipped during dispatch.
     */
    private ArrayList<ILoginStateChangeListener> mListeners;

    // p2p服务器
    private static String P2P_SERVER_CHINA = "";
    /**
     * These fields keep their default values until initLoginModule finds a matching key; P2P_PORT
     * keeps 8800 when no P2P_PORT line is present.
     */
    private static String P2P_SERVER_OVERSEAS = "";
    private static String P2PURL = "";
    private static String P2PURL_OVERSEAS = "";
    private static String DH_APP_SERVICE = "appservices.easy4ipcloud.com:12378";
    private static String DH_APP_SERVICE_ADDR = "appservices.easy4ipcloud.com";
    private static int DH_APP_SERVICE_PORT = 12378;
    private static String DH_APP_SERVICE_KEY = "";
    private static String DAHUAURL = "";
    private static String QUICKURL = "";
    private static String P2P_SERVER_PASSWORD = "";
    private static int P2P_PORT = 8800;
    private Context mContext;

    public static LoginModule instance()
    {
        if (null == mModule)
        {
            mModule = new LoginModule();
        }
        return mModule;
    }

    /**
     * Attaching before the list is built is fine only because LoginManager calls back later, not
     * during attachListener.
     */
    private LoginModule()
    {
        LoginManager.instance().attachListener(this);
        mListeners = new ArrayList<ILoginStateChangeListener>();
    }

    public void init(Context context) {
        // Store the context first, because onDeviceRealLogin later reads shared preferences
        // through it.
        mContext = context;
        InputStream is = context.getResources().openRawResource(R.raw.test_encrypt); //create an InputStream
        String str = KeyDecryptHelper.decode(mContext, getString(is));

        // Parsing must come before the AddP2PInfo calls, since they read the static server fields
        // it sets. Both servers share one password and one port.
        initLoginModule(str);
        INameSolution.instance().AddP2PInfo(P2P_SERVER_CHINA,
        		P2P_SERVER_PASSWORD, P2PURL, P2P_PORT);
        INameSolution.instance().AddP2PInfo(P2P_SERVER_OVERSEAS,
        		P2P_SERVER_PASSWORD, P2PURL_OVERSEAS, P2P_PORT);
        INameSolution.instance().setEasy4ipCloud(P2P_SERVER_OVERSEAS);
        // 设置SSL
        INameSolution.instance().setUseSSL(false);
        // 设置使用CA
        INameSolution.instance().setUseCA(false);
        // 设置应用服务开关
        INameSolution.instance().setAppServiceSwitch(false);
    }

    //获取apikey
    public String getApiKey(Context context) {
        // Reads and decodes the same resource as init, but only picks out API_KEY; init's static
        // fields are not touched.
        InputStream is = context.getResources().openRawResource(R.raw.test_encrypt); //create an InputStream
        String str = KeyDecryptHelper.decode(context, getString(is));
        return initApiKey(str);
    }
    private static void initLoginModule(String str) {
        // Each line is split on "=" and key[0] must match a known name exactly; unknown keys are
        // ignored, and a later duplicate key overwrites an earlier one. Example: "P2P_PORT=9000"
        // sets P2P_PORT to 9000, and a non-numeric port throws NumberFormatException from
        // Integer.valueOf.
        String[] temp = str.split("\r\n");
        String[] key;
        for (int i = 0; i < temp.length; i++) {
            key = temp[i].split("=");
            if (key[0].equals("P2P_SERVER_CHINA")) {
                P2P_SERVER_CHINA = key[1];
            } else if (key[0].equals("P2P_SERVER_OVERSEAS")) {
                P2P_SERVER_OVERSEAS = key[1];
            } else if (key[0].equals("P2PURL")) {
                P2PURL = key[1];
            } else if (key[0].equals("P2PURL_OVERSEAS")) {
                P2PURL_OVERSEAS = key[1];
            } else if (key[0].equals("DAHUAURL")) {
                DAHUAURL = key[1];
            } else if (key[0].equals("QUICKURL")) {
                QUICKURL = key[1];
            } else if (key[0].equals("P2P_SERVER_PWD")) {
                P2P_SERVER_PASSWORD = key[1];
            } else if (key[0].equals("P2P_PORT")) {
                P2P_PORT = Integer.valueOf(key[1]);
            }
        }
    }
    //读取apikey
    private String initApiKey(String str) {
        // Returns the value of the first API_KEY line, or an empty string when no line has that
        // key.
        String[] temp = str.split("\r\n");
        String[] key;
        for (int i = 0; i < temp.length; i++) {
            key = temp[i].split("=");
            if (key[0].equals("API_KEY")) {
                return key[1];
            }
        }
        return "";

    }
    /**
     * Reads the whole stream as UTF-8 and rejoins its lines with "\n", so the result ends with
     * "\n" whenever the input is not empty. I/O errors are printed, and the text read so far is
     * returned.
     */
    public static String getString(InputStream inputStream) {

        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(
                    inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;

        try {
            while ((line = reader.readLine()) != null)
            {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return sb.toString();
    }
    /**
     * @Function: attachLoginStateChangeListener
     * @Description: 添加登陆状态功能
     */
    public void attachLoginStateChangeListener(ILoginStateChangeListener listener)
    {
        mListeners.add(listener);
    }

    /**
     * @Function: detachLoginStateChangeListener
     * @Description: 删除登陆状态功能
     */
    public void detachLoginStateChangeListener(ILoginStateChangeListener listener)
    {
        mListeners.remove(listener);
    }

    /**
     * When no device owns the channel, the caller gets a default LoginParam with no fields filled.
     */
    public LoginParam getLoginParam(int channelId)
    {
        LoginParam loginParam = new LoginParam();
        Device device = DeviceManager.instance().getDeviceByChannelID(channelId);
        if (null != device)
        {
            loginParam = getLoginParam(device);
        }
        return loginParam;
    }

    public LoginParam getLoginParam(Device device)
    {
        LoginParam loginParam = new LoginParam();

        // Fields common to every access mode; the type switch below fills the mode-specific ones.
        loginParam.deviceID = String.valueOf(device.getId());
        loginParam.user = device.getUserName();
        loginParam.passWord = device.getPassWord();
        loginParam.port = Integer.valueOf(device.getPort());

        // 根据数据库存储的设备类型判断登录类型
        switch (device.getDeviceType())
        {
            // Types 0 and 4 both log in by serial through the relay servers and differ only in
            // server order, so the first entry is the one tried first. Type 0 tries overseas
            // first; type 4 tries the China server first.
            case 0: // 默认主服务器访问模式
                loginParam.loginType = 0;
                loginParam.deviceSequence = device.getIp();
                loginParam.p2pServer = new String[] { P2P_SERVER_OVERSEAS,
                        P2P_SERVER_CHINA };
                break;
            case 4:// 备用服务器访问模式
                loginParam.loginType = 0;
                loginParam.deviceSequence = device.getIp();
                loginParam.p2pServer = new String[] { P2P_SERVER_CHINA,
                        P2P_SERVER_OVERSEAS };
                break;
            case 1: // IP/域名直接访问模式
                loginParam.loginType = 1;
                loginParam.domain = device.getIp();
                break;
            case 2: // 快速模式
                loginParam.loginType = 1;
                loginParam.domain = device.getIp();
                break;
            case 3: // 互联互通模式
                loginParam.loginType = 2;
                loginParam.domain = device.getIp();
                break;
            // An unknown device type leaves loginType and the address fields at their defaults.
            default:
                break;

            }

        return loginParam;
    }

    public LoginHandle getLoginHandle(Device device)
    {
        // 配置优化模式
        NET_PARAM stnetPara = new NET_PARAM();
        // These network timeouts are set globally through INetSDK before every handle request, so
        // they also affect other connections in the process.
        stnetPara.nWaittime = 15000;      //设备连接超时时间（毫秒）
        stnetPara.nConnectTime = 8000;    //设备尝试连接时间间隔（毫秒）
        stnetPara.nSubConnectSpaceTime = 50;  //尝试连接同一端口的时间间隔（毫秒）
        stnetPara.nGetConnInfoTime = 10000;   //从服务器获取取端口连接信息等待时间(毫秒)
        stnetPara.byNetType = 1;
        INetSDK.SetOptimizeMode(2, stnetPara);

        DeviceLoginInfo loginInfo = getLoginInfo(device);
        // GetDeviceHandle writes the relay server that answered into this buffer; if the first
        // char is still zero, no server was reported.
        char[] actualP2PServer = new char[256];

        LoginHandle loginHandle = INameSolution.instance().GetDeviceHandle(
                loginInfo, actualP2PServer);

        if (loginHandle.handle != 0)
        {
            // trim() removes the trailing zero chars that fill out the 256-char buffer.
            String realP2PServer = actualP2PServer[0] == 0 ? null : new String(actualP2PServer).trim();
            Device tmpDevice = DeviceManager.instance().getDeviceByID(
                    device.getId());
            // Copies the caller's edited fields onto the stored record, so a successful login also
            // saves any new address, port or credentials.
            if (null != tmpDevice)
            {
                tmpDevice.setDeviceName(device.getDeviceName());
                tmpDevice.setIp(device.getIp());
                tmpDevice.setPort(device.getPort());
                tmpDevice.setUserName(device.getUserName());
                tmpDevice.setPassWord(device.getPassWord());
                tmpDevice.setPreviewType(device.getPreviewType());
                tmpDevice.setPlaybackType(device.getPlaybackType());

                // Remembers which relay answered by switching between types 0 and 4. Example: a
                // type 0 device reached through P2P_SERVER_CHINA becomes type 4, so its next login
                // tries the China server first. Direct-mode devices report no server, and their
                // type is left unchanged.
                if (P2P_SERVER_OVERSEAS.equals(realP2PServer))
                {
                    tmpDevice.setDeviceType(0);
                }else if (P2P_SERVER_CHINA.equals(realP2PServer))
                {
                    tmpDevice.setDeviceType(4);
                }
                DeviceManager.instance().updateDevice(tmpDevice);
                // 更新信息
                INameSolution.instance().updatePreLoginDevice(
                        getLoginInfo(tmpDevice));
            }
        }

        return loginHandle;
    }

    public DeviceLoginInfo getLoginInfo(Device device)
    {
        // Mirrors getLoginParam, but the relay modes also set domain to the URL that matches the
        // first server in the list.
        DeviceLoginInfo loginInfo = new DeviceLoginInfo();

        loginInfo.deviceID = String.valueOf(device.getId());
        loginInfo.user = device.getUserName();
        loginInfo.passWord = device.getPassWord();
        loginInfo.port = Integer.valueOf(device.getPort());

        // 根据数据库存储的设备类型判断登录类型
        switch (device.getDeviceType())
        {
            case 0: // 默认主服务器访问模式
                loginInfo.LoginDeviceType = 0;
                loginInfo.deviceSequence = device.getIp();
                loginInfo.p2pServer = new String[] { P2P_SERVER_OVERSEAS,
                        P2P_SERVER_CHINA };
                loginInfo.domain = P2PURL_OVERSEAS;
                break;
            case 4:// 备用服务器访问模式
                loginInfo.LoginDeviceType = 0;
                loginInfo.deviceSequence = device.getIp();
                loginInfo.p2pServer = new String[] { P2P_SERVER_CHINA,

                        P2P_SERVER_OVERSEAS };
                loginInfo.domain = P2PURL;
                break;
            case 1: // IP/域名直接访问模式
                loginInfo.LoginDeviceType = 1;
                loginInfo.domain = device.getIp();
                break;
            case 2: // 快速模式
                loginInfo.LoginDeviceType = 1;
                loginInfo.domain = device.getIp();
                break;
            case 3: // 互联互通模式
                loginInfo.LoginDeviceType = 2;
                loginInfo.domain = device.getIp();
                break;
            default:
                break;
            }

        return loginInfo;
    }

    public void logOut(int deviceID)
    {
        LoginManager.instance().logout(String.valueOf(deviceID));
    }

    public void logOutAll()
    {
        LoginManager.instance().logoutAllDevice();
    }

    //过滤设备的真实类型
    public static boolean filtrateDevice(LoginHandle handle,StringBuffer devType) {
        boolean filtrate = false;
        String identifier = OEMMoudle.instance().getIdentifier();
        if ("KL".equals(identifier)) {
            filtrate = false;
        }else {
            // 查询设备版本信息
            final SDKDEV_VERSION_INFO deviceVerInfo = new SDKDEV_VERSION_INFO();
            boolean bDeviceTypeState = INetSDK.QueryDevState(handle.handle,
                    INetSDK.SDK_DEVSTATE_SOFTWARE, deviceVerInfo, 5000);
            if (bDeviceTypeState) {
                String tmpDevType = StringUtility
                        .byteArray2String(deviceVerInfo.szDevType);
                devType.append(tmpDevType);
                //再获取一遍
                IN_GetDevConfig param = new IN_GetDevConfig();
                param.nCommand = INetSDK.SDK_DEV_DEVICECFG;
                param.nChannelID = 0;
                OUT_GetDevConfig out = new OUT_GetDevConfig();
                out.outData = new Object[1];
                out.outData[0] = new SDKDEV_SYSTEM_ATTR_CFG();

                // 获取失败时仍使用默认配置继续判断
                ConfigManager.instance().getDevConfig(
                        handle.handle, param, out);
                // The result of getDevConfig is ignored, so if it fails, this reads byDevType from
                // the freshly built default object.
                int devicetype = ((SDKDEV_SYSTEM_ATTR_CFG)out.outData[0]).byDevType;
                // Only types 31 and 46 overwrite handle.dvrType; for all other types the handle
                // keeps its current value.
                if (devicetype == 31
                        || devicetype == 46
                        ) {
                    handle.dvrType = devicetype;
                }
                String deviceVersionString = StringUtility
                        .byteArray2String(deviceVerInfo.szSoftWareVersion);
                switch (devicetype) {
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 25:
                    case 27:
                    case 28:
                    case 31:
                    case 32:
                    case 42:
                    case 43:
                    case 46: {
                        // For the listed types, a version string containing "KL" always rejects
                        // the device. This break leaves the whole switch.
                        if (deviceVersionString.contains("KL")) {
                            filtrate = true;
                            break;

                        } if(!"DH".equals(identifier)){
                            String isIdentifier = OEMMoudle.instance().getIsIdentifier();
                            boolean b = Boolean.parseBoolean(isIdentifier);
                            if( b ){
                                 filtrate  = !deviceVersionString.contains(identifier);
                            }
                        }
                        break;
                    }
                    // Type 26 is rejected under every identifier except "KL", which returns
                    // earlier.
                    case 26:
                        filtrate = true;
                        break;
                    // Types not listed are accepted.
                    default:
                        break;
                }
            }
        }
        return filtrate;
    }

    public int getDeviceListByAccount(String account, String pwd,
                                      int loginType, List<Device> list)
    {
        // loginType picks this URL: 1 picks QUICKURL, 2 picks DAHUAURL, 4 picks P2PURL, and 0 or
        // any other value keeps P2PURL_OVERSEAS.
        String strUrl = P2PURL_OVERSEAS;
        switch (loginType)
        {
            case 1:
                strUrl = QUICKURL;
                break;
            case 2:
                strUrl = DAHUAURL;
                break;
            case 0:
                strUrl = P2PURL_OVERSEAS;
                break;
            case 4:
                strUrl = P2PURL;
                break;
            default:
                break;
        }
        //增加默认域名字段接口，兼容新老接口
		String defaultDomainName = "www.devicecloud.example";
        String strDeviceList = INameSolution.instance().GetDeviceList(account,
                pwd, defaultDomainName);

        // The parser receives loginType and appends the devices it finds into the caller's list;
        // its return value is passed straight back.
        return DeviceListParse.instance().parseListStr(strDeviceList, list,
                loginType);

    }

    private void updateChannelInfo(LoginHandle handle,String devType)
    {
        // A device counts as a VTO when its reported type string contains "VTO", matched
        // case-sensitively.
        boolean bIsVTO = devType.contains("VTO");
        int nVTO = 0;
        if ( bIsVTO )
        {
            nVTO = 1;
        }
        int nChannelNum = handle.channelNumber;
        // A handle that reports no channels leaves the names and VTO flags unchanged.
        if (nChannelNum <= 0)
        {
            return;
        }

        String[] arr = new String[nChannelNum];
        for (int i = 0; i < arr.length; i++)
        {
            // Default names are built as prefix plus a two-digit index starting at 1. Example:
            // with 3 channels they are "<prefix> 01", "<prefix> 02" and "<prefix> 03".
            arr[i] = String.format(Locale.US, "%s %02d", OEMMoudle.instance().getDefaultChnName(), i + 1);
        }

        Device tmpDev = DeviceManager.instance().getDeviceByID(
                Integer.valueOf(handle.deviceId));
        if (null != tmpDev)
        {
            // 通道名称是否初始化过
            if (tmpDev.getChannelCount() != nChannelNum)
            {
                ChannelManager.instance().updateChannelNames(
                        Integer.valueOf(handle.deviceId), arr);
            }
            // The VTO flag is set on the device and on channel 0 only for single-channel devices.
            if ( nChannelNum == 1 )
            {
                DeviceManager.instance().updateDeviceAboutVTO(nVTO, Integer.valueOf(handle.deviceId));
                ChannelManager.instance().updateChannelVTO(nVTO, Integer.valueOf(handle.deviceId), 0);
            }
        }
    }

    /**
     * Used for door-station devices (type 1); it updates only the device VTO flag and does not
     * touch channels.
     */
    private void UpdateHasDoor(LoginHandle handle,String devType)
    {
        boolean bIsVTO = devType.contains("VTO");
        int nVTO = bIsVTO ? 1 : 0;
        Device tmpDev = DeviceManager.instance().getDeviceByID(
                Integer.valueOf(handle.deviceId));
        if (tmpDev != null)
        {
            DeviceManager.instance().updateDeviceAboutVTO(nVTO, Integer.valueOf(handle.deviceId));
        }
    }

    private void updatePreviewChannel(LoginHandle handle)
    {
        Device tmpDev = DeviceManager.instance().getDeviceByID(Integer.valueOf(handle.deviceId));
        if (null != tmpDev)
        {
            // The old channel count is read before any update and is passed to insertZeroChannel.
            boolean bPreview = tmpDev.isSupportPreview();
            int channelCount = tmpDev.getChannelCount();
            SDK_MULTIPLAY_EN multiplay = new SDK_MULTIPLAY_EN();
            boolean mpResult = INetSDK.QuerySystemInfo(
                    handle.handle,
                    INetSDK.ABILITY_MULTIPLAY,
                    multiplay,
                    5000);
            // If the ability query fails or times out after 5000 ms, the stored preview flag stays
            // as it is.
            if (mpResult) {
                boolean tmpPreview = multiplay.nEnable > 0 ? true : false;
                // Writes happen only when the reported ability differs from the stored flag, so
                // repeat logins do not insert the zero channel again.
                if (bPreview != tmpPreview)
                {
                    tmpDev.setSupportPreview(tmpPreview);
                    DeviceManager.instance().updateDevice(tmpDev);
                    ChannelManager.instance().insertZeroChannel(tmpDev, channelCount);
                }
            }
        }
    }

    @Override
    public void onDisConnect(String ip, int port, String loginId)
    {
        // Iterates by index, and the list has no lock, so listeners should not be added or removed
        // during dispatch.
        for (int i = 0; i < mListeners.size(); i++)
        {
            ILoginStateChangeListener listener = mListeners.get(i);
            if (null != listener)
            {
                listener.onDisconnect(ip, port, loginId);
            }
        }
    }

    @Override
    public boolean onDeviceRealLogin(LoginInfo loginInfo, LoginHandle handle, String loginId)
    {
        // loginInfo.deviceId must parse as an integer, otherwise Integer.valueOf throws. An
        // unknown device is accepted without any checks.
        Device device = DeviceManager.instance().getDeviceByID(
                Integer.valueOf(loginInfo.deviceId));
        if ( null == device )
        {
            return true;
        }
        // Saves the device's actual port in the "mapport" preferences, keyed by its address;
        // commit writes synchronously on the calling thread.
        SharedPreferences preferences = mContext.getSharedPreferences("mapport", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(device.getIp(), loginInfo.devicePort);
        editor.commit();

        StringBuffer devType = new StringBuffer();
        boolean filtrateTag = filtrateDevice(handle, devType);
        // Returning false with DEVICE_UNSUPPORTED in the handle rejects the login; this happens
        // after the port has already been saved.
        if (filtrateTag)
        {
            handle.errorCode = ErrorMessages.DEVICE_UNSUPPORTED;
            return false;
        }
        //更新通道信息
        if ( device.getType() == 1 )
        {
            //doorsign
            UpdateHasDoor(handle, devType.toString());
            return true;
        }
        updateChannelInfo(handle, devType.toString());
        updatePreviewChannel(handle);
        // The channel names and VTO flag are updated before the preview ability, so
        // updatePreviewChannel reads the current channel count.
        return true;
    }

    @Override
    public void onBeforeLogout(String loginId)
    {
        // Fires before LoginManager logs the device out, so listeners can still use the session.
        for (int i = 0; i < mListeners.size(); i++)
        {
            ILoginStateChangeListener listener = mListeners.get(i);
            if (null != listener)
            {
                listener.onBeforeLogout(loginId);
            }
        }
    }
}
