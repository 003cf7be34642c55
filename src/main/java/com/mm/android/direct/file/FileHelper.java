package com.mm.android.direct.file;

import android.os.Environment;

import com.mm.android.direct.gdmssphone.BuildConfig;

import java.io.File;

/**
 * The app's folder on the external storage; AppDefine.FilePathDefine names its subfolders.
 */
public class FileHelper
{
    public static String getRootPath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + BuildConfig.APPLICATION_ID;
    }
}
