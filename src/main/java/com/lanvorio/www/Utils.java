/*
 * Helpers used across the app: a short label for time elapsed since a timestamp, device checks
 * based on build values and a system property, and a reader that returns an asset file as one
 * string. All methods are static and keep no state.
 */
package com.lanvorio.www;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Utils {
	private static final String TAG = Utils.class.getSimpleName();

	/**
	 * Takes milliseconds since the epoch and labels the whole units elapsed with one letter; days
	 * are used below 99 days, weeks below 52 weeks, and a year counts as 52 weeks. E.g. 90000 s
	 * gives 1d, and 200 days gives 28w.
	 */
	public static String calcTimeSince(long timestamp)  {
		
		long secSince = (System.currentTimeMillis() - timestamp) / 1000;
		String timesince;
		if (secSince < 60) //seconds
			timesince = secSince + "s";
		else if (secSince < (60 * 60) ) //minutes
			timesince = (secSince / 60) + "m";
		else if (secSince < (60 * 60 * 24)) //hours
			timesince = (secSince / 3600) + "h";
		else if (secSince < (60 * 60 * 24 * 99)) //days
			timesince = (secSince / (3600 * 24)) + "d";
		else if (secSince < (60 * 60 * 24 * 7 * 52)) // weeks
			timesince = (secSince / (3600 * 24 * 7)) + "w";
		else //years
			timesince = (secSince / (3600 * 24 * 7 * 52)) + "y";
		if (LevelUp.DEBUG) Log.v(TAG, "[calctime] " + timesince);
		return timesince;
	}

   /**
    * True only when Build.MANUFACTURER equals Amazon exactly.
    */
   public static boolean isAmazonKindle()  {
      String manu = android.os.Build.MANUFACTURER;
      String retval = "";
         if (manu.equals("Amazon"))  {
            retval = "Amazon Kindle Fire";
         }
      
      if (retval != "")  return true;
      else  return false;
   }
   
   /**
    * True only when the os.name system property equals qnx.
    */
   public static boolean isBlackBerry()  {
       if (System.getProperty("os.name").equals("qnx")) {
         return true;
       }
       return false;
    }
   
   /**
    * Needs both the manufacturer BarnesAndNoble and the product NOOK, and logs both values
    * whatever the result.
    */
   public static boolean isNook()  {
      String nook = "Nook Color Android 4.0.4 ICS";
      String manu = android.os.Build.MANUFACTURER;
      Log.d(TAG, "UTIL: Manu: " + manu);
      String prod = android.os.Build.PRODUCT;
      Log.d(TAG, "UTIL: PRODUCT " + prod);
      
      String retval = "";  //not a NOOK
      
      if (manu.equals("BarnesAndNoble"))  {
         if (prod.equals("NOOK"))  {
            retval = nook;
         }
      }
            
      if (retval.length() > 0 )  {
         return true;
      } else  {
         return false;
      }
   }
   
   /**
    * Reads the asset line by line and joins the lines with no separator, so two lines a and b come
    * back as ab; any exception is swallowed and whatever was read so far is returned, which may be
    * an empty string.
    */
   public static String ReadFile(String filename, Context context)  {
      StringBuilder buf = new StringBuilder();
   
      InputStream is = null;
      InputStreamReader inputreader = null;
      BufferedReader bufferedreader = null;
   
         try
         {
            is =
            context.getResources().getAssets().open(filename
            , AssetManager.ACCESS_BUFFER);
            inputreader = new InputStreamReader(is);
            bufferedreader = new BufferedReader(inputreader);
            String line;
            while ((line = bufferedreader.readLine()) != null ) 
               buf.append(line);
         } 
         catch (Exception e)
         {
            e.getMessage();
         }
         finally 
         {
               try
               {
                  if (inputreader != null) inputreader.close();
                  if (is != null) is.close();
                  if (bufferedreader != null) bufferedreader.close();
               }
               catch (Exception e2)
               {
                  e2.getMessage();
               }
         }
         return buf.toString();
   }

}
