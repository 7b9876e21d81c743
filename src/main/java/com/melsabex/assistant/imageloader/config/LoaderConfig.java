/*
 * Holds static loader settings: an image cache path under external storage, fixed when the class
 * loads; the URL scheme prefixes that AbstractImageLoader copies into its own fields; and a
 * process-wide token that callers store with setToken and read with getToken.
 */
package com.melsabex.assistant.imageloader.config;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import org.ixrotor.util.LogUtils;

public class LoaderConfig {
    /**
     * Evaluated once, when the class is first used, and ends with a separator so that a file name
     * can be appended directly.
     */
    public static String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + ".ImageLoader" + File.separator;

    public static class UrlSchemes {         
        public static String videoScheme = "video://";
        public static String pcsScheme = "pcs://";
        public static String assetsScheme = "assets://";
        public static String fileScheme = "file://";
        public static String httpsScheme = "https://";
        public static String httpScheme = "http://";
    }
    
    public static class PcsToken {
        static String token = "";
        public static String getToken() {
            // An empty or null token is only logged, then returned as it is, so callers must
            // handle an empty or null result themselves.
            if(TextUtils.isEmpty(token)) {
                LogUtils.error("ImageLoader_disco", "Baidu PCS Token not set");
            }
            
            return token;
        }
        
        
        public static void setToken(String token) {
            PcsToken.token = token;
        }                
    }
}
