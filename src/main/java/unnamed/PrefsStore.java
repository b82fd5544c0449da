/*
 * A thin wrapper over one private SharedPreferences file, obtained through PrefsStoreFactory
 * because the constructor is private. Each put opens its own editor and commits synchronously on
 * the calling thread, ignoring commit's result. Reads return null or false for a missing key.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private SharedPreferences sp;

    private PrefsStore(Context context, String fileName){
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value){
        sp.edit().putString(key,value).commit();
    }

    public void putInt(String key,int value){
        sp.edit().putInt(key,value).commit();
    }

    public void putBoolean(String key,boolean value){
        sp.edit().putBoolean(key,value).commit();
    }

    public String getString(String key){
        return sp.getString(key,null);
    }

    public boolean getBoolean(String key){
        return sp.getBoolean(key,false);
    }

    public static class PrefsStoreFactory {

        public static PrefsStore create(Context context, String fileName) {
            return new PrefsStore(context, fileName);
        }

    }

    interface Marker{

    }

    public interface NoticeKeys {

        public static final String SYS_NOTICE = "sys_notice";

    }

}
