/*
 * Wraps one private SharedPreferences file, named by PREFS_NAME, behind a lazily created single
 * instance. Each setter writes one typed value and commits it at once. Each getter returns the
 * stored value or the caller's default. The Context passed to the first getInstance call fixes the
 * preferences, and the editor is created on the first write and then shared by every setter.
 */
package com.talleno.shop.merchant.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    public static final String PREFS_NAME = "MyPrefsFile";
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Created by the first getInstance call; later calls return it whatever context they pass.
     */
    private static SPUtil instance = null;
    private SPUtil(Context context){

        sp = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    public static SPUtil getInstance(Context context){
        if(instance == null){
            instance = new SPUtil(context);
        }
        return instance;
    }

    public void setSettingParam(String name,boolean param){
        // The editor is created once and kept, so all setters write through the same object;
        // commit writes synchronously before the method returns.
        if(editor == null){
            editor = sp.edit();
        }
        editor.putBoolean(name, param);
        editor.commit();
    }
    public void setSettingParam(String name,String param){
        if(editor == null){
            editor = sp.edit();
        }
        editor.putString(name, param);
        editor.commit();
    }

    /**
     * Paired with the one-argument getSettingParam(String), which has no default and reads missing
     * longs as -1.
     */
    public void setLongParam(String name,long param){
        if(editor == null){
            editor = sp.edit();
        }
        editor.putLong(name, param);
        editor.commit();
    }

    public void setSettingParam(String name,int param){
        if(editor == null){
            editor = sp.edit();
        }
        editor.putInt(name, param);
        editor.commit();
    }

    public void setSettingParam(String name,float param){
        if(editor == null){
            editor = sp.edit();
        }
        editor.putFloat(name, param);
        editor.commit();
    }
    public boolean getSettingParam(String name,boolean defParam){
        boolean param = defParam;
        try {
            // If the key holds another type, SharedPreferences throws ClassCastException; the
            // catch keeps defParam. For example, a key saved by setSettingParam(name, "x") and
            // read here yields defParam.
            param = sp.getBoolean(name, defParam);
        } catch (Exception e) {

        }
        return param;
    }
    public String getSettingParam(String name,String defParam){
        String param = defParam;
        try {
            param = sp.getString(name, defParam);
        } catch (Exception e) {

        }
        return param;
    }
    public float getSettingParam(String name,float defParam){
        float param = defParam;
        try {
            param = sp.getFloat(name, defParam);
        } catch (Exception e) {

        }
        return param;
    }
    public int getSettingParam(String name,int defParam){
        int param = defParam;
        try {
            param = sp.getInt(name, defParam);
        } catch (Exception e) {

        }
        return param;
    }
    /**
     * Returns -1 both for a missing key and for a key of another type, so a stored -1 cannot be
     * told apart from either.
     */
    public long getSettingParam(String name){
        long param = -1;
        try {
            param = sp.getLong(name, -1);
        } catch (Exception e) {

        }
        return param;
    }
}
