/*
 * Builds a plain text list of the regular files in the snapshot folder, then in the video folder,
 * under FileHelper's root path. Each folder is sorted separately. The empty-state view is shown
 * when no file is found. Only names are listed; the files are not read.
 */
package com.mm.android.direct.localfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mm.android.direct.file.FileHelper;
import com.mm.android.direct.gdmssphone.AppDefine;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.pmobplus.R;
import com.mm.android.direct.utils.UIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The local files screen of the side menu: the snapshots and recordings saved on the phone.
 */
public class LocalFileFragment extends BaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.base_local_file, container, false);
        UIHelper.setupMenuTitle(this, view, R.string.fun_local_file);
        List<String> files = listFiles();
        ListView listView = (ListView) view.findViewById(R.id.local_file_list);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, files));
        // Visibility is decided once, when the view is created.
        view.findViewById(R.id.local_file_empty).setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * The file names in the snapshot folder, then those in the video folder, each sorted by name.
     */
    static List<String> listFiles()
    {
        List<String> names = new ArrayList<String>();
        // The separator is added here, so the folder constants are appended without one.
        String root = FileHelper.getRootPath() + File.separator;
        for (String folder : new String[] { AppDefine.FilePathDefine.SNAPSHOT, AppDefine.FilePathDefine.VIDEO })
        {
            // listFiles returns null when the folder is missing or cannot be read, and that folder
            // is then skipped.
            File[] files = new File(root + folder).listFiles();
            if (files == null)
            {
                continue;
            }
            List<String> folderNames = new ArrayList<String>();
            for (File file : files)
            {
                // Subfolders are left out; only regular files are listed.
                if (file.isFile())
                {
                    folderNames.add(file.getName());
                }
            }
            String[] sorted = folderNames.toArray(new String[0]);
            // Natural String order is case-sensitive, so "B.jpg" sorts before "a.jpg".
            Arrays.sort(sorted);
            // Sorting is per folder, so a snapshot named "z.jpg" still comes before a video named
            // "a.mp4".
            names.addAll(Arrays.asList(sorted));
        }
        return names;
    }
}
