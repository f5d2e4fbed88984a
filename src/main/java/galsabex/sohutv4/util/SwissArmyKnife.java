package galsabex.sohutv4.util;

import android.content.Context;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SwissArmyKnife {

	/**
	 * Today as epginfo stores it; EPG rows are written and read with this format only.
	 */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/**
	 * The EPG site's weekday number: Monday 1 to Sunday 7.
	 */
	public static int getWeekOfDate() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		return day == Calendar.SUNDAY ? 7 : day - 1;
	}

	/**
	 * The time of day in the EPG's "HH:mm" form, so the two compare as text.
	 */
	public static String getNowHHmm() {
		return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
	}

	public static boolean isGingerbreadOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * The soft decoder is built for ARMv7, ARM64 and x86 only.
	 */
	@SuppressWarnings("deprecation")
	public static boolean hasCompatibleCPU(Context context) {
		String[] abis = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS
				: new String[] { Build.CPU_ABI, Build.CPU_ABI2 };
		for (String abi : abis) {
			if ("armeabi-v7a".equals(abi) || "arm64-v8a".equals(abi)
					|| "x86".equals(abi) || "x86_64".equals(abi))
				return true;
		}
		return false;
	}
}
