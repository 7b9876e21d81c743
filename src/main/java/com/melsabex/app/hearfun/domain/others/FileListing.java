/*
 * Lists a directory's entries into the public files vector and sorts them in place. The
 * constructor and loadDirectory both fill files from File.listFiles, skipping hidden entries
 * unless showHidden is set, and set readable to false when listFiles returns null. sort stores its
 * options in fields that the inner FileComparator reads on every comparison, so those options are
 * in place before Collections.sort runs.
 */
package com.melsabex.app.hearfun.domain.others;

import com.melsabex.app.hearfun.util.PinyinUtils;

import java.io.File;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Vector;

public class FileListing 
{
	public boolean exists = false;
	public File directory;
	public Vector<File> files;
	public boolean readable;
	private int sortType;
	private int folderOrder;
	/**
	 * Stored only when the constructor's path exists. Otherwise it stays false, and later
	 * loadDirectory calls then hide hidden entries.
	 */
	private boolean showHidden;
	private boolean ascending;
	public static Vector<File> sharedFiles = null;
	public static String sharedPath = null;
	
	public FileListing(String mPath, boolean showHidden) 
	{
		directory = new File(mPath);
	    files = new Vector<File>();
	    exists = directory.exists();
	    if(exists) 
	    {
	    	this.showHidden = showHidden;
	    	readable = true;
	    	File[] listed = directory.listFiles();
	    	// listFiles returns null when the path is not a directory or cannot be read; files
	    	// then stays empty.
	    	if (null == listed)
	    	{
	    		readable = false;
	    	}
	    	else
	    	{
	    		for(File file : listed) {
	    			if (this.showHidden || !file.isHidden())
	    			{
	    				files.add(file);
	    			}
	    		}
	    		sortType = 0;
	    		folderOrder = 0;
	    		ascending = true;
	    	}
        }
    }
	
	public void loadDirectory(String mPath)
	{
		directory = new File(mPath);
        exists = directory.exists();
        if(exists)
        {
            readable = true;
            File[] listed = directory.listFiles();
            // When the new path is missing or unreadable, files keeps the previous entries even
            // though directory already names the new path.
            if(listed == null) 
            {
                readable = false;
            }
            else
            {
            	files.clear();
            	for(File file : listed) 
                {
            		if (showHidden || !file.isHidden())
            		{
            			files.add(file);
            		}
                }
            }
        }
	}
	
	/**
	 * sortType: 0 name, 1 pinyin, 2 size, 3 date; any other value compares all entries as equal.
	 * folderOrder: 0 folders first, 1 folders last. Returns false if sorting throws.
	 */
	public boolean sort(int sortType, int folderOrder, boolean ascending) 
    {
		boolean ret = true;
        // Stored before sorting because FileComparator reads these outer fields on each call.
        this.ascending = ascending;
        this.sortType = sortType;
        this.folderOrder = folderOrder;
        try {
        	Collections.sort(files,  new FileComparator());
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	ret = false;
        }
        return ret;
    }
	
	//compare file class
	class FileComparator implements Comparator {
		/**
		 * Created once per comparator, which is once per sort call.
		 */
		private Collator collator = Collator.getInstance(java.util.Locale.CHINA);

		/**
		 * Each sort type first groups folders, then compares entries within a group. The grouping
		 * ignores ascending, so folders stay on the same side when the direction flips. Entries
		 * for which neither isDirectory nor isFile holds fall through to the key comparison.
		 */
		public int compareFiles(File f1, File f2) {
			if (sortType == 0) {
				if (folderOrder == 0) {
					if (f1.isDirectory() && !f2.isDirectory()) {
						return -1;
					}
					else if (f1.isFile() && f2.isDirectory()) {
						return 1;
					}
				}
				else if (folderOrder == 1) {
					if (f1.isDirectory() && !f2.isDirectory()) {
						return 1;
					}
					else if (f1.isFile() && f2.isDirectory()) {
						return -1;
					}
				}
				if(ascending) {
					return collator.compare(f1.getName(),f2.getName());
				} else {
					return collator.compare(f2.getName(), f1.getName());
				}
			} else if (sortType == 1) {
				if (folderOrder == 0) {
					if (f1.isDirectory() && !f2.isDirectory()) {
						return -1;
					}
					else if (f1.isFile() && f2.isDirectory()) {
						return 1;
					}
				}
				else if (folderOrder == 1) {
					if (f1.isDirectory() && !f2.isDirectory()) {
						return 1;
					}
					else if (f1.isFile() && f2.isDirectory()) {
						return -1;
					}
				}
				String str1 = null;
				String str2 = null;
				// Names are compared by their PinyinUtils.toPinyin form, ignoring case.
				str1 = PinyinUtils.toPinyin(f1.getName());
				str2 = PinyinUtils.toPinyin(f2.getName());
				if (ascending) {
					return str1.compareToIgnoreCase(str2);
				}
				else
				{
					return str2.compareToIgnoreCase(str1);
				}
			}
			else if (sortType == 2) {
				if (folderOrder == 0) {
					if (f1.isDirectory() && !f2.isDirectory()) {
						return -1;
					}
					else if (f1.isFile() && f2.isDirectory()) {
						return 1;
					}
				}
				else if (folderOrder == 1) {
					if (f1.isDirectory() && !f2.isDirectory()) {
						return 1;
					}
					else if (f1.isFile() && f2.isDirectory()) {
						return -1;
					}
				}
				// Uses the sign of the long difference instead of casting it to int. A cast could
				// flip the sign: lengths of 3 GB and 0 differ by about 3.2e9, which overflows int.
				long res = f1.length() - f2.length();
				if (ascending) {
					if (res > 0) {
						return 1;
					}
					else if (res == 0){
						return 0;
					}
					else
					{
						return -1;
					}
				}
				else
				{
					if (res > 0) {
						return -1;
					}
					else if (res == 0){
						return 0;
					}
					else
					{
						return 1;
					}
				}
			} else if (sortType == 3) {
				if (folderOrder == 0) {
					if (f1.isDirectory() && !f2.isDirectory()) {
						return -1;
					}
					else if (f1.isFile() && f2.isDirectory()) {
						return 1;
					}
				}
				else if (folderOrder == 1) {
					if (f1.isDirectory() && !f2.isDirectory()) {
						return -1;
					}
					else if (f1.isFile() && f2.isDirectory()) {
						return 1;
					}
				}
				// The same sign test on lastModified milliseconds, whose differences easily exceed
				// the int range.
				long result = f1.lastModified() - f2.lastModified();
				if (ascending) {
					if (result > 0) {
						return 1;
					}
					else if (result == 0)
					{
						return 0;
					}
					else
					{
						return -1;
					}
				}
				else
				{
					if (result > 0) {
						return -1;
					}
					else if (result == 0)
					{
						return 0;
					}
					else
					{
						return 1;
					}
				}
			}
			else
			{
				// Unknown types compare as equal. Collections.sort is stable, so the listing order
				// is then kept.
				return 0;
			}
		}

		/**
		 * Raw Comparator: an element that is not a File fails the cast with ClassCastException,
		 * which sort catches.
		 */
		public int compare(Object obj1, Object obj2) {
			File f1 = (File) obj1;
			File f2 = (File) obj2;
			return compareFiles(f1, f2);
		}
	}
}
