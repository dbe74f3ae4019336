package com.torverel.installer.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Files on the external storage ("SD", paths relative to its root) and in the app's private
 * data directory ("Data", paths relative to getFilesDir()).
 */
public class FileHelper {
    private String SDPATH;
    private String DATAPATH;

    public FileHelper(Context context) {
        SDPATH = Environment.getExternalStorageDirectory().getPath() + "/";
        DATAPATH = context.getFilesDir().getPath() + "/";
    }

    /** External storage root, ending with '/'. */
    public String getSDPATH() {
        return SDPATH;
    }

    public boolean SDCardState() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public boolean isFileExist(String fileName) {
        return new File(SDPATH + fileName).exists();
    }

    public boolean createSDDir(String dirName) {
        return new File(SDPATH + dirName).mkdirs();
    }

    /** Names of the entries in an absolute directory path; null if it is not a readable directory. */
    public ArrayList<String> getFilesNameFromDirectory(String dirPath) {
        String[] names = new File(dirPath).list();
        if (names == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<String>();
        for (String name : names) {
            list.add(name);
        }
        return list;
    }

    public boolean isDataFileExist(String fileName) {
        return new File(DATAPATH + fileName).exists();
    }

    public boolean creatDataDir(String dirName) {
        return new File(DATAPATH + dirName).mkdirs();
    }

    public File creatDataFile(String fileName) throws IOException {
        File file = new File(DATAPATH + fileName);
        file.createNewFile();
        return file;
    }

    /** Writer (UTF-8) that replaces the content of a private data file. */
    public OutputStreamWriter wirteDataDirFile(String fileName) throws IOException {
        return new OutputStreamWriter(new FileOutputStream(DATAPATH + fileName), "UTF-8");
    }
}
