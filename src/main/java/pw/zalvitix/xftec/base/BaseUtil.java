/*
 * Static helpers that turn raw string values into display text and back. They cover millisecond
 * timestamps, numbers with fixed decimals, percentages and distances, query-string parameters,
 * image URLs and calendar quarters. Parse failures mostly fall back to a zero-like result instead
 * of failing. The two time methods share one date format, so their text forms match.
 */
package pw.zalvitix.xftec.base;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.bean.MediaInfo;

public class BaseUtil {
	
	/**
	 * Shared by getTimeStr and getTimeLong, so text produced by one parses back in the other to
	 * the minute.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	
	public static String getTimeStr(String lon) {
		if(TextUtils.isEmpty(lon)){
			return ""; 
		}
		
		// Any fractional part is dropped before parsing, e.g. "1500.0" becomes "1500".
		if(lon.contains(".")){
			lon = lon.substring(0, lon.indexOf("."));
		}
		
		long time = Long.parseLong(lon);
		
		String result = "";
		// Zero or negative times give an empty string.
		if(time > 0){
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			
			result = sdf.format(calendar.getTime());
		}
		
		return result;
	}
	
	public static Long getTimeLong(String str){
		// Empty input or text that does not parse gives 0.
		Long result = 0L;
		if(!TextUtils.isEmpty(str)){
			Date date;
			try {
				date = sdf.parse(str);
				result = date.getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static int stringToInt(String value){
		int result = 0;
		if(!TextUtils.isEmpty(value)){
			// Truncates rather than rounds, e.g. "12.7" gives 12; anything unparseable gives 0.
			if(value.contains(".")){
				String[] split = value.split("\\.");
				try {
					result = Integer.parseInt(split[0]);
				} catch (Exception e) {}
			} else {
				try {
					result = Integer.parseInt(value);
				} catch (Exception e) {}
			}
		}
		return result;
	}
	
	public static String getShapeStr(String value){
		if(TextUtils.isEmpty(value)){
			return "";
		}
		
		if(value.contains(".")){
			value = value.substring(0, value.indexOf("."));
		}
		
		// "1" or "1.0" gives the first label; any other non-empty value, e.g. "2", gives the
		// second.
		if("1".equals(value)){
			return "支状(1.0)";
		}
		
		return "环状(1.5)";
	}
	
	public static String switchDistance(String value){
		if(TextUtils.isEmpty(value)){
			return "0.00";
		}
		
		double distance = Double.parseDouble(value);
		DecimalFormat df = new DecimalFormat("#0.00");
		// Input is in kilometres: "2.5" gives "2.50km", and values of 1 or less are shown in
		// metres, e.g. "0.3456" gives "345.60m" and "1" gives "1000.00m".
		if(distance > 1){
			return df.format(distance) + "km";
		}
		
		return df.format(distance * 1000) + "m";
	}
	
	public static String formatDouble(String value){
		if(TextUtils.isEmpty(value)){
			return "0.00";
		}
		
		double dis = 0;
		try{
			dis = Double.parseDouble(value);
		}catch(Exception e){
			e.printStackTrace();
		}
		DecimalFormat df = new DecimalFormat("#0.00");
		
		return df.format(dis);
	}
	
	public static String formatDoubleWithOnePoint(String value){
		if(TextUtils.isEmpty(value)){
			return "0.0";
		}
		
		double dis = 0;
		try{
			dis = Double.parseDouble(value);
		}catch(Exception e){
			e.printStackTrace();
		}
		DecimalFormat df = new DecimalFormat("#0.0");
		
		return df.format(dis);
	}
	
	public static String formatPercentDouble(String value){
		if(TextUtils.isEmpty(value)){
			return "0.00";
		}
		
		double dis = 0;
		try{
			dis = Double.parseDouble(value);
			// A fraction is shown as a percentage, e.g. "0.1234" gives "12.34%".
			dis = dis * 100;
		}catch(Exception e){
			e.printStackTrace();
		}
		DecimalFormat df = new DecimalFormat("#0.00");
		
		return df.format(dis)+"%";
	}
	
	public static HashMap<String,String> getQRMap(String qrUrl){
		HashMap<String, String> result = new HashMap<String, String>();
		
		// Keeps the text after the first "?"; with no "?", indexOf returns -1 and the whole string
		// is kept.
		qrUrl = qrUrl.substring(qrUrl.indexOf("?")+1);
		String[] split = qrUrl.split("&");
		for (String ks : split) {
			String[] split2 = ks.split("=");
			// Only pieces with exactly one "=" are kept, e.g. "a=1&b&c=2=3" yields just a=1;
			// values are not URL-decoded, and a repeated key keeps its last value.
			if(split2.length == 2){
				result.put(split2[0], split2[1]);
			}
		}
		
		return result;
	}
	
	public static String getRealDistance(double m1, double n1, double m2, double n2){
		// Any coordinate that is zero or negative is treated as missing.
		if(m1 <= 0 || n1 <= 0 || m2 <= 0 || n2 <=0){
			return "0.00m";
		}
		// m values are passed as latitudes and n values as longitudes.
		double distance = getDistance(n1, m1, n2, m2);
		return switchDistance(distance+"");
	}

	
	
	//根据两点经纬度算距离
	public static double getDistance(double lon1, double lat1, double lon2, double lat2) {
		double EARTH_RADIUS = 6378.137;
        double radLat1 = lat1 * Math.PI / 180.0;  
        double radLat2 = lat2 * Math.PI / 180.0;  
        double a = radLat1 - radLat2;  
        double b = lon1 * Math.PI / 180.0 - lon2 * Math.PI / 180.0;  
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)  
                + Math.cos(radLat1) * Math.cos(radLat2)  
                * Math.pow(Math.sin(b / 2), 2)));  
        // Haversine central angle times the earth radius in km gives kilometres, and the next line
        // rounds the result to four decimals (0.1 m).
        s = s * EARTH_RADIUS;  
        s = (double)Math.round(s * 10000) * 0.0001;
        return s;  
    }  
	
	/**
	 * 判断是否为视频地址
	 */
	public static boolean isVideo(String url){
		if(TextUtils.isEmpty(url)){
			return false;
		}
		// The suffix check ignores case, e.g. "clip.Mp4" counts.
		return url.toUpperCase(Locale.getDefault()).endsWith("MP4");
	}
	
