/*
 * Filters file listings by a mode chosen at construction: visible directories, names ending in a
 * suffix, or regular files.
 */
package com.pelnovik.bkzs;

import java.io.File;
import java.io.FileFilter;

class FileTypeFilter implements FileFilter{
	private String	mStrFilter;
	private int		mIntType;
	private final int	M_TYPE_DIR		= 0;
	private final int	M_TYPE_FILE		= 1;
	private final int	M_TYPE_ALLFILE	= 2;
	
	public FileTypeFilter(String sFilter, int iType){
		mStrFilter	= sFilter;
		mIntType	= iType;
	}
	
	@Override
	public boolean accept(File file) {
		boolean blnReturn	= false;
		String strFilename	= file.getName();
		// Type 1 matches the suffix case-insensitively and does not exclude directories. Any type
		// other than 0, 1 or 2 rejects every file.
		switch (mIntType){
			case M_TYPE_DIR:
				if (file.isDirectory() && !file.isHidden())
					blnReturn	= true;
				else
					blnReturn	= false;
				break;
			case M_TYPE_FILE:
				blnReturn	= strFilename.toLowerCase().endsWith(mStrFilter.toLowerCase());
				break;
			case M_TYPE_ALLFILE:
				blnReturn	= file.isFile();
				break;
		}
		return blnReturn;
	}
}
