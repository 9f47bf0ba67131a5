/*
 * Loads config.properties from the app's assets into a new HashMap of property name to String
 * value. A failed open is printed and returns null, and a failed read is logged through LogUtils
 * and also returns null, so callers must handle a null map.
 */
package com.nortevex.android.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PropertiesUtil {
    
    /**
     * Reads config.properties from the assets; null if it can't be opened or read.
     */
    public static  Map<String, Object> getProperties(Context act){
        Properties prop = new Properties();
        InputStream is = null;
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            is = act.getAssets().open(ConfigUtils.PROPERTIES);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (is == null) {
            return null;
        }
        try {
            prop.load(is);
            Set<Object> keys = prop.keySet();
            Iterator<Object> iterator = keys.iterator();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                // getProperty returns the loaded String, so every value ends up a String; an asset
                // with no keys gives an empty map.
                map.put(key.toString(), prop.getProperty(key.toString()).toString());
            }
        }  catch (IOException e) {
            LogUtils.e(e.getMessage(), e, true);
            return null;
        }finally{
            try {
                is.close();
            } catch (IOException e) {
                LogUtils.e(e.getMessage(), e, true);
            }
        }
        return map;
        
    }
    
}
