/*
 * Main screen that shows one content fragment at a time in main_content_fragment, beside a
 * ResideMenu whose entries are built from the raw menu XML. onCreate either routes an incoming
 * push intent or shows the live preview. It then loads the menu items, builds the adapter and
 * wires up the clicks. A click on a menu child records groupId and itemPosition, closes the menu
 * and calls dispatchMenuAction, which picks a fragment through switchFragment and moves the
 * highlight. Those two positions are saved in onSaveInstanceState and replayed when the activity
 * is recreated, and Back either closes the menu, lets a KeyHandler fragment take the key, or asks
 * before exiting.
 */
package com.mm.android.direct.gdmssphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.INetSDK;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.favorite.FavoriteListFragment;
import com.mm.android.direct.gdmssphone.baseclass.MainMenuHost;
import com.mm.android.direct.localfile.LocalFileFragment;
import com.mm.android.direct.localsetting.LocalSettingFragment;
import com.mm.android.direct.more.MoreActivity;
import com.mm.android.direct.playback.PlayBackTabFragment;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushFragment;
import com.mm.android.direct.utils.ActivityUtils;
import com.mm.android.direct.utils.PageTracker;
import com.mm.android.direct.widget.ConfirmDialog;
import com.mm.android.direct.widget.residemenu.ResideMenu;
import com.mm.buss.login.DeviceLoginHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@SuppressLint("UseSparseArrays")
public class CCTVMainActivity extends FragmentActivity implements View.OnClickListener, MainMenuHost
{
    /**
     * Holds the running activity from onCreate on and is set back to null by exitApp.
     */
    public static CCTVMainActivity instance = null;

    /**
     * Reused across showToast calls, so a new message replaces the text of the current toast
     * instead of stacking another one.
     */
    private Toast toast;

    /**
     * Set to this in onCreate after the push or preview routing. The show* menu helpers do nothing
     * while it is null, and loadMenuItems dereferences it, so it must be set before loadMenuItems
     * runs.
     */
    private Activity currentActivity;

    private ResideMenu resideMenu;

    /**
     * Read from the NoAnswerCall intent extra; when true, the push type is forced to
     * PUSH_NOANSWER_CALL.
     */
    private boolean noAnswerCall = false;

    /**
     * True until showMenuHint first opens the menu; that first opening hides mainView for 200 ms.
     */
    private boolean firstMenuOpen = true;

    private View mainView;

    /**
     * Registered on the reside menu in setupResideMenu; both callbacks are empty.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener()
    {
        @Override
        public void openMenu()
        {
        }

        @Override
        public void closeMenu()
        {
        }
    };

    /**
     * The fragment last passed to switchFragment or setCurrentFragment. onResume checks it for
     * PushFragment, Back checks it for KeyHandler and ExitListener, and focus gain gives it
     * setUserVisibleHint.
     */
    private Fragment currentFragment;

