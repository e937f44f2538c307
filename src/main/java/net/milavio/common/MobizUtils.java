/*
 * Static helpers that count characters, format the current or offset date as strings, flatten
 * nested lists into delimited strings, and collect photo files from maps. The get*Params builders
 * share one layout: "●" follows every value, "◈" separates rows, and "◎" separates groups of rows.
 */
package net.milavio.common;

import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MobizUtils {
	
	/**
	 * Regex that matches the two-character sequence "||". Each bar is escaped because a bare "|"
	 * means alternation.
	 */
	public static final String REGEX_VALUE_DELIMIT = "\\|\\|";
	
	public static String COLOR_GRAY = "gray";
	public static String COLOR_RED = "red";
	public static String COLOR_GREEN = "green";

	/**
	 * Counts exact matches of one char. For example, ("a,b,c", ',') returns 2. A null strValue
	 * throws a NullPointerException.
	 */
	public static int getStringCount(String strValue, char strWord)
	{
		int nChar = 0;
		for (int i = 0; i < strValue.length(); i++) {
			if (strValue.charAt(i) == strWord) {
				nChar++;
			}
		}
		return nChar;
	}
	
	/**
	 * Returns MM/dd/yyyy in the default time zone, with month and day zero-padded to two digits:
	 * month 3 and day 5 give "03/05/" followed by the year.
	 */
	public static String getToday()
	{
		Calendar cal = Calendar.getInstance();

		String Day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH is zero-based, hence the +1.
		String Month = String.valueOf(cal.get(Calendar.MONTH) + 1);
		if(Month.length() == 1)
			Month = "0" + Month;
		if(Day.length() == 1)
			Day = "0" + Day;
		
		String Year = String.valueOf(cal.get(Calendar.YEAR));
		return Month + "/" + Day + "/" + Year;
	}
	
	/**
	 * Same fields in year-month-day order with no separators; month 3 and day 5 give the year
	 * followed by "0305".
	 */
	public static String getTodayYYYYMMDD()
	{
		Calendar cal = Calendar.getInstance();

		String Day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		String Month = String.valueOf(cal.get(Calendar.MONTH) + 1);
		if(Month.length() == 1)
			Month = "0" + Month;
		if(Day.length() == 1)
			Day = "0" + Day;
		
		String Year = String.valueOf(cal.get(Calendar.YEAR));
		return Year + Month + Day;
	}
	
	/**
	 * Defaults to an offset of two days before today.
	 */
	public static String getTodayYYYYMMDD2()
	{
		return getTodayYYYYMMDD2(-2);
	}
	
	/**
	 * The day offset may be negative or positive, and Calendar.add rolls over month and year
	 * boundaries. For example, -2 applied on the 1st lands on the second-to-last day of the
	 * previous month.
	 */
	public static String getTodayYYYYMMDD2(int day)
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, day);

		String Day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		String Month = String.valueOf(cal.get(Calendar.MONTH) + 1);
		if(Month.length() == 1)
			Month = "0" + Month;
		if(Day.length() == 1)
			Day = "0" + Day;
		
		String Year = String.valueOf(cal.get(Calendar.YEAR));
		return Year + Month + Day;
	}
	
	/**
	 * Every element is followed by "●", including the last one. ["A","B"] gives "A●B●", and an
	 * empty list gives "".
	 */
	public static String getMakeMasterParams(ArrayList<String> params)
	{
		String result = "";
		int iCount = params.size();
		for(int i = 0 ;i < iCount;i++)
		{
			result = result + params.get(i).toString() + "●";
		}
		
		return result;
	}
	
	/**
	 * Rows are joined with "◈" placed only between them. [["A","B"],["C"]] gives "A●B●◈C●".
	 */
	public static String getMakeMastersParams(ArrayList<ArrayList<String>> params)
	{
		String result = "";
		for(int i = 0 ;i < params.size();i++)
		{
			if(i > 0) result += "◈";
			ArrayList<String> master = params.get(i);
			for(int j = 0;j < master.size();j++)
			{
				result += master.get(j) + "●";
			}
		}
		
		return result;
	}
	
	/**
	 * Same layout for arrays, with the last row detected by index. [{"A"},{"B","C"}] gives
	 * "A●◈B●C●".
	 */
	public static String getMakeDetailParams(ArrayList<String[]> params)
	{
		String result = "";
		
		int iCount = params.size();
		for(int i = 0 ;i < iCount;i++)
		{
			int subSize = params.get(i).length;
			for(int j=0;j < subSize;j++)
			{
				result += params.get(i)[j] + "●";
			}
			
			if(i != iCount-1) result +=  "◈";
		}
		
		return result;
	}
	
	/**
	 * Three levels: "◎" between groups, "◈" between rows within a group, and "●" after each value.
	 * [[["A"]],[["B"],["C"]]] gives "A●◎B●◈C●".
	 */
	public static String getMakeDetailsParams(ArrayList<ArrayList<ArrayList<String>>> params)
	{
		String result = "";
		
		int iCount = params.size();
		for(int k = 0; k < params.size();k++)
		{
			if(k > 0) result = result + "◎";
			ArrayList<ArrayList<String>> details = params.get(k);
			for(int i = 0 ;i < details.size();i++)
			{
				if(i > 0) result = result + "◈";
				ArrayList<String> detail = details.get(i);
				for(int j=0;j < detail.size();j++)
				{
					result += detail.get(j) + "●";
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Flattens the IMG_URI value of every map, in outer then inner order, into a File list. A map
	 * without IMG_URI passes null to the File constructor, which throws a NullPointerException.
	 */
	public static ArrayList<File> getMakePhotoParams(ArrayList<ArrayList<HashMap<String, String>>> params)
	{
		ArrayList<File> result = new ArrayList<File>();
		
		int iPhotoCount = params.size();
		Log.i("GSSHIN", "[iPhotoCount] : " + String.valueOf(iPhotoCount));
		for(int i = 0 ;i < iPhotoCount;i++)
		{
			int iDetailCount = params.get(i).size();
			
			for(int j=0;j < iDetailCount;j++)
			{
				Log.i("GSSHIN", "=================================");
				Log.i("GSSHIN", "[PHOTO FILES] : " + params.get(i).get(j).toString());
				result.add(new File(params.get(i).get(j).get("IMG_URI")));
				Log.i("GSSHIN", "=================================");
			}
		}
		
		
		
		return result;
	}
	
	/**
	 * Local-time timestamp to the second, such as "yyyyMMdd_HHmmss". Two calls within the same
	 * second return the same string.
	 */
	public static String getUniqueDateString()
	{
		SimpleDateFormat dtf_1 = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String downDate = dtf_1.format(new Date());	
		return downDate;
	}
	
	
}
