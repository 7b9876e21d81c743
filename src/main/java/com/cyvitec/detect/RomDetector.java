/*
 * Reads the system build.prop once and reports whether it marks the device as MIUI below version
 * 8, caching the answer in the static fields for all later calls.
 */
package com.cyvitec.detect;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class RomDetector {
	
	public static boolean loaded = false, MIUI = false;
	
	public static boolean isMiui() {
		if (!loaded) {
			// Set before reading, so a failed read leaves MIUI false and is never retried.
			loaded = true;
			
			InputStream file = null;
			
			try {
				Properties props = new Properties();
				file = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
				props.load(file);
				
				String miui_ui_code = props.getProperty("ro.miui.ui.version.code", null);
				String miui_ui_name = props.getProperty("ro.miui.ui.version.name", null);
				String miui_ui_strg = props.getProperty("ro.miui.internal.storage", null);
				
				MIUI = miui_ui_code != null || miui_ui_name != null || miui_ui_strg != null;
				
				if (MIUI) {
					int miui_code_ver = 0;
					
					try {
						// Drops the first character of the version name, so "V7" parses to 7 and
						// stays true while "V10" gives 10 and turns false; an absent or
						// unparseable name leaves 0, which passes.
						miui_code_ver = Integer.parseInt(miui_ui_name.substring(1));
					} catch(Exception e) {
						
					}
					
					// Only MIUI versions below 8 count
					MIUI &= miui_code_ver < 8;
				}
			} catch (Exception e) {
				
			} finally {
				if (file != null) {
					try {
						file.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return MIUI;
	}
	
	
}
