/*
 * Static helpers and shared state for contact backup: the user and password held for the process,
 * number formatting, newline normalization, and file helpers that locate or probe the vCard and
 * temporary files on external storage or in app storage, rename files and delete them. The login,
 * register and password result handlers write currentUser and currentPassword after a successful
 * server reply.
 */
package com.jallaren.antivirus.contact;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.jallaren.antivirus.log.EventLogger;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class ContactUtils
{
	/**
	 * Empty until a login or registration succeeds; shared across the process and not persisted by
	 * this class.
	 */
	public static String currentUser = "";

	public static String currentPassword = "";

	/**
	 * Always two decimals: 3.14159f gives "3.14" and 2f gives "2.00"; the decimal separator
	 * follows the default locale.
	 */
	public static String formatTwoDecimals(float originValue)
	{
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		return decimalFormat.format(originValue);
	}

	/**
	 * Returns the canonical path of the fixed vCard file only when it exists and is readable;
	 * otherwise, or if canonicalization fails, returns "".
	 */
	public static String getSdcardContactPath(Context c)
	{
		String contactPath = "";
		File contactFile = new File("/sdcard/jallaren_contact.vcf");

		if (contactFile.exists() && contactFile.canRead())
		{
			try
			{
				contactPath = contactFile.getCanonicalPath();
			} catch (IOException e)
			{
				e.printStackTrace();
				Log.d("avshield", "getSDCardFilePath:" + e.getMessage());
			}
		}

		return contactPath;
	}

	public static String renameWithoutExtension(Context context, String filePath)
	{
		String ret = null;
	
		// Drops the last four characters, sized for an extension like ".tmp": "/sdcard/a.vcf.tmp"
		// becomes "/sdcard/a.vcf"; a path shorter than four characters throws.
		String newName = filePath.substring(0, filePath.length() - 4);
		File sourceFile = new File(filePath);
		File targetFile = new File(newName);

		if (sourceFile.exists())
		{
			// An existing target is deleted first so the rename can take its place; the new path
			// is returned only when the rename succeeds, otherwise null.
			if (targetFile.exists())
			{
				targetFile.delete();
			}
			boolean succeed = false;
			try
			{
				succeed = sourceFile.renameTo(targetFile);
			} catch (SecurityException e)
			{
				e.printStackTrace();
			}
		
			if (succeed)
			{
				ret = newName;
			}
		}

		return ret;
	}

	public static void writeLog(int eventCode, String message)
	{
		EventLogger log = new EventLogger();

		log.setMessage(message);
		log.write(eventCode, "");
		log.save();
	}

	public static void deleteFile(String filePath)
	{
		File file = new File(filePath);
		if (file.exists() && file.isFile())
		{
			file.delete();
		}
	}

	public static boolean canResolveIntent(Intent intent, PackageManager pm)
	{
		return intent != null && pm != null && intent.resolveActivity(pm) != null;
	}

	public static String getSdcardTempPath(Context context)
	{
		File tempFile = null;
		String tempPath = null;
		File storageDir = new File("/sdcard");
		boolean canWrite = false;
	
		// Writability is probed by creating and deleting the temp file; the result is null when
		// /sdcard is missing, not writable or the probe fails, "" when canonicalization fails, and
		// the canonical path otherwise.
		if (storageDir.exists() && storageDir.isDirectory() && storageDir.canWrite())
		{
			tempFile = new File("/sdcard/jallaren_contact.vcf.tmp");
			if (tempFile.exists())
			{
				tempFile.delete();
			}
			try
			{
				tempFile.createNewFile();
				tempFile.delete();
				canWrite = true;	
			} catch (IOException e1)
			{
			}
			
			if (!canWrite)
			{
				tempFile = null;
			}
		}	

		if (tempFile != null)
		{
			try
			{
				tempPath = tempFile.getCanonicalPath();
			} catch (IOException e)
			{
				tempPath = "";
				e.printStackTrace();
			}
		}

		return tempPath;
	}

	public static String normalizeNewlines(String strIn)
	{
		if (TextUtils.isEmpty(strIn))
		{
			return "";
		}

		StringBuilder str = new StringBuilder();

		int len = strIn.length();

		for (int i = 0; i < len; i++)
		{
			char ch = strIn.charAt(i);
			
		
			// "\r\n" and a lone "\r" both become "\n": "a\r\nb\rc" gives "a\nb\nc".
			if (ch == '\r')
			{
				
				if (i + 1 < len &&strIn.charAt(i + 1) == '\n')
				{
					i++;
				}
			
				str.append("\n");
			} 
			else
			{
				str.append(ch);
			}
		}
		return str.toString();
	}

	public static String getNetworkUpTempPath(Context context)
	{
		File tempFile = null;
		String tempPath = null;

		// Same probe as getSdcardTempPath, but in the app's private files directory; null means
		// the probe failed.
		tempFile = context.getFileStreamPath("jallaren_network_up.vcf");
		if(tempFile.exists())
		{
			tempFile.delete();
		}
		
		boolean canWrite = false;
		try
		{
			tempFile.createNewFile();
			tempFile.delete();
			canWrite = true;
		} catch (IOException e)
		{}
		
		
		if (!canWrite)
		{
			tempFile = null;
		}
	
		if (tempFile != null)
		{
			try
			{
				tempPath = tempFile.getCanonicalPath();
			} catch (IOException e)
			{
				tempPath = "";
				e.printStackTrace();
			}
		}

		return tempPath;
	}
	
	public static boolean dirty = false;
	
	public static String cachedPath = "";
}
