/*
 * Static helpers that reformat date strings between the yyyy-MM-dd, yyyyMMdd, yyyyMMddHHmmss and
 * Chinese-labelled layouts, and read parts of the current date from the default-time-zone
 * Calendar. The fixed-position reformatters cut substrings and turn any failure into "". The
 * SimpleDateFormat-based ones print the exception to standard output and return null, "" or 0. The
 * checkout pair compares dates as year, month and day numbers.
 */
package org.privivex.mine;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 对日期做一些规格化的处理
 * 如发现超格式外或某些功能缺失,请自行做扩展处理
 */
public class DateTrimmer {

    public DateTrimmer() {
    }

    /**
     * 在日期后补上 23:59:59 并转为 yyyyMMddHHmmss 格式
     *
     * @param str
     * @return
     */
    public static String parseDate(String str) {
        String rtn = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Appending the time makes a yyyy-MM-dd input mean the last second of that day, so the
            // result always ends in 235959. SimpleDateFormat is lenient by default, so a month of
            // 13 rolls into the next year instead of failing.
            java.util.Date date = sdf.parse(str + " 23:59:59");
            sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            rtn = sdf.format(date);
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }

        return rtn;
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss" and returns the 14-digit yyyyMMddHHmmss form. Input with no
     * space throws StringIndexOutOfBoundsException, because indexOf returns -1.
     */
    public static String formatTimeForVarchar(String str) {
        if (str.equals("")) return "";
        String datePart = str.substring(0, str.indexOf(" "));
        String timePart = str.substring(str.indexOf(" ") + 1, str.length ());

        // Fixed positions skip the separators: '-' at 4 and 7 of the date part and ':' at 2 and 5
        // of the time part.
        return datePart.substring(0, 4) +
               datePart.substring(5, 7) +
               datePart.substring(8, 10) +
               timePart.substring(0, 2) +
               timePart.substring(3, 5) +
               timePart.substring(6, 8);
    }

    /**
     * Reads only the first ten characters, so a trailing time part is dropped. Input shorter than
     * ten characters throws.
     */
    public static String formatDateForVarchar(String str) {
       if (str.equals("")) return "";
       return str.substring(0, 4) +
            str.substring(5, 7) +
            str.substring(8, 10);
   }

    public static String toYMD(String s_date) {
        String v_date = StringTool.checkString(s_date);
        if (!v_date.equals("")) {
            try {
                // trim() parses the digits as an int, which drops leading zeros: month "07"
                // becomes "7". Input that is too short or not numeric throws, and the catch turns
                // that into "".
                v_date = v_date.substring(0, 4) + "年" + trim(v_date.substring(5, 7)) + "月" + trim(v_date.substring(8, 10)) + "日";
            } catch (Exception ex) {
                v_date = "";
            }
        }

        return v_date;
    }

    public static String toYMDH(String s_date) {
        String v_date = StringTool.checkString(s_date);
        if (!v_date.equals("")) {
            try {
                // Same as toYMD, with the hour read from positions 11 to 13.
                v_date = v_date.substring(0, 4) + "年" + trim(v_date.substring(5, 7)) + "月" + trim(v_date.substring(8, 10)) +
                         "日" + trim(v_date.substring(11, 13)) + "时";
            } catch (Exception ex) {
                v_date = "";
            }
        }

        return v_date;
    }

    public static String toYMDHM(String s_date) {
        String v_date = StringTool.checkString(s_date);
        if (!v_date.equals("")) {
            try {
                // The minute comes from positions 14 to 16. The separators at 13 and 16 are never
                // checked.
                v_date = v_date.substring(0, 4) + "年" + trim(v_date.substring(5, 7)) + "月" + trim(v_date.substring(8, 10)) +
                         "日" + trim(v_date.substring(11, 13)) + "时" + trim(v_date.substring(14, 16)) + "分";
            } catch (Exception ex) {
                v_date = "";
            }
        }

        return v_date;
    }

    public static String toYMDHMS(String s_date) {
        String v_date = StringTool.checkString(s_date);
        if (!v_date.equals("")) {
            try {
                // The second comes from positions 17 to 19, so the input must be at least 19
                // characters long.
                v_date = v_date.substring(0, 4) + "年" + trim(v_date.substring(5, 7)) + "月" + trim(v_date.substring(8, 10)) +
                         "日" + trim(v_date.substring(11, 13)) + "时" + trim(v_date.substring(14, 16)) + "分" +
                         trim(v_date.substring(17, 19)) + "秒";
            } catch (Exception ex) {
                v_date = "";
            }
        }

        return v_date;
    }

