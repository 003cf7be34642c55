package com.mm.android.direct.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.AppDefine;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.utils.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The push page of the side menu: the stored push messages (event; device, time), newest first.
 * Opened for a push ("isPushEvent") it shows the one in "msg" on top. A push that comes while the
 * page exists is put on top too.
 * Message text: fields joined by "::": 0 device id, 1 device type, 2 channel, 3 event, 4 time,
 * 5 device name, 6 channel name, 7 message id, 8 read flag.
 */
public class PushFragment extends BaseFragment
{
    /** The push page that exists, or null. */
    public static PushFragment instance;

    private final ArrayList<String> messages = new ArrayList<String>();

    private ArrayAdapter<String> adapter;

    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        messages.addAll(loadMessages(getActivity()));
        Bundle args = getArguments();
        if (args != null && args.getBoolean(AppDefine.IntentKey.PUSH_IS_PUSH_EVENT))
        {
            String msg = args.getString(AppDefine.IntentKey.PUSH_PUSH_MSG);
            if (msg != null)
            {
                putOnTop(msg);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.push_message_list, container, false);
        UIHelper.setupMenuTitle(this, view, R.string.fun_push);
        emptyView = view.findViewById(R.id.push_message_empty);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, messages)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View row = super.getView(position, convertView, parent);
                String[] fields = getItem(position).split("::");
                ((TextView) row.findViewById(android.R.id.text1)).setText(field(fields, 3));
                ((TextView) row.findViewById(android.R.id.text2)).setText((deviceText(fields) + "  " + field(fields, 4)).trim());
                return row;
            }
        };
        ((ListView) view.findViewById(R.id.push_message_list)).setAdapter(adapter);
        refreshList();
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (instance == this)
        {
            instance = null;
        }
    }

    /**
     * A push that came while the page exists (main thread).
     */
    public void addPushMessage(String msg)
    {
        putOnTop(msg);
        refreshList();
    }

    /**
     * The message goes first; an older row with the same message id goes away.
     */
    private void putOnTop(String msg)
    {
        String id = field(msg.split("::"), 7);
        for (int i = messages.size() - 1; i >= 0 && id.length() > 0; i--)
        {
            if (id.equals(field(messages.get(i).split("::"), 7)))
            {
                messages.remove(i);
            }
        }
        messages.add(0, msg);
    }

    private void refreshList()
    {
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The stored messages, newest (by time, field 4) first. The very first message is stored under
     * key "0"; once it is also stored under its own id, that copy is the one listed.
     */
    static List<String> loadMessages(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(AppDefine.SharedDefine.SHSRED_PUSH_MESSAGE, Context.MODE_PRIVATE);
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet())
        {
            if (!(entry.getValue() instanceof String))
            {
                continue;
            }
            String message = (String) entry.getValue();
            String id = field(message.split("::"), 7);
            if (entry.getKey().equals("0") && !id.equals("0") && sp.contains(id))
            {
                continue;
            }
            list.add(message);
        }
        Collections.sort(list, new Comparator<String>()
        {
            @Override
            public int compare(String a, String b)
            {
                return field(b.split("::"), 4).compareTo(field(a.split("::"), 4));
            }
        });
        return list;
    }

    /**
     * Field index of a message, or "" when the message is shorter.
     */
    public static String field(String[] fields, int index)
    {
        return index < fields.length ? fields[index] : "";
    }

    /**
     * "device - channel", or just the device name when there is no channel name.
     */
    public static String deviceText(String[] fields)
    {
        String device = field(fields, 5);
        String channel = field(fields, 6);
        return channel.length() > 0 ? device + " - " + channel : device;
    }
}
