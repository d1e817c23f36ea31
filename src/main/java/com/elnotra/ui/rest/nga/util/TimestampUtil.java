package com.elnotra.ui.rest.nga.util;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.data.v501.Point;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.servlet.http.HttpSession;

public class TimestampUtil {

	private static final int DEFAULT_TIMESTAMP = 0;
	private static final long ONE_SECOND = 1000;
	private static final long ONE_MINUTE = ONE_SECOND * 60;
	private static final long ONE_HOUR = ONE_MINUTE * 60;
	private static final long ONE_DAY = ONE_HOUR * 24;
	private static final long MOTION_SENSOR_RESET_TIME = 4 * ONE_MINUTE; // 4 minutes reset time for motion sensor

	public static final int DATE_FORMAT_SHORT = 1;
	public static final int DATE_FORMAT_FRIENDLY = 2;
	public static final int DATE_FORMAT_API = 3;
	public static final int DATE_FORMAT_SHORT_FRIENDLY = 4;
	public static final int DATE_FORMAT_LONG_INT = 5;
	public static final int DATE_FORMAT_DOWNLOAD_NAME = 6;

	/**
	 * Replaces each space with "&nbsp;" and passes other characters through. The capacity is six
	 * per character, which is enough even if every character is a space. A null input makes
	 * length() throw, and the catch returns the null as given.
	 */
	public static String EncodeSpaces(String strIn) {
		try {
			StringBuffer strBffOut = new StringBuffer(strIn.length() * 6);
			for (int inxCh = 0; inxCh < strIn.length(); inxCh++) {
				if (strIn.charAt(inxCh) == ' ') {
					strBffOut.append("&nbsp;");
				} else {
					strBffOut.append(strIn.charAt(inxCh));
				}
			}
			strIn = strBffOut.toString();
		} catch (Exception e) {
		}
		return strIn;

	}

	/**
	 * Formats in the session's locale and time zone, then passes the text through EncodeSpaces.
	 * Any exception yields an empty string.
	 */
	public static String FormatDateTime(long timestamp, int formatType,
			HttpSession session) {
		String strRet = "";

		ICGlobal icglobal = ICGlobalFactory
				.getInstanceForSessionLocale(session);

		try {
			Date date1 = new Date();
			GregorianCalendar cal_now = new GregorianCalendar(
					ICGlobal.getSessionTimeZone(session));

			cal_now.setTimeInMillis(date1.getTime());

			// Timestamps below 100000000 give an empty string. So does a formatType with no case
			// here, such as DATE_FORMAT_API.
			if (timestamp > 0 && timestamp >= 100000000) {
				switch (formatType) {
				case DATE_FORMAT_SHORT:
					strRet = icglobal.shortDateMiniTime(timestamp,
							ICGlobal.getSessionTimeZone(session));
					break;
				case DATE_FORMAT_FRIENDLY:
					// Today, yesterday or the full date and time
					if (dayCompare(timestamp, cal_now) == 0) {
						strRet = icglobal.todayShortTime(timestamp, false,
								ICGlobal.getSessionTimeZone(session));
					} else if (dayCompare(timestamp, cal_now) == -1) {
						strRet = icglobal.yesterdayShortTime(timestamp, false,
								ICGlobal.getSessionTimeZone(session));
					} else {
						strRet = icglobal.shortDateShortTime(timestamp,
								ICGlobal.getSessionTimeZone(session));
					}
					break;
				case DATE_FORMAT_SHORT_FRIENDLY:
					if (dayCompare(timestamp, cal_now) == 0) {
						// Time only for today
						strRet = icglobal.miniTime(timestamp,
								ICGlobal.getSessionTimeZone(session));
					} else {
						strRet = icglobal.shortDateMiniTime(timestamp,
								ICGlobal.getSessionTimeZone(session));
					}
					break;

				case DATE_FORMAT_LONG_INT:
					strRet = String.valueOf(timestamp);
					break;

				case DATE_FORMAT_DOWNLOAD_NAME:
					strRet = icglobal.dateTimeFormatter(timestamp,
							"STR.DEFAULT_DOWNLOAD_FILE_NAME",
							"yyyy-MM-dd(HH_mm_ss)",
							ICGlobal.getSessionTimeZone(session));
					// Every uppercase A, P and M anywhere in the formatted text is lower-cased.
					strRet = strRet.replace('A', 'a');
					strRet = strRet.replace('P', 'p');
					strRet = strRet.replace('M', 'm');
					break;
				}
			}
		} catch (Exception ex) {
		}

		return EncodeSpaces(strRet);
	}

	/**
	 * compare the date of <code>timestamp</code> with that of <code>camparedCal</code>
	 * 
	 * @return the number of days from the day of <code>camparedCal</code> to the day of
	 *         <code>timestamp</code>: 0 if they're of the same day, -1 if
	 *         <code>timestamp</code> is the previous day, 1 if it is the next day
	 */
	public static int dayCompare(long timestamp, GregorianCalendar camparedCal) {
		// Both instants are shifted by the zone offset in effect at the compared time, then cut
		// into whole days. Example at UTC+1 (offset 3,600,000): timestamp 86,000,000 becomes
		// 89,600,000 / 86,400,000 = 1, and compared time 90,000,000 becomes 93,600,000 /
		// 86,400,000 = 1. The result is 0 although the UTC days differ.
		long timeInMillis = camparedCal.getTimeInMillis();
		long timeZoneOffsetTime = camparedCal.getTimeZone().getOffset(
				timeInMillis);
		timeInMillis += timeZoneOffsetTime;
		timestamp += timeZoneOffsetTime;
		long timestampDayStartTime = timestamp / ONE_DAY;
		long camparedDayStartTime = timeInMillis / ONE_DAY;
		return (int) (timestampDayStartTime - camparedDayStartTime);
	}