	public static String getStringValue(String value, String complete){
		return TextUtils.isEmpty(value) ? complete : value;
	}
	
	public static String getValueWithPoint(String value){
		String result = "0.00"; 
		if(!TextUtils.isEmpty(value)){
			try {
				DecimalFormat df = new DecimalFormat("#.00");
				double tmp = Double.parseDouble(value);
				result = df.format(tmp);
			} catch (Exception e) {}
		}
		// The "#.00" pattern drops the leading zero, so 0.5 formats as ".50" and is fixed to
		// "0.50", and zero becomes "0.00".
		if(result.equals(".00")){
			result = "0.00";
		}
		if(result.startsWith(".")){
			result = "0"+result;
		}
		return result;
	}
	
	public static String getStringValueWithPoint(String value){
		return !TextUtils.isEmpty(value) ? getValueWithPoint(value) : "0.00";
	}
	
	public static String getStringValue(Object object, String value, String complete){
		// Returns complete when the guard object is null or the value is empty.
		return object == null || TextUtils.isEmpty(value) ? complete : value;
	}
	
	public static String getStringValue(Object object1, Object object2, String value, String complete){
		return object1 == null || object2 == null || TextUtils.isEmpty(value) ? complete : value;
	}

	public static ImageView getStarView(Context context) {
		ImageView star = new ImageView(context);
		// A 10 dp square star icon.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(BaseAct.dip2px(context, 10), BaseAct.dip2px(context, 10));
		star.setLayoutParams(param);
		star.setImageResource(R.drawable.icon_star_small);
		return star;
	}
	
	public static ArrayList<String> getUrlList(ArrayList<MediaInfo> list){
		ArrayList<String> result = new ArrayList<String>();
		
		if(list != null && list.size() > 0){
			for (MediaInfo info : list) {
				// Keeps only entries whose original path ends in JPG, JPEG, PNG or BMP, ignoring
				// case.
				if(!TextUtils.isEmpty(info.multimediaOriginal)
						&& (info.multimediaOriginal.toUpperCase(Locale.getDefault()).endsWith("JPG")
								|| info.multimediaOriginal.toUpperCase(Locale.getDefault()).endsWith("JPEG")
								|| info.multimediaOriginal.toUpperCase(Locale.getDefault()).endsWith("PNG")
								|| info.multimediaOriginal.toUpperCase(Locale.getDefault()).endsWith("BMP"))){
					result.add(Config.getImagePath(info.multimediaOriginal));
				}
			}
		}
		
		return result;
	}
	
	public static int getQuarter(int month){
		// Months 1 to 3 give 1, 4 to 6 give 2, 7 to 9 give 3 and 10 to 12 give 4; zero or less
		// gives 1 and above 12 gives 4.
		int result = 3;
		if(month > 9){
			result = 4;
		} else if(month > 6){
			result = 3;
		} else if(month > 3){
			result = 2;
		} else {
			result = 1;
		}
		return result;
	}

}