    public static String getYear(int add) {
        Calendar cal = Calendar.getInstance();
        // Calendar.add carries across fields, so with add = -1 the result is last year's number.
        cal.add(Calendar.YEAR, add);
        return String.valueOf(cal.get(Calendar.YEAR));
    }

    public static String getMonth(int add) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, add);
        // Calendar.MONTH is zero-based, hence the +1. Adding months can cross a year boundary, but
        // only the month is returned.
        return String.valueOf(cal.get(Calendar.MONTH) + 1);
    }

    public static String getDay(int add) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, add);
        // Returns the day of the month after moving add days, so the month may have changed.
        return String.valueOf(cal.get(Calendar.DATE));
    }

    public static String getWeek(int add) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_WEEK, add);
        // Maps Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7. Saturday (7) gives 6, and
        // Sunday gives 0, which becomes 7.
        int _w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        return String.valueOf(_w == 0 ? 7 : _w);
    }

    public static String getYMD() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(new Date());
    }

    public static String getYMDHMS() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date());
    }

    public static String getYMDH() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
        return sdf.format(new Date());
    }

    public static String getWEEK() {
        Calendar cal = Calendar.getInstance();
        int _w = cal.get(Calendar.DAY_OF_WEEK);
        // The same Monday-first mapping as getWeek, applied to today without an offset.
        return _w == 1 ? "7" : String.valueOf(_w - 1);
    }

    public static String getYMD_CHS() {
        Calendar cal = Calendar.getInstance();
        String year = String.valueOf(cal.get(Calendar.YEAR));
        String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        String day = String.valueOf(cal.get(Calendar.DATE));
        // No zero padding: month 7 gives "7月".
        return year + "年" + month + "月" + day + "日";
    }


    public static String getYMD_STR() {
        Calendar cal = Calendar.getInstance();
        String year = String.valueOf(cal.get(Calendar.YEAR));
        String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
        String day = String.valueOf(cal.get(Calendar.DATE));
        // Unpadded, so the result cannot be fed to the fixed-position helpers that expect
        // yyyy-MM-dd.
        return year + "-" + month + "-" + day ;
    }


    public static String getWEEK_CHS() {
        Calendar cal = Calendar.getInstance();
        int _w = cal.get(Calendar.DAY_OF_WEEK);
        return getWEEK_CHS(_w);
    }

    private static String trim(String s_invo) {
        // Used by the toYMD family to drop leading zeros. Integer.parseInt throws
        // NumberFormatException on spaces or letters, and the callers' catch blocks handle it.
        int n_invo = Integer.parseInt(s_invo);
        return String.valueOf(n_invo);
    }

    public static String getWEEK_CHS(int _w) {
        // Takes Calendar.DAY_OF_WEEK, 1 (Sunday) to 7 (Saturday). Anything else yields an empty
        // string.
        if (_w == 2) return "星期一";
        else if (_w == 3) return "星期二";
        else if (_w == 4) return "星期三";
        else if (_w == 5) return "星期四";
        else if (_w == 6) return "星期五";
        else if (_w == 7) return "星期六";
        else if (_w == 1) return "星期日";
        else return "";
    }

    public static String getWEEK_CHS(String dateStamp) {
        Calendar cal = Calendar.getInstance();
        // The number is taken as a day of the current month. The lenient Calendar rolls overflow
        // forward, so 32 means the first or a later day of the next month. A non-numeric value
        // throws NumberFormatException, which is not caught here.
        cal.set(Calendar.DATE, Integer.parseInt(dateStamp));
        int _w = cal.get(Calendar.DAY_OF_WEEK);
        return getWEEK_CHS(_w);
    }

    public static String getYMDHMS_LBL(String s_date) {
        String v_date = StringTool.checkString(s_date);
        if (!v_date.equals("")) {
            try {
                // Inverse of the varchar helpers: yyyyMMddHHmmss becomes "yyyy-MM-dd HH:mm:ss",
                // and zeros are kept. Input shorter than 14 characters gives "", and extra
                // characters are ignored.
                v_date = v_date.substring(0, 4) + "-" + v_date.substring(4, 6) + "-" + v_date.substring(6, 8) + " " +
                         v_date.substring(8, 10) + ":" + v_date.substring(10, 12) + ":" + v_date.substring(12, 14);
            } catch (Exception ex) {
                v_date = "";
            }
        }

        return v_date;
    }

    public static String getYMD_S_LBL(String s_date) {
        String v_date = StringTool.checkString(s_date);
        if (!v_date.equals("")) {
            SimpleDateFormat preSdf = new SimpleDateFormat("yyyyMMdd");
            try {
                // Parses yyyyMMdd, then reformats without padding, so month "07" comes out as "7".
                // A parse failure gives "".
                java.util.Date vdate = preSdf.parse(s_date);
                preSdf = new SimpleDateFormat("yyyy-M-d");
                v_date = preSdf.format(vdate);
            } catch (Exception ex) {
                v_date = "";
            }
        }

        return v_date;
    }

    public static String getYMD_LBL(String s_date) {
        String v_date = StringTool.checkString(s_date);
        if (!v_date.equals("")) {
            try {
                // Only the first eight characters are used, so a yyyyMMddHHmmss value gives just
                // its date.
                v_date = v_date.substring(0, 4) + "-" + v_date.substring(4, 6) + "-" + v_date.substring(6, 8);
            } catch (Exception ex) {
                v_date = "";
            }
        }

        return v_date;
    }

    public static String getYMDHM_LBL(String s_date) {
        String v_date = StringTool.checkString(s_date);
        if (!v_date.equals("")) {
            try {
                // Needs at least 12 characters. The seconds, if present, are dropped.
                v_date = v_date.substring(0, 4) + "-" + v_date.substring(4, 6) + "-" + v_date.substring(6, 8) + " " +
                         v_date.substring(8, 10) + ":" + v_date.substring(10, 12);
            } catch (Exception ex) {
                v_date = "";
            }
        }

        return v_date;
    }

    public static String getYMDH_LBL(String s_date) {
        String v_date = StringTool.checkString(s_date);
        if (!v_date.equals("")) {
            try {
                // Needs at least 10 characters. The hour is appended without a suffix.
                v_date = v_date.substring(0, 4) + "-" + v_date.substring(4, 6) + "-" + v_date.substring(6, 8) + " " +
                         v_date.substring(8, 10);
            } catch (Exception ex) {
                v_date = "";
            }
        }

        return v_date;
    }

    /**
     * 与当前日期比较
     * 返回0: 相等
     * 返回1: 当前日期早于评测日期之前
     * 返回-1: 当前日期在评测日期之后
     *
     * @param aim String
     * @return int
     */
    public static int checkout(String aim) {

        // Today's yyyyMMdd is passed as standard, so the result is -1 when aim is already past and
        // 1 when aim is still ahead.
        return checkout(getYMD(), aim);
    }

    public static int checkout(String standard, String aim) {
        // Only the first eight characters of each string are read, so a yyyyMMddHHmmss value
        // compares by date alone. A non-numeric or shorter value throws.
        int standard_Y = Integer.parseInt(standard.substring(0, 4));
        int standard_M = Integer.parseInt(standard.substring(4, 6));
        int standard_D = Integer.parseInt(standard.substring(6, 8));
        int aim_Y = Integer.parseInt(aim.substring(0, 4));
        int aim_M = Integer.parseInt(aim.substring(4, 6));
        int aim_D = Integer.parseInt(aim.substring(6, 8));
        int rnt = 0;

        if ( (standard_Y == aim_Y) && (standard_M == aim_M) && (standard_D == aim_D)) {
            rnt = 0;
        } else if ( (aim_Y <= standard_Y) && ( (aim_Y != standard_Y) || (aim_M <= standard_M)) &&
                ( (aim_Y != standard_Y) || (aim_M != standard_M) || (aim_D <= standard_D))) {
            rnt = -1;
        } else {
            rnt = 1;
        }

        return rnt;
    }

    public static String format2YYYYMMdd(String s_date) {
        String v_date = StringTool.checkString(s_date);
        if (!v_date.equals("")) {
            // Pattern M accepts one or two digits, so both padded and unpadded input parse. The
            // output is always zero-padded yyyyMMdd.
            SimpleDateFormat preSdf = new SimpleDateFormat("yyyy-M-d");
            try {
                java.util.Date vdate = preSdf.parse(s_date);
                preSdf = new SimpleDateFormat("yyyyMMdd");
                v_date = preSdf.format(vdate);
            } catch (Exception ex) {
                v_date = "";
            }
        }

        return v_date;
    }

    /**
     * 取得 yyyy-MM-dd 格式日期 s 之后 n_date 天（负数为之前）的日期
     */
    public static String getAppointDate(String s, int n_date) {
        String result = null;
        try {
            // Returns null when s is not yyyy-MM-dd.
            Calendar cal = Calendar.getInstance();
            cal.setTime(new SimpleDateFormat ("yyyy-MM-dd").parse(s));
            // Adding days carries into the month and year: one day after the last day of a month
            // gives the first day of the next month.
            cal.add(Calendar.DATE, n_date);
            result = new SimpleDateFormat ("yyyy-MM-dd").format(cal.getTime());
        } catch (Exception ex) {
		    ex.printStackTrace(System.out);
        }
        return result;
    }

    public static String getMonthFirstDay() {
        Calendar cal = null;
        cal = Calendar.getInstance();
        // The minimum of DATE is 1, so the result is the first day of the current month.
        cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));
        SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return bartDateFormat.format(cal.getTime());
    }


    public static String getMonthLastDay() {
        Calendar cal = null;
        cal = Calendar.getInstance();
        // The maximum of DATE follows the current month's length, from 28 to 31.
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
        SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return bartDateFormat.format(cal.getTime());
    }

    /**
     * 取得 yyyy-MM-dd 格式日期所在月份的第一天
     * @param dateString String
     * @return String
     */
    public static String getMonthFirstDay(String dateString) {
        java.util.Date date = null;
        String result = null;
        try {
            date = new SimpleDateFormat ("yyyy-MM-dd").parse(dateString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // A parse failure, including a null input, prints the trace and leaves the result
            // null.
            cal.set(Calendar.DATE, 1);
            Date _date = cal.getTime();
            result = new SimpleDateFormat ("yyyy-MM-dd").format(_date);
        } catch (Exception ex) {
		    ex.printStackTrace(System.out);
        }

        return result;
    }

    /**
     * 取得 yyyy-MM-dd 格式日期所在月份的最后一天
     * @param dateString String
     * @return java.lang.String
     */
    public static String getMonthLastDay(String dateString){
        java.util.Date date = null;
        String result = null;
        try{
            date = new SimpleDateFormat ("yyyy-MM-dd").parse (dateString);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(Calendar.DATE, 1);
            // Unlike add, roll wraps within the same month. Stepping back from day 1 lands on that
            // month's last day and keeps the month unchanged.
            cal.roll(Calendar.DATE, -1);
            Date _date = cal.getTime();
            result = new SimpleDateFormat ("yyyy-MM-dd").format(_date);
        } catch (Exception ex) {
		    ex.printStackTrace(System.out);
        }

        return result;
    }

    /**
     * 取得指定年月(月份从0开始)的天数
     * @param year int
     * @param month int
     * @return int
     */
    public static int getLastDayOfMonth(int year,int month){
        Calendar cal = Calendar.getInstance();
        // The day is reset first so that setting the month cannot overflow. On day 31, moving to a
        // 30-day month would otherwise roll over into the following month.
        cal.set (Calendar.DATE, 1);
        cal.set (Calendar.YEAR, year);
        cal.set (Calendar.MONTH, month);

        // The month is zero-based, so month 1 in a leap year gives 29.
        return cal.getActualMaximum (Calendar.DATE);
    }

    public static long getDateMargin(java.util.Date beginDate, java.util.Date endDate) {
        long margin = 0L;
        // Measured on the local clock, so a day that daylight saving made 23 hours long still
        // counts whole.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Adding each instant's zone offset turns the UTC millis into local wall-clock millis
        // before they are subtracted.
        margin = (endDate.getTime() + zone.getOffset(endDate.getTime())) - (beginDate.getTime() + zone.getOffset(beginDate.getTime()));
        // Integer division drops the part-day remainder. A gap of 23 hours counts 0 days, and the
        // result is negative when endDate is before beginDate.
        margin /= (1000 * 60 * 60 * 24);
        return margin;
    }

    public static long getDateMargin(String _beginDate, String _endDate) {
        long margin = 0L;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            java.util.Date sdate = sdf.parse(_beginDate);
            java.util.Date edate = sdf.parse(_endDate);
            // A parse failure leaves 0, which cannot be told apart from two equal dates.
            margin = getDateMargin(sdate, edate);
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }

        return margin;
    }
}