	/**
	 * Get the latest point timestamp of the instance.
	 * 
	 * @param insIR
	 *            the instance
	 * @return the timestamp of the last updated point of the instance. 0 if it is null
	 */
	public static long getLastTimestamp(Instance insIR) {
		// Strict greater-than keeps the first of equal timestamps. Non-positive timestamps and an
		// empty point list leave 0. getPoints() is dereferenced without a null check.
		long lastUpdateTime = DEFAULT_TIMESTAMP;
		if (insIR != null) {
			List<Point> points = insIR.getPoints().getPoint();
			for (Point point : points) {
				long timestamp = point.getTs();
				if (timestamp > lastUpdateTime) {
					lastUpdateTime = timestamp;
				}
			}
		}
		return lastUpdateTime;
	}

	/**
	 * Get the latest sensor point timestamp of the instance.
	 * 
	 * @param insIR
	 *            the instance
	 * @return the timestamp of the last updated sensor point of the instance. 0 if it is null
	 */
	public static long getLastTimestampForSensor(Instance insIR) {
		if (insIR == null) {
			return 0;
		}

		long lastUpdateTime = DEFAULT_TIMESTAMP;
		String lastMediaType = null;
		String lastPtVal = null;

		List<Point> points = insIR.getPoints().getPoint();
		for (Point point : points) {
			String mediaType = point.getMediaType();
			// Every point needs a non-null media type. Only "sensor/..." points count, and
			// "sensor/group" is skipped.
			if (!mediaType.startsWith("sensor/") || mediaType.equals("sensor/group")) {
				continue;
			}

			long timestamp = point.getTs();
			if (timestamp > lastUpdateTime) {
				lastMediaType = mediaType;
				lastPtVal = getPointValue(point);
				lastUpdateTime = timestamp;
			}
		}

		// If the last sensor updated is a motion sensor and its value is reset, move its ts 4 minutes back
		if ("sensor/motion".equals(lastMediaType) && "0".equals(lastPtVal)) {
			// MOTION_SENSOR_RESET_TIME is 240,000 ms. With no sensor points lastMediaType stays
			// null and 0 is returned.
			lastUpdateTime -= MOTION_SENSOR_RESET_TIME;
		}

		return lastUpdateTime;
	}

	/**
	 * Get the latest point timestamp of the instance, moved back for a reset motion sensor.
	 * 
	 * @param insIR
	 *            the instance
	 * @return the timestamp of the last updated point of the instance. 0 if it is null
	 */
	public static long getLastTimestampForCameraSensor(Instance insIR) {
		if (insIR == null) {
			return DEFAULT_TIMESTAMP;
		}

		String lastMediaType = null;
		String lastPtVal = null;
		long lastUpdateTime = DEFAULT_TIMESTAMP;

		List<Point> points = insIR.getPoints().getPoint();
		// Unlike getLastTimestampForSensor, every media type counts here. The motion adjustment
		// applies only when a motion point is the newest of all points.
		for (Point point : points) {
			long timestamp = point.getTs();
			if (timestamp > lastUpdateTime) {
				lastMediaType = point.getMediaType();
				lastPtVal = getPointValue(point);
				lastUpdateTime = timestamp;
			}
		}

		if ("sensor/motion".equals(lastMediaType) && "0".equals(lastPtVal)) {
			lastUpdateTime -= MOTION_SENSOR_RESET_TIME;
		}

		return lastUpdateTime;
	}

	/**
	 * Get the time stamp for thermostat, ignoring temperature points
	 * 
	 * @param insIR
	 *            the instance
	 * @return the timestamp of the last updated point. 0 if the instance is null
	 */
	public static long getLastTimestampForThermostat(Instance insIR) {
		long lastUpdateTime = DEFAULT_TIMESTAMP;
		if (insIR != null) {
			List<Point> points = insIR.getPoints().getPoint();
			for (Point point : points) {
				// Every point needs a non-null media type; only "thermostat/temperature" points
				// are left out.
				if (!point.getMediaType().equals("thermostat/temperature")) {
					long timestamp = point.getTs();
					if (timestamp > lastUpdateTime) {
						lastUpdateTime = timestamp;
					}
				}
			}
		}
		return lastUpdateTime;
	}

	/**
	 * Get the value of a point.
	 * 
	 * @param point
	 *            the point
	 * @return the first string content, else the point value; null if the point is null
	 */
	private static String getPointValue(Point point) {
		if (point == null) {
			return null;
		}

		// The first content entry is used only when it is a String; otherwise getValue() is
		// returned, even if content is non-empty.
		if (!point.getContent().isEmpty() && point.getContent().get(0) instanceof String) {
			return point.getContent().get(0).toString();
		}

		return point.getValue();
	}
}
