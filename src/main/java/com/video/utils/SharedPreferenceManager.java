/*
 * Persists the app's small data in the private SharedPreferences file "base64". Lists of download
 * statuses, download files, bookmarks and play histories are stored as one Gson JSON string per
 * index plus a count key; a single play history is stored as Base64 of Java serialization; flags
 * are stored as booleans or a string. Each save stages its changes on an editor and commits them;
 * each load reads the count and builds a new list. saveObject and getObject(Context, String)
 * instead keep a Base64-serialized List under "list" in a file the caller names.
 */
package com.video.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.video.model.BookMark;
import com.video.model.DownloadFile;
import com.video.model.PlayHistory;
import com.video.model.ThreadStaus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferenceManager {
    /**
     * Set once, by the first getInstance call; later calls with another Context do not replace it.
     */
    private Context context;
    private static SharedPreferenceManager instance;
    /**
     * Shared by getInstance and saveByObject; saveByObject replaces both streams on every call, so
     * a pair made by getInstance holds no stored object afterwards.
     */
    private static ByteArrayOutputStream baos;
    private static ObjectOutputStream oos;
    private static final String SAVETAG = "list";

    private SharedPreferenceManager(Context context) {
        this.context = context;
    }

    /**
     * Besides the singleton, this creates the static stream pair; saveByObject starts a new pair
     * for each object it stores.
     */
    public static SharedPreferenceManager getInstance(Context context) {
        // Lazy creation with no locking; the first Context passed wins.
        if (instance == null) {
            instance = new SharedPreferenceManager(context);
        }
        if (baos == null) {
            baos = new ByteArrayOutputStream();
        }
        if (oos == null) {
            try {
                // The ObjectOutputStream constructor writes a stream header into baos; if that
                // throws, oos stays null and the next getInstance call tries again.
                oos = new ObjectOutputStream(baos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Writes the object through a new stream pair and stores the Base64 of its bytes under
     * "playHistory", which getObject(Context) reads back.
     */
    public static void saveByObject(Context context, PlayHistory product) {
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            // If writeObject throws, the code after the catch still runs and stores whatever bytes
            // baos holds at that point.
            oos.writeObject(product);
        } catch (IOException e) {
            e.printStackTrace();
        }
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        String productBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("playHistory", productBase64);
        // commit() writes synchronously; its boolean result is dropped here.
        editor.commit();
    }


    public static PlayHistory getObject(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        // Default result: if reading fails for any of the caught reasons, this fresh PlayHistory
        // is returned instead of null.
        PlayHistory product = new PlayHistory();
        String productBase64 = mySharedPreferences.getString("playHistory", "");
        byte[] base64Bytes = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            // The cast assumes the stored bytes came from saveByObject.
            product = (PlayHistory) ois.readObject();
        } catch (StreamCorruptedException e1) {
            e1.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return product;
    }

    public static boolean saveDownloadStatus(Context context, List<ThreadStaus> mList) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        SharedPreferences.Editor mEdit1 = mySharedPreferences.edit();
        // Count from the previous save, so slots left over from a longer earlier list can be
        // reached.
        int size = mySharedPreferences.getInt("downstatus_size", 0);
        // The loop runs to the larger of the old and new counts; for example, old count 5 and new
        // list 3 visits indexes 0 to 4, rewrites 0 to 2 and only removes 3 and 4.
        if(size<=mList.size()){
            size=mList.size();
        }
        for (int i = 0; i < size; i++) {
            mEdit1.remove("downstatus_" + i);
            if (mList.size() > i) {
                Gson gson = new Gson();
                String str = gson.toJson(mList.get(i));
                mEdit1.putString("downstatus_" + i, str);
            }
        }
        // The count is always the new list's size, which is what loadDownloadStatus uses as its
        // bound.
        mEdit1.putInt("downstatus_size", mList.size());
        return mEdit1.commit();
    }

    public static List<ThreadStaus> loadDownloadStatus(Context context) {
        List<ThreadStaus> threadStaus = new ArrayList<>();
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        threadStaus.clear();
        int size = mySharedPreferences.getInt("downstatus_size", 0);
        // Reads indexes 0 to count minus 1, which saveDownloadStatus keeps in step with the
        // entries it writes.
        for (int i = 0; i < size; i++) {
            String str = mySharedPreferences.getString("downstatus_" + i, "");
            Type type = new TypeToken<ThreadStaus>() {
            }.getType();
            Gson gson = new Gson();
            // Missing or empty entries are skipped, so the result can be shorter than the stored
            // count.
            if (!str.equals("")) {
                ThreadStaus threadStaus1 = gson.fromJson(str, type);
                threadStaus.add(threadStaus1);

            }
        }
        return threadStaus;
    }

    public static boolean saveDownloadFiles(Context context, List<DownloadFile> mList) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        SharedPreferences.Editor mEdit1 = mySharedPreferences.edit();
        // Same scheme as saveDownloadStatus, with the "downloadFile_" keys; old count 2 and new
        // list 4 gives size 4, so all four entries are written.
        int size = mySharedPreferences.getInt("downloadFile_size", 0);
        if(size<=mList.size()){
            size=mList.size();
        }
        for (int i = 0; i < size; i++) {
            mEdit1.remove("downloadFile_" + i);
            if (mList.size() > i) {
                Gson gson = new Gson();
                String str = gson.toJson(mList.get(i));
                mEdit1.putString("downloadFile_" + i, str);
            }
        }
        // loadDownloadFiless uses this value as its loop bound.
        mEdit1.putInt("downloadFile_size", mList.size());
        return mEdit1.commit();
    }

    public static List<DownloadFile> loadDownloadFiless(Context context) {
        List<DownloadFile> downloadFiles = new ArrayList<>();
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        downloadFiles.clear();
        int size = mySharedPreferences.getInt("downloadFile_size", 0);
        // Stops at the stored count; entries at higher indexes are not read.
        for (int i = 0; i < size; i++) {
            String str = mySharedPreferences.getString("downloadFile_" + i, "");
            Type type = new TypeToken<DownloadFile>() {
            }.getType();
            Gson gson = new Gson();
            if (!str.equals("")) {
                DownloadFile downloadFile = gson.fromJson(str, type);
                downloadFiles.add(downloadFile);
            }
        }

        return downloadFiles;
    }

    public static boolean saveBookmarks(Context context, List<BookMark> mList) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        SharedPreferences.Editor mEdit1 = mySharedPreferences.edit();
        // The count key is "bookMarks_size" while entries use "bookMark_"; loadBookMarks reads the
        // same two names.
        int size = mySharedPreferences.getInt("bookMarks_size", 0);
        if(size<=mList.size()){
            size=mList.size();
        }
        for (int i = 0; i < size; i++) {
            mEdit1.remove("bookMark_" + i);
            if (mList.size() > i) {
                Gson gson = new Gson();
                String str = gson.toJson(mList.get(i));
                mEdit1.putString("bookMark_" + i, str);
            }
        }
        // Stores the new size, so a shorter list hides its trailing indexes from loadBookMarks.
        mEdit1.putInt("bookMarks_size", mList.size());
        return mEdit1.commit();
    }

    public static List<BookMark> loadBookMarks(Context context) {
        List<BookMark> bookMarks = new ArrayList<>();
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        bookMarks.clear();
        int size = mySharedPreferences.getInt("bookMarks_size", 0);
        for (int i = 0; i < size; i++) {
            String str = mySharedPreferences.getString("bookMark_" + i, "");
            Type type = new TypeToken<BookMark>() {
            }.getType();
            Gson gson = new Gson();
            // Empty strings are skipped rather than parsed.
            if (!str.equals("")) {
                BookMark bookMark = gson.fromJson(str, type);
                bookMarks.add(bookMark);
            }
        }
        return bookMarks;
    }

    public static boolean saveCurrentDownloadStatus(Context context, ThreadStaus mCurrentStaus) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        SharedPreferences.Editor mEdit1 = mySharedPreferences.edit();

        mEdit1.remove("current_downstatus");
        Gson gson = new Gson();
        // One JSON string holds the whole status, replacing any earlier value under the same key.
        String str = gson.toJson(mCurrentStaus);
        mEdit1.putString("current_downstatus", str);
        return mEdit1.commit();
    }

    public static ThreadStaus loadCurrentDownloadStatus(Context context) {
        // Returned unchanged when no status has been saved, so callers get an empty object, not
        // null.
        ThreadStaus threadStaus = new ThreadStaus();
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        String str = mySharedPreferences.getString("current_downstatus", "");
        Type type = new TypeToken<ThreadStaus>() {
        }.getType();
        Gson gson = new Gson();
        if (!str.equals("")) {
            threadStaus = gson.fromJson(str, type);

        }
        return threadStaus;
    }

    /**
     * Unlike the other list savers, this does not read the old count; it writes indexes 0 to size
     * minus 1 and sets "Status_size" to the new size.
     */
    public static boolean saveArray(Context context, List<PlayHistory> mList) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        SharedPreferences.Editor mEdit1 = mySharedPreferences.edit();
        // loadArray reads at most this many entries.
        mEdit1.putInt("Status_size", mList.size());

        for (int i = 0; i < mList.size(); i++) {
            mEdit1.remove("Status_" + i);
            Gson gson = new Gson();
            String str = gson.toJson(mList.get(i));
            mEdit1.putString("Status_" + i, str);
        }

        return mEdit1.commit();
    }

    public static List<PlayHistory> loadArray(Context context) {
        List<PlayHistory> playHistories = new ArrayList<>();
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        playHistories.clear();
        int size = mySharedPreferences.getInt("Status_size", 0);
        // Reads the "Status_" entries written by saveArray, up to "Status_size".
        for (int i = 0; i < size; i++) {
            String str = mySharedPreferences.getString("Status_" + i, "");
            Type type = new TypeToken<PlayHistory>() {
            }.getType();
            Gson gson = new Gson();
            if (!str.equals("")) {
                PlayHistory playHistory = gson.fromJson(str, type);
                playHistories.add(playHistory);
            }
        }

        return playHistories;
    }


    public static boolean removeArray(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        SharedPreferences.Editor mEdit1 = mySharedPreferences.edit();
        // Uses the stored count to find which indexed keys to remove before dropping the count
        // itself.
        int size = mySharedPreferences.getInt("Status_size", 0);
        for (int i = 0; i < size; i++) {
            mEdit1.remove("Status_" + i);
        }
        mEdit1.remove("Status_size");
        return mEdit1.commit();
    }

    public static boolean removeAll(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        SharedPreferences.Editor mEdit1 = mySharedPreferences.edit();
        // Clears only the play-history list and the four flag keys below; the download, bookmark
        // and current-status keys stay.
        int size = mySharedPreferences.getInt("Status_size", 0);
        for (int i = 0; i < size; i++) {
            mEdit1.remove("Status_" + i);
        }
        mEdit1.remove("Status_size");
        mEdit1.remove("historyState");
        mEdit1.remove("wifiListenerState");
        mEdit1.remove("is_rate");
        mEdit1.remove("always_choose");
        return mEdit1.commit();
    }

    /**
     * Stored as "historyState"; getPlayHistoryState reads it with a default of false.
     */
    public static boolean setPalyHistoryState(Context context, boolean isOpen) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        SharedPreferences.Editor mEdit1 = mySharedPreferences.edit();
        mEdit1.putBoolean("historyState", isOpen);
        return mEdit1.commit();
    }

    public static boolean getPlayHistoryState(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        boolean open = mySharedPreferences.getBoolean("historyState", false);
        return open;
    }

    /**
     * Stored as "wifiListenerState"; removeAll clears it.
     */
    public static boolean setWifiListenerState(Context context, boolean isOpen) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        SharedPreferences.Editor mEdit1 = mySharedPreferences.edit();
        mEdit1.putBoolean("wifiListenerState", isOpen);
        return mEdit1.commit();
    }

    public static boolean getWifiListenerState(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        boolean open = mySharedPreferences.getBoolean("wifiListenerState", false);
        return open;
    }

    /**
     * Stored as "is_rate"; getIsRate returns false until this is called.
     */
    public static boolean setIsRate(Context context, boolean isRate) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        SharedPreferences.Editor mEdit = mySharedPreferences.edit();
        mEdit.putBoolean("is_rate", isRate);
        return mEdit.commit();
    }

    public static boolean getIsRate(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        boolean rate = mySharedPreferences.getBoolean("is_rate", false);
        return rate;
    }

    /**
     * Stored as "always_choose"; getAlawysChoose returns "" when it is unset.
     */
    public static boolean setAlawysChoose(Context context, String url) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        SharedPreferences.Editor mEdit = mySharedPreferences.edit();
        mEdit.putString("always_choose", url);
        return mEdit.commit();
    }

    public static String getAlawysChoose(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("base64", context.MODE_PRIVATE);
        String urlString = mySharedPreferences.getString("always_choose", "");
        return urlString;
    }

    //保存我们的对象，基于Sharedpreferences
    public static void saveObject(Object object, Context context, String shaPreName) {
        // Uses the caller's file name, not "base64", so these lists are kept apart from the other
        // keys here.
        SharedPreferences sharedPreferences = context.getSharedPreferences(shaPreName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Loads the stored list first; the new object is appended and the whole list is written
        // again.
        List<Object> list = getObject(context, shaPreName);
        // getObject returns null when nothing can be read, which starts a new list.
        if (list == null) {
            list = new ArrayList<Object>();
        }
        list.add(object);
        //创建一个低级的对儿流，与文件流，网络流JAVAIO中流的分类
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // Every element must be Serializable for writeObject to succeed; on failure the catch
            // runs and the stored value is left as it was.
            oos.writeObject(list);
            String strList = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            editor.putString(SAVETAG, strList);
            editor.commit();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    //获取数据基于集合
    public static List<Object> getObject(Context context, String shaPreName) {
        // Reads from the file named by the caller, under the fixed key SAVETAG.
        SharedPreferences sharedPreferences = context.getSharedPreferences(shaPreName, Context.MODE_PRIVATE);
        String message = sharedPreferences.getString(SAVETAG, "");
        byte[] buffer = Base64.decode(message.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        try {
            //将转换好的进行读取出来，得到的是反序列集合
            ObjectInputStream ois = new ObjectInputStream(bais);
            // Unchecked cast; it assumes the value was written by saveObject.
            List<Object> list = (List<Object>) ois.readObject();
            ois.close();
            return list;
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                bais.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached after any caught exception, including when nothing has been saved yet.
        return null;
    }
}