    /**
     * Can be called from any thread, because the toast is built and shown on the UI thread;
     * nothing happens once the activity is finishing.
     */
    private void showToast(final int resId)
    {
        if (!isFinishing())
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (toast == null)
                    {
                        toast = Toast.makeText(CCTVMainActivity.this, resId, Toast.LENGTH_LONG);
                    }
                    toast.setText(resId);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                }
            });

        }
    }

    /**
     * Replaces the content with a PushFragment flagged as a push event, without updating
     * currentFragment as switchFragment would. If the current fragment is already a PushFragment,
     * it is first made visible in a separate transaction.
     */
    private void showPushFragment(int deviceType, String deviceId)
    {

        if (currentFragment != null && currentFragment instanceof PushFragment)
        {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.show(currentFragment);
            ft.commitAllowingStateLoss();
        }

        Fragment fragment = new PushFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPushEvent", true);
        fragment.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_content_fragment, fragment);
        ft.commitAllowingStateLoss();

    }

    /**
     * Opens a LivePreviewFragment for one channel; its arguments carry the channel id, the channel
     * number, the display name and VIP=true.
     */
    private void showLivePreview(int iChannelID, String deviceName, int channelNum)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("channelId", iChannelID);
        bundle.putInt("channelNum", channelNum);
        bundle.putString("textName", deviceName);
        bundle.putBoolean("VIP", true);

        Fragment fragment = new LivePreviewFragment();
        fragment.setArguments(bundle);
        switchFragment(fragment);
    }

    /**
     * Wraps the given menu view in a ResideMenu attached to this activity, flat (no 3D), at 0.9
     * scale and with no shadow. resideMenu stays null until this runs, and onKeyDown and
     * showMenuHint use it without a null check.
     */
    private void setupResideMenu(View view)
    {
        resideMenu = new ResideMenu(CCTVMainActivity.this, view);
        resideMenu.setUse3D(false);
        resideMenu.setBackground(R.drawable.homepage_bg);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        resideMenu.setScaleValue(0.9f);
        resideMenu.setShadowVisible(false);
    }

    /**
     * The message is a "::"-separated record: field 0 is the device id, 1 the device type, 3 the
     * action, 7 the push message id, and the last field a flag. The record is stored in the
     * pushMessage preferences. Storage alarms then open the push fragment directly, and every
     * other message goes through checkStorageAndShowPush.
     */
    private void handlePushMessage(String msg, int pushType)
    {
        try
        {
            SharedPreferences sp = getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
            String[] pushInfo = msg.split("::");
            // A null message, or one with fewer than eight fields, throws here; the exception is
            // caught below and the message still reaches checkStorageAndShowPush.
            String pushMsgID = pushInfo[7];

            // Store the message with its last field replaced by 1
            String message = msg.substring(0, msg.lastIndexOf("::"));
            // lastIndexOf finds only the final separator, so "A::2::B::C::D::E::F::G::0" becomes
            // "A::2::B::C::D::E::F::G::1".
            message += "::" + 1;

            SharedPreferences.Editor editor = sp.edit();
            // A missing "first" key means nothing is stored yet: that first message goes under key
            // "0", with first=0 and last=1. Later messages go under their message id (field 7) and
            // overwrite an earlier entry with the same id.
            if (sp.getInt("first", -1) == -1)
            {
                editor.putString(String.valueOf(0), message);

                editor.putInt("first", 0);
                editor.putInt("last", 1);
            }
            else
            {
                String Value = sp.getString(pushMsgID, null);
                if (Value == null)
                {
                    editor.putString(pushMsgID, message);
                }
                else
                {
                    editor.putString(pushMsgID, message);
                }
            }
            // commit writes synchronously, so the record is stored before the UI is switched.
            editor.commit();

            String action = pushInfo[3];
            // These three storage alarms return early, so checkStorageAndShowPush is not reached
            // for them.
            if (action.equals("StorageNotExist") || action.equals("StorageLowSpace")
                    || action.equals("StorageFailure"))
            {
                int deviceType = Integer.parseInt(pushInfo[1]);
                String deviceId = pushInfo[0];

                showPushFragment(deviceType, deviceId);
                return;
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Reached for every other action and after any exception above.
        checkStorageAndShowPush(msg, pushType);
    }

    /**
     * Group of the last clicked menu entry; saved in onSaveInstanceState and read back in onCreate
     * to replay the selection.
     */
    private int groupId;

    /**
     * Child position of the last clicked entry within groupId; saved and restored together with
     * groupId.
     */
    private int itemPosition;

    /**
     * Switches to a PushFragment that carries the raw message, the type and isGoToPushTab, then
     * hides it in a second transaction. Because switchFragment made it currentFragment, onResume
     * shows it again.
     */
    private void showPushMessage(boolean isGoToPushTab, String msg, int pushType)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPushEvent", true);
        bundle.putBoolean("isGoToPushTab", isGoToPushTab);
        bundle.putString("msg", msg);
        bundle.putInt("pushType", pushType);

        Fragment fragment = new PushFragment();
        fragment.setArguments(bundle);
        switchFragment(fragment);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Only group 0 has actions, and they are keyed by menu item id (5 has none). The highlight
     * moves to (groupPosition, itemPosition) unless showPlayback declined, so itemPosition must already
     * hold the clicked child.
     */
    private void dispatchMenuAction(int groupPosition, int buttonId)
    {
        // Stays true in every branch except playback, where showPlayback returns false when SD
        // space is short, so the old highlight remains.
        boolean bSync = true;
        switch (groupPosition)
        {
        case 0:
        {
            switch (buttonId)
            {
            case 1:
            {
                showPreviewMenu();
                break;
            }
            case 2:
            {
                bSync = showPlayback();
                break;
            }
            case 3:
            {
                showDeviceManager();
                break;
            }
            case 4:
            {
                showLocalFiles();
                break;
            }
            case 6:
            {
                showFavorites();
                break;
            }
            case 7:
            {
                showPushList();
                break;
            }
            case 8:
            {
                showLocalSettings();
                break;
            }
            case 9:
            {
                showMore();
                break;
            }
            default:
                break;
            }
            break;
        }
        default:
            break;
        }
        if (bSync)
        {
            mAdapter.setSelection(groupPosition, itemPosition);
            // Invalidating makes the list rebind its rows, so getChildView redraws the red
            // background on the new entry.
            mAdapter.notifyDataSetInvalidated();
        }

    }

    /**
     * Decides isGoToPushTab from the external storage state before the push is shown. A video push
     * needs enough SD space, and a picture push needs mounted storage; any other type keeps true.
     */
    private void checkStorageAndShowPush(String msg, int pushType)
    {
        boolean isGoToPushTab = true;
        switch (pushType)
        {
        case AppDefine.PUSH_PLAYBACK_VIDEO:
        {
            // For video, unmounted storage only shows a toast and leaves isGoToPushTab true,
            // unlike the picture case below.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                showToast(R.string.pb_sdcard_not_exist);
                break;
            }
            if (!ActivityUtils.isSdCardSpaceEnough())
            {
                isGoToPushTab = false;
                showToast(R.string.common_msg_sdcard_full);
            }
            break;
        }
        case AppDefine.PUSH_PLAYBACK_PIC:
        {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                isGoToPushTab = false;
                showToast(R.string.pb_sdcard_not_exist);
            }
            break;
        }
        default:
        	break;
        }
        showPushMessage(isGoToPushTab, msg, pushType);
    }

    /**
     * Does nothing unless confirmed is true. Devices are logged out before INetSDK.Cleanup. Then this
     * activity and the login activity finish, and the process is killed.
     */
    private void exitApp(boolean confirmed)
    {
        Log.d("fragement", "外部Activity exit");
        if (confirmed)
        {
        	DeviceLoginHelper.getInstance().logoutAllDevices();
        	
            // Cleared before teardown, so the static field no longer refers to this activity.
            instance = null;
            INetSDK.Cleanup();
            CCTVMainActivity.this.finish();
            // The login activity is finished too when the application still holds one, before
            // System.exit ends the process.
            Activity loginActivity = MyApplication.getInstance().getLoginActivity();
            if(loginActivity != null)
            {
            	loginActivity.finish();
            }
            System.exit(0);
        }
    }

    /**
     * Raw item maps from loadMenuItems, with the keys id (Integer), image (drawable id) and title
     * (resolved string).
     */
    private List<Map<String, Object>> menuData;

    /**
     * menuData converted to MenuItem objects, in XML order.
     */
    private List<MenuItem> commonItems;

    /**
     * Maps each group index to its children; every group gets its own list that holds all of
     * commonItems.
     */
    private HashMap<Integer, List<MenuItem>> groupItems;

    /**
     * String resource ids of the group headers. Only the commonly-used title is added, so there is
     * a single group, index 0.
     */
    private List<Integer> groupTitles;

    /**
     * Requires menuData to be loaded first. A map without id or image fails on unboxing, and one
     * without a title fails on toString.
     */
    private void initMenuData()
    {
        commonItems = new ArrayList<MenuItem>();

        for (int i = 0; i < menuData.size(); i++)
        {

            MenuItem item = new MenuItem();
            item.id = (Integer) menuData.get(i).get("id");
            item.image = (Integer) menuData.get(i).get("image");
            item.title = menuData.get(i).get("title").toString();
            commonItems.add(item);
        }

        groupTitles = new ArrayList<Integer>();
        groupTitles.add(R.string.fun_commonly_used);

        groupItems = new HashMap<Integer, List<MenuItem>>();

        for (int i = 0; i < groupTitles.size(); i++)
        {
            List<MenuItem> childList = new ArrayList<MenuItem>();
            for (int j = 0; j < commonItems.size(); j++)
            {
                childList.add(commonItems.get(j));
            }
            groupItems.put(i, childList);
        }
    }

    /**
     * A LivePreviewFragment with no arguments, used at startup and after a push return when no
     * preview instance exists.
     */
    private void showDefaultPreview()
    {
        switchFragment(new LivePreviewFragment());
    }

    /**
     * Like the other show* helpers below, this does nothing while currentActivity is null and
     * switches the fragment only when currentActivity is this activity type.
     */
    private void showPreviewMenu()
    {
        if (currentActivity != null)
        {

            LivePreviewFragment fragment = new LivePreviewFragment();

            if (currentActivity instanceof CCTVMainActivity)
            {
                ((CCTVMainActivity) currentActivity).switchFragment(fragment);
            }

        }
    }

    private void showDeviceManager()
    {
        if (currentActivity != null)
        {
            DeviceManagerFragment fragment = new DeviceManagerFragment();
            if (currentActivity instanceof CCTVMainActivity)
            {
                ((CCTVMainActivity) currentActivity).switchFragment(fragment);
            }
        }
    }

    /**
     * Returns true only when the playback fragment was shown. With too little SD space it shows a
     * toast and returns false, which keeps the menu highlight where it was.
     */
    private boolean showPlayback()
    {
        boolean bSync = false;
        if (currentActivity != null)
        {
            if (!ActivityUtils.isSdCardSpaceEnough())
            {
                showToast(R.string.common_msg_sdcard_full);
            }
            else
            {
                PlayBackTabFragment fragment = new PlayBackTabFragment();
                if (currentActivity instanceof CCTVMainActivity)
                {
                    ((CCTVMainActivity) currentActivity).switchFragment(fragment);
                }
                bSync = true;
            }
        }
        return bSync;
    }

    private void showFavorites()
    {
        if (currentActivity != null)
        {
            FavoriteListFragment fragment = new FavoriteListFragment();
            if (currentActivity instanceof CCTVMainActivity)
            {
                ((CCTVMainActivity) currentActivity).switchFragment(fragment);
            }
        }
    }

    private void showLocalFiles()
    {
        if (currentActivity != null)
        {
            LocalFileFragment fragment = new LocalFileFragment();
            if (currentActivity instanceof CCTVMainActivity)
            {
                ((CCTVMainActivity) currentActivity).switchFragment(fragment);
            }
        }

    }

    private void showPushList()
    {
        if (currentActivity != null)
        {
            PushFragment fragment = new PushFragment();
            if (currentActivity instanceof CCTVMainActivity)
            {
                ((CCTVMainActivity) currentActivity).switchFragment(fragment);
            }
        }
    }

    private void showLocalSettings()
    {
        if (currentActivity != null)
        {
            LocalSettingFragment fragment = new LocalSettingFragment();
            if (currentActivity instanceof CCTVMainActivity)
            {
                ((CCTVMainActivity) currentActivity).switchFragment(fragment);
            }
        }
    }

    private void showMore()
    {
        if (currentActivity != null)
        {
            // Passed to switchFragment, so by the language's typing MoreActivity is a Fragment
            // subclass.
            MoreActivity fragment = new MoreActivity();
            if (currentActivity instanceof CCTVMainActivity)
            {
                ((CCTVMainActivity) currentActivity).switchFragment(fragment);
            }
        }
    }

    /**
     * Parses the raw menu_listitems XML with android.sax listeners. The child tags fill one shared
     * map, and at each closing item tag a copy is added when its id is listed by
     * ActivityUtils.getMenuIds, or when that returns null. For example, ids {"1","3"} keep items 1
     * and 3 and drop item 2. The image and title bodies are resource names resolved with
     * getIdentifier, and the title is stored as its resolved string.
     */
    private List<Map<String, Object>> loadMenuItems()
    {
        final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        // A single map is reused for every item and copied when an item is added, so each item
        // overwrites the values left by the one before.
        final Map<String, Object> item = new HashMap<String, Object>();

        final String ids[] = ActivityUtils.getMenuIds(currentActivity.getApplicationContext());

        RootElement rootElement = new RootElement("items");

        Element element = rootElement.getChild("item");

        element.setEndElementListener(new EndElementListener()
        {

            @Override
            public void end()
            {
                // Only keep items whose id is listed, when a list is given
                Boolean bItem = false;
                if (ids != null)
                {
                    for (int i = 0; i < ids.length; i++)
                    {
                        // Compared as text: the id was stored as an Integer, so a body "07" is
                        // kept as 7 and matches "7".
                        if (ids[i].equals(item.get("id").toString()))
                        {
                            bItem = true;
                            break;
                        }
                    }
                    if (!bItem)
                    {
                        return;
                    }
                }

                items.add(new HashMap<String, Object>(item));
            }
        });

        element.getChild("image").setEndTextElementListener(new EndTextElementListener()
        {

            @Override
            public void end(String body)
            {
                // With a null type, the body must name the type, for example "drawable/x" or
                // "package:drawable/x"; an unknown name yields 0.
                int resId = getResources().getIdentifier(body, null, currentActivity.getPackageName());
                item.put("image", resId);

            }
        });

        element.getChild("title").setEndTextElementListener(new EndTextElementListener()
        {

            @Override
            public void end(String body)
            {
                // If the lookup yields 0, getString throws; the catch below rethrows it.
                int resId = getResources().getIdentifier(body, null, currentActivity.getPackageName());

                item.put("title", getString(resId));

            }
        });

        element.getChild("id").setEndTextElementListener(new EndTextElementListener()
        {

            @Override
            public void end(String body)
            {
                item.put("id", Integer.parseInt(body));
            }
        });

        try (InputStream input = this.getResources().openRawResource(R.raw.menu_listitems))
        {
            // A SAX reader from the platform's factory: android.util.Xml.parse needs the native Expat
            // library, which the Robolectric host lacks
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The android.sax handlers match elements by namespace URI and local name, which a
            // namespace-aware parser reports.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(rootElement.getContentHandler());
            reader.parse(new InputSource(input));
        }
        catch (Exception err)
        {
            // Any I/O, parser or resource failure becomes unchecked, so onCreate fails instead of
            // showing a partial menu.
            throw new RuntimeException(err);
        }

        return (items);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Published before super.onCreate, so the static reference exists while fragments are
        // restored.
        instance = this;
        super.onCreate(savedInstanceState);
        LogHelper.d("fragement", "CCTVMainActivity.onCreate", null);
        MyApplication.getInstance().setMainActivity(this);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        setContentView(R.layout.main_center_layout);

        popWindowBg = findViewById(R.id.popWindow_bg);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // The type extra marks a launch from a push notification: its notification is cancelled
        // and the message is routed. Without it, the live preview is shown.
        if (getIntent().getBooleanExtra("type", false))
        {
            NotificationManager notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(ActivityUtils.getNotificationId(this));

            String msg = getIntent().getStringExtra("msg");
            int pushType = getIntent().getIntExtra("pushType", 0);
            noAnswerCall = getIntent().getBooleanExtra("NoAnswerCall", false);
            if (noAnswerCall)
            {
                // PUSH_NOANSWER_CALL skips every storage check in checkStorageAndShowPush.
                pushType = AppDefine.PUSH_NOANSWER_CALL;
            }
            handlePushMessage(msg, pushType);
        }
        else
        {
            showDefaultPreview();
        }

        // Removing the flag keeps later checks of this intent from seeing the push flag again.
        getIntent().removeExtra("type");

        currentActivity = this;

        // Order matters: currentActivity is set above for loadMenuItems, menuData is needed by
        // initMenuData, and groupTitles and groupItems must exist before the adapter is built.
        menuData = loadMenuItems();
        initMenuData();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainView = inflater.inflate(R.layout.main, null);
        menuList = (ExpandableListView) mainView.findViewById(R.id.mainmenu_leftmenu);
        mAdapter = new MenuAdapter(groupTitles, groupItems);
        // Highlights group 0, child 0 before any click.
        mAdapter.setSelection(0, 0);
        menuList.setAdapter(mAdapter);

        setupResideMenu(mainView);

        menuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id)
            {

                // The child's menu id, not its position, chooses the action, because getMenuIds
                // can filter items out and shift the positions.
                int buttonId = ((MenuItem) mAdapter.getChild(groupPosition, childPosition)).id;

                resideMenu.closeMenu();
                groupId = groupPosition;
                itemPosition = childPosition;
                Log.i("info", "mItemPosition=" + itemPosition);
                dispatchMenuAction(groupPosition, buttonId);
                // Returning false leaves the list's default click handling in place.
                return false;

            }
        });

        menuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id)
            {
                // Returning true consumes group clicks, so groups can't be collapsed by tapping
                // them.
                return true;
            }
        });

        // Expanded once here; with group clicks consumed, they stay expanded.
        for (int i = 0; i < groupTitles.size(); i++)
        {
            menuList.expandGroup(i);
        }

        mainView.findViewById(R.id.home_area).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
                System.gc();
            }
        });

        // On recreation, the saved selection is highlighted again and its action replayed, which
        // replaces the fragment chosen earlier in this method. A saved position past the end of
        // the list makes getChild throw.
        if (null != savedInstanceState)
        {

            groupId = savedInstanceState.getInt("mGroupID");
            itemPosition = savedInstanceState.getInt("mItemPosition");
            updateMenuSelection(groupId, itemPosition);
            dispatchMenuAction(groupId, ((MenuItem) mAdapter.getChild(groupId, itemPosition)).id);
        }
    }

    /**
     * Opens the menu. On the first call only, mainView is hidden and shown again 200 ms later
     * through a Handler on the calling thread's looper.
     */
    public void showMenuHint()
    {
        resideMenu.openMenu();
        if (firstMenuOpen)
        {
            mainView.setVisibility(android.view.View.GONE);
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mainView.setVisibility(android.view.View.VISIBLE);
                }
            }, 200);
            firstMenuOpen = false;
        }
    }

    /**
     * Moves the highlight without running any menu action.
     */
    public void updateMenuSelection(int groupId, int childId)
    {
        mAdapter.setSelection(groupId, childId);
        mAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void onClick(View view)
    {
        // Only the left title button is handled; it opens the menu through showMenuHint.
        switch (view.getId())
        {
        case R.id.ivTitleBtnLeft:
        {
            showMenuHint();
            break;
        }
        }

    }

    /**
     * Replaces the content and records the fragment as currentFragment. commitAllowingStateLoss
     * lets this run after the state has been saved, for example from onActivityResult, though such
     * a change can be lost when state is restored.
     */
    public void switchFragment(Fragment fragment)
    {
        currentFragment = fragment;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_content_fragment, fragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * true opens the menu and false closes it; ignored before setupResideMenu has run.
     */
    public void toggleMenu(boolean flag)
    {
        if (resideMenu != null)
        {
            if (flag)
            {
                resideMenu.openMenu();
            }
            else
            {
                resideMenu.closeMenu();
            }
        }
    }

    /**
     * Lets a fragment shown without switchFragment register itself, so the Back, resume and focus
     * handling here reach it.
     */
    public void setCurrentFragment(Fragment fragment)
    {
        currentFragment = fragment;
    }

    /**
     * Also false before the menu has been set up.
     */
    public boolean isMenuOpen()
    {
        return resideMenu != null && resideMenu.isOpened() ? true : false;
    }

    private MenuAdapter mAdapter;

    private ExpandableListView menuList;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        Log.d("fragement", "onActivityResult");
        // resultCode is checked against PUSH_RETURN before requestCode is looked at. Returning
        // from a push restores the preview only when no LivePreviewFragment instance exists.
        if (resultCode == AppDefine.PUSH_RETURN)
        {
            Log.d("RealplayerManager", "推送onactivity返回到监视界面");
            if (LivePreviewFragment.instance == null)
            {
                showDefaultPreview();
            }
        }
        else if (requestCode == 113)
        {
            // Reads the channel from this activity's own intent, not from the result intent. For
            // example, deviceName "NVR" and channelName "CH1" give "NVR - CH1", and missing extras
            // give "null - null". Any result other than OK finishes the activity and exits.
            if (resultCode == RESULT_OK)
            {
                int channelID = this.getIntent().getIntExtra("channelId", -1);
                int channelNum = this.getIntent().getIntExtra("channelNum", 0);
                String deviceName = this.getIntent().getStringExtra("deviceName") + " - "
                        + this.getIntent().getStringExtra("channelName");

                showLivePreview(channelID, deviceName, channelNum);
            }
            else
            {
                this.finish();
                System.exit(0);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // For Back: an open menu is closed first. Otherwise a KeyHandler fragment gets the key,
        // and if handleKey returns false, Back is consumed with no dialog; if it returns true, an
        // exit confirmation is shown. Other keys get the default handling.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (resideMenu.isOpened())
            {
                resideMenu.closeMenu();
                result = true;
            }
            else
            {
                if (currentFragment != null && currentFragment instanceof KeyHandler)
                {
                    if (!((KeyHandler) currentFragment).handleKey(keyCode, event))
                    {
                        return true;
                    }
                }

                Log.d("fragement", "外部onKeyDown");
                ConfirmDialog confirmDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener()
                {

                    @Override
                    public void onCancel()
                    {
                    }

                    @Override
                    public void onConfirm()
                    {
                        // An ExitListener fragment is told before exitApp logs out the devices and
                        // cleans up the SDK.
                        if ((currentFragment != null && currentFragment instanceof ExitListener))
                        {
                            ((ExitListener) currentFragment).onExit();
                        }
                        exitApp(true);
                    }
                });
                confirmDialog.show();
                confirmDialog.setMessage(R.string.common_msg_exit_app);
                confirmDialog.setTitle(R.string.common_msg_title);
                confirmDialog.init();
                confirmDialog.setCanceledOnTouchOutside(false);
                result = true;
            }
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        Log.d("fragement", "onNewIntent");

        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent, both for the reads below and for later
        // ones such as onActivityResult.
        setIntent(intent);
        // A VIP intent takes priority and opens one channel's live preview from its extras. A push
        // intent is otherwise routed the same way as in onCreate.
        if (getIntent().getBooleanExtra("VIP", false))
        {
            int channelID = this.getIntent().getIntExtra("channelId", -1);
            int channelNum = this.getIntent().getIntExtra("channelNum", 0);
            String deviceName = this.getIntent().getStringExtra("deviceName") + " - "
                    + this.getIntent().getStringExtra("channelName");

            showLivePreview(channelID, deviceName, channelNum);
        }
        else if (getIntent().getBooleanExtra("type", false))
        {

            NotificationManager notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(ActivityUtils.getNotificationId(this));

            String msg = getIntent().getStringExtra("msg");
            int pushType = getIntent().getIntExtra("pushType", 0);
            noAnswerCall = getIntent().getBooleanExtra("NoAnswerCall", false);
            if (noAnswerCall)
            {
                pushType = AppDefine.PUSH_NOANSWER_CALL;
            }
            handlePushMessage(msg, pushType);
        }
    }

    @Override
    protected void onDestroy()
    {
        Log.d("fragement", "外部Activity onDestroy");

        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Shows again a PushFragment that showPushMessage hid.
        if (currentFragment != null && currentFragment instanceof PushFragment)
        {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.show(currentFragment);
            ft.commitAllowingStateLoss();
        }
        PageTracker.onPageResume(getApplicationContext(), "CCTV");

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        Log.d("fragement", "onSaveInstanceState");
        Log.d("fragement", "mGroupID" + groupId + "mItemPosition" + itemPosition);
        outState.putBoolean("start", true);
        // These two values are what onCreate reads back to replay the menu selection.
        outState.putInt("mGroupID", groupId);
        outState.putInt("mItemPosition", itemPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * One menu entry: its title text, its menu id from the XML (the key that dispatchMenuAction
     * switches on), and its drawable resource id.
     */
    class MenuItem
    {
        public String title;

        public int id;

        public int image;
    }

    /**
     * Adapter over groupTitles and groupItems that draws the selected child with a red background.
     * The lists are held by reference, not copied. The selection starts at -1/-1, which matches no
     * row, until setSelection is called.
     */
    class MenuAdapter extends BaseExpandableListAdapter
    {

        private List<Integer> groups;

        private Map<Integer, List<MenuItem>> children;

        private int selectedGroup = -1;

        private int selectedChild = -1;

        public MenuAdapter(List<Integer> groups, Map<Integer, List<MenuItem>> children)
        {
            this.groups = groups;
            this.children = children;
        }

        public void setSelection(int group, int child)
        {
            selectedGroup = group;
            selectedChild = child;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            // children is keyed by group index, so an unknown group gives null and this throws
            // NullPointerException.
            return children.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            // The position serves as the id, and hasStableIds reports these ids as stable.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            ViewHolder tempSlideMenuCenterHolder;
            // A recycled row keeps its holder in its tag, so the view lookups happen only when a
            // row is first inflated.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(CCTVMainActivity.this).inflate(R.layout.slidingmenu_menu_child_item, null);
                tempSlideMenuCenterHolder = new ViewHolder();

                tempSlideMenuCenterHolder.background = convertView.findViewById(R.id.sliding_menu_back);
                tempSlideMenuCenterHolder.nameView = (TextView) convertView.findViewById(R.id.menu_child_name);
                tempSlideMenuCenterHolder.icon = (ImageView) convertView.findViewById(R.id.menu_child_icon);
                convertView.setTag(tempSlideMenuCenterHolder);
            }
            else
            {
                tempSlideMenuCenterHolder = (ViewHolder) convertView.getTag();
            }
            MenuItem item = (MenuItem) getChild(groupPosition, childPosition);
            tempSlideMenuCenterHolder.icon.setImageResource(item.image);
            tempSlideMenuCenterHolder.nameView.setText(item.title);

            // The background is set in both branches because a recycled row may still carry an
            // earlier highlight.
            if (groupPosition == selectedGroup && childPosition == selectedChild)
            {
                tempSlideMenuCenterHolder.background.setBackgroundResource(R.color.reside_red);
            }
            else
            {
                tempSlideMenuCenterHolder.background.setBackgroundResource(R.color.transparent);
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            return children.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount()
        {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent)
        {
            View divideLine;
            // Group 0 gets an empty view, so it shows no header; any later group would show a
            // divider line.
            if (groupPosition == 0)
            {
                divideLine = new View(currentActivity);
            }
            else
            {

                divideLine = new View(currentActivity);
                divideLine.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                divideLine.setBackgroundResource(R.drawable.menu_body_divideline_n);
            }
            return divideLine;
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }

        class ViewHolder
        {
            View background;

            ImageView icon;

            TextView nameView;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus, the current fragment is marked as visible to the
        // user.
        if (hasFocus)
        {
            if (null != currentFragment)
            {
                currentFragment.setUserVisibleHint(true);
            }
        }
    }

    /**
     * Implemented by a fragment that wants Back first; returning false consumes Back without the
     * exit dialog.
     */
    public static interface KeyHandler
    {
        public boolean handleKey(int keyCode, KeyEvent event);
    }

    /**
     * Called on the current fragment once exit is confirmed, before exitApp runs.
     */
    public static interface ExitListener
    {
        public void onExit();
    }

    /**
     * Overlay view looked up from main_center_layout in onCreate; showPopWindow and hidePopWindow
     * do nothing when the layout lacks it.
     */
    private View popWindowBg;

    public void showPopWindow()
    {
        if (popWindowBg != null)
        {
            popWindowBg.setVisibility(View.VISIBLE);
        }
    }

    public void hidePopWindow()
    {
        if (popWindowBg != null && popWindowBg.getVisibility() == View.VISIBLE)
        {
            popWindowBg.setVisibility(View.GONE);
        }
    }
}
