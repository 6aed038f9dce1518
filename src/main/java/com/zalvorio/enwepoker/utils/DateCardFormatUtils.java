/*
 * Static helpers for a poker app's display layer: turning epoch millis into date or time strings,
 * mapping a numeric card value to a rank label, a suit code and a drawable, picking hand icons,
 * and measuring or rewriting text. A card value goes through getCardFace and getSuitIndex, whose
 * outputs match the rank strings and 0-3 suit codes that getCardIcon compares against. Among the
 * text helpers, one rewrites fixed Chinese system messages into English. No state is shared; each
 * call builds its own formatter or pattern.
 */
package com.zalvorio.enwepoker.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zalvorio.enwepoker.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateCardFormatUtils {
    /**
     * Formats any millis as day/month/year plus 24-hour time in the default time zone, e.g. 0
     * millis in a UTC zone gives "01/01/1970 00:00".
     */
    public static String formatDateTime(long paramLong) {
        Date localDate1 = new Date(getTodayStartMillis());
        Date localDate2 = getDateTwoDaysAgo();
        StringBuilder localStringBuilder = new StringBuilder();
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat();
        localSimpleDateFormat.applyPattern("dd/MM/yyyy HH:mm");
        localStringBuilder.append(localSimpleDateFormat.format(Long.valueOf(paramLong)));
        return localStringBuilder.toString();
    }

    /**
     * millis formatted with a SimpleDateFormat pattern in the default time zone and locale.
     */
    public static String formatDateWithPattern(long millis, String pattern) {
        // An invalid pattern throws IllegalArgumentException from the SimpleDateFormat
        // constructor.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    public static String formatDateOrTime(long paramLong) {
        // Zero or negative input gives an empty string, so an unset timestamp shows nothing.
        if (paramLong <= 0L) {
            return "";
        }
        StringBuilder localStringBuilder = new StringBuilder();
        Date todayStartDate = new Date(getTodayStartMillis());
        Date localDate2 = getDateTwoDaysAgo();
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat();
        // Anything at or after local midnight, future times included, shows only HH:mm; earlier
        // days show dd/MM/yyyy with no time. E.g. today at 09:05 gives "09:05", while any moment
        // yesterday gives only yesterday's date.
        if (paramLong >= todayStartDate.getTime()) {
            localSimpleDateFormat.applyPattern("HH:mm");
            localStringBuilder.append(localSimpleDateFormat.format(Long.valueOf(paramLong)));
            return localStringBuilder.toString();
        } else {
            localSimpleDateFormat.applyPattern("dd/MM/yyyy");
            localStringBuilder.append(localSimpleDateFormat.format(Long.valueOf(paramLong)));
            return localStringBuilder.toString();
        }
    }

    /**
     * Midnight at the start of the current day in the default time zone; the locale argument only
     * affects calendar conventions such as week start, not the hour fields cleared here.
     */
    public static long getTodayStartMillis() {
        Calendar localCalendar = Calendar.getInstance(Locale.CHINA);
        localCalendar.set(Calendar.HOUR_OF_DAY, 0);
        localCalendar.set(Calendar.MINUTE, 0);
        localCalendar.set(Calendar.SECOND, 0);
        localCalendar.set(Calendar.MILLISECOND, 0);
        return localCalendar.getTime().getTime();
    }

    public static Date getDateTwoDaysAgo() {
        Calendar localCalendar = Calendar.getInstance();
        // Field 5 is Calendar.DATE, so this steps back two calendar days from now while keeping
        // the current time of day; month and year roll back as needed.
        localCalendar.add(5, -2);
        return localCalendar.getTime();
    }

    // Card value / 4 + 1 gives the rank (14 -> A, 2 -> 2)
    public static String getCardFace(String poker) {
        String cardFace = "";
        // Each rank spans four consecutive values, one per suit. Values 0-3 give 1, which no
        // branch matches, so they and any value of 56 or more return an empty string. E.g. "50":
        // 50/4 = 12, plus 1 is 13, giving "K". A non-numeric string throws NumberFormatException.
        int p = Integer.valueOf(poker) / 4 + 1;
        if (p == 14) {
            cardFace = "A";
        } else if (p == 13) {
            cardFace = "K";
        } else if (p == 12) {
            cardFace = "Q";
        } else if (p == 11) {
            cardFace = "J";
        } else if (p == 10) {
            cardFace = "10";
        } else if (p == 9) {
            cardFace = "9";
        } else if (p == 8) {
            cardFace = "8";
        } else if (p == 7) {
            cardFace = "7";
        } else if (p == 6) {
            cardFace = "6";
        } else if (p == 5) {
            cardFace = "5";
        } else if (p == 4) {
            cardFace = "4";
        } else if (p == 3) {
            cardFace = "3";
        } else if (p == 2) {
            cardFace = "2";

        }
        return cardFace;
    }

    // 展示类别
    public static Drawable getSuitIcon(Context c, int cardSuit) {
        Drawable suitDrawable = null;
        // Suit codes 0 to 3 select the heart, spade, plum and block icons in that order; any other
        // code returns null.
        if (cardSuit == 0) {
            suitDrawable = c.getResources().getDrawable(R.mipmap.heart_icon);
        } else if (cardSuit == 1) {
            suitDrawable = c.getResources().getDrawable(R.mipmap.spade_icon);
        } else if (cardSuit == 2) {
            suitDrawable = c.getResources().getDrawable(R.mipmap.plum_icon);
        } else if (cardSuit == 3) {
            suitDrawable = c.getResources().getDrawable(R.mipmap.block_icon);
        }
        return suitDrawable;
    }

    public static Drawable getCardIcon(Context c, String poker_num, int poker) {
        Drawable pokerDrawable = null;
        // Rank strings here are the ones getCardFace produces, so its empty result or a suit
        // outside 0-3 leaves the drawable null. A null poker_num throws at equals.
        if (poker == 0 && poker_num.equals("A")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_heart_a); // Heart
        } else if (poker == 0 && poker_num.equals("J")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_heart_j);
        } else if (poker == 0 && poker_num.equals("Q")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_heart_q);
        } else if (poker == 0 && poker_num.equals("K")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_heart_k);
        } else if (poker == 0 && poker_num.equals("10")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_heart_ten);
        } else if (poker == 0 && poker_num.equals("9")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_heart_nine);
        } else if (poker == 0 && poker_num.equals("8")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_heart_eight);
        } else if (poker == 0 && poker_num.equals("7")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_heart_seven);
        } else if (poker == 0 && poker_num.equals("6")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_heart_six);
        } else if (poker == 0 && poker_num.equals("5")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_heart_five);
        } else if (poker == 0 && poker_num.equals("4")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_heart_four);
        } else if (poker == 0 && poker_num.equals("3")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_heart_three);
        } else if (poker == 0 && poker_num.equals("2")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_heart_two);
        }

        // This chain and the two below are separate if statements rather than else-if, so every
        // chain is tested on each call; since poker holds one value, at most one can assign.
        if (poker == 1 && poker_num.equals("A")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.ico_poker_spade_a); // Spade
        } else if (poker == 1 && poker_num.equals("J")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.ico_poker_spade_j);
        } else if (poker == 1 && poker_num.equals("Q")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.ico_poker_spade_q);
        } else if (poker == 1 && poker_num.equals("K")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.ico_poker_spade_k);
        } else if (poker == 1 && poker_num.equals("10")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.ico_poker_spade_ten);
        } else if (poker == 1 && poker_num.equals("9")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.ico_poker_spade_nine);
        } else if (poker == 1 && poker_num.equals("8")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.ico_poker_spade_eight);
        } else if (poker == 1 && poker_num.equals("7")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.ico_poker_spade_seven);
        } else if (poker == 1 && poker_num.equals("6")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.ico_poker_spade_six);
        } else if (poker == 1 && poker_num.equals("5")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.ico_poker_spade_five);
        } else if (poker == 1 && poker_num.equals("4")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.ico_poker_spade_four);
        } else if (poker == 1 && poker_num.equals("3")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.ico_poker_spade_three);
        } else if (poker == 1 && poker_num.equals("2")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.ico_poker_spade_two);
        }
        if (poker == 2 && poker_num.equals("A")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_plum_a); // Plum
        } else if (poker == 2 && poker_num.equals("J")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_plum_j);
        } else if (poker == 2 && poker_num.equals("Q")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_plum_q);
        } else if (poker == 2 && poker_num.equals("K")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_plum_k);
        } else if (poker == 2 && poker_num.equals("10")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_plum_ten);
        } else if (poker == 2 && poker_num.equals("9")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_plum_nine);
        } else if (poker == 2 && poker_num.equals("8")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_plum_eight);
        } else if (poker == 2 && poker_num.equals("7")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_plum_seven);
        } else if (poker == 2 && poker_num.equals("6")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_plum_six);
        } else if (poker == 2 && poker_num.equals("5")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_plum_five);
        } else if (poker == 2 && poker_num.equals("4")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_plum_four);
        } else if (poker == 2 && poker_num.equals("3")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_plum_three);
        } else if (poker == 2 && poker_num.equals("2")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_plum_two);
        }
        if (poker == 3 && poker_num.equals("A")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_block_a);
        } else if (poker == 3 && poker_num.equals("J")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_block_j);
        } else if (poker == 3 && poker_num.equals("Q")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_block_q);
        } else if (poker == 3 && poker_num.equals("K")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_block_k);
        } else if (poker == 3 && poker_num.equals("10")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_block_ten);
        } else if (poker == 3 && poker_num.equals("9")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_block_nine);
        } else if (poker == 3 && poker_num.equals("8")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_block_eight);
        } else if (poker == 3 && poker_num.equals("7")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_block_seven);
        } else if (poker == 3 && poker_num.equals("6")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_block_six);
        } else if (poker == 3 && poker_num.equals("5")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_block_five);
        } else if (poker == 3 && poker_num.equals("4")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_block_four);
        } else if (poker == 3 && poker_num.equals("3")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_block_three);
        } else if (poker == 3 && poker_num.equals("2")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_block_two);
        }
        return pokerDrawable;
    }

    // Icon for a two-card hand label such as AA or AK
    public static Drawable getHandIcon(Context c, String hand) {
        Drawable pokerDrawable = null;
        // Only the thirteen pocket pairs and AK have icons. Tens are written with T, so "1010"
        // matches nothing, and any other label returns null. A null hand throws at equals.
        if (hand.equals("AA")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_aa);
        } else if (hand.equals("AK")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_ak);
        } else if (hand.equals("TT")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_ten_ten);
        } else if (hand.equals("JJ")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_jj);
        } else if (hand.equals("QQ")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_qq);
        } else if (hand.equals("KK")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_kk);
        } else if (hand.equals("99")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_nine_nine);
        } else if (hand.equals("88")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_eight_eight);
        } else if (hand.equals("77")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_seven_seven);
        } else if (hand.equals("66")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_six);
        } else if (hand.equals("55")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_five_five);
        } else if (hand.equals("44")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_four_four);
        } else if (hand.equals("33")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_three_three);
        } else if (hand.equals("22")) {
            pokerDrawable = c.getResources().getDrawable(R.mipmap.icon_poker_two_two);
        }
        return pokerDrawable;
    }

    /*截取小数点*/
    public static float roundToTwoDecimals(float value) {
        // "#.00" always prints two decimals and drops a leading zero, e.g. 3.14159 becomes "3.14"
        // and 0.5 becomes ".50", which parseFloat still reads. DecimalFormat rounds HALF_EVEN by
        // default. The US symbols keep the separator a dot, so parsing does not fail in locales
        // that use a comma. The returned float only approximates two decimals.
        DecimalFormat myformat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        String s = myformat.format(value);
        return Float.parseFloat(s);
    }

    public static int getByteLength(String string) {
        // Null or empty input returns 0.
        if (!TextUtils.isEmpty(string)) {
            int len = 0;
            for (int i = 0; i < string.length(); i++) {
                char s = string.charAt(i);
                // Each char from 0x4E00 upward counts as two and every other char as one, e.g.
                // "ab" followed by one CJK ideograph gives 4.
                if ((s >= 0x4E00) && (s <= 0x29FA5)) {        //双字节
                    len += 2;
                } else {
                    len++;
                }
            }
            return len;
        }
        return 0;
    }

    /*匹配带特殊字符*/
    public static boolean containsSpecialChars(String string) {
        // The class covers ASCII punctuation, full-width Chinese punctuation and any whitespace
        // through \s. find() returns true as soon as one such char appears anywhere, so "a b"
        // gives true and "abc" gives false. A null string throws.
        String str = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？^\\s]";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(string);
        return m.find();
    }

    /*输入字段长度*/
    public static long getWeightedLength(CharSequence message) {
        //文本内容
        double weightedLength = 0.0;
        // Chars 0x01 to 0x7E weigh half and everything else weighs one, including NUL, DEL and
        // non-ASCII. Math.round rounds halves up, so "abc" totals 1.5 and becomes 2, and one CJK
        // char plus "a" also gives 2. Empty input gives 0.
        for (int index = 0; index < message.length(); index++) {
            //获取每一个字节
            char s = message.charAt(index);
            //判断是否为ascii字符，赋予相应的权重
            if (s > 0x00
                    && s < 0x7F) {
                weightedLength += 0.5;
            } else {
                weightedLength += 1.0;
            }
        }
        return Math.round(weightedLength);
    }

    /*card value -> suit index (0-3)*/
    public static int getSuitIndex(int Index) {
        // Remainder by four gives 0-3 for non-negative values, the suit codes getSuitIcon and
        // getCardIcon accept; e.g. 50 gives 2, the plum suit, matching the K from getCardFace.
        // Negative input gives a negative remainder.
        return Integer.valueOf(Index) % 4;
    }

    public static String formatSystemMessage(String content) {
        String splitFirst = null;
        String splitSecond = null;
        // Phrases are tested in this order and the first match wins. Each branch keeps the text
        // before the first occurrence of the phrase's leading character anywhere in the message. A
        // null content throws.
        if (content.contains("加入俱乐部！")) {
            splitFirst = content.substring(0, content.indexOf("加"));
            if (splitFirst.contains("邀请")) {
                // Worked example: a message of the form X邀请Y加入俱乐部！ keeps X邀请Y, which becomes "X
                // invited Y", so the result is "X invited Y joined the club!".
                splitFirst = splitFirst.replace("邀请", " invited ");
            }
            splitSecond = "joined the club!";
        } else if (content.contains("退出了讨论组！")) {
            splitFirst = content.substring(0, content.indexOf("退"));
            splitSecond = "exited the discussion group!";
        } else if (content.contains("被踢出俱乐部！")) {
            splitFirst = content.substring(0, content.indexOf("被"));
            splitSecond = "was removed from the club!";
        } else if (content.contains("退出了俱乐部！")) {
            splitFirst = content.substring(0, content.indexOf("退"));
            splitSecond = "exited the club!";
        } else if (content.contains("加入了讨论组！")) {//“XXX加入了讨论组”
            splitFirst = content.substring(0, content.indexOf("加"));
            if (splitFirst.contains("邀请")) {
                splitFirst = splitFirst.replace("邀请", " invited ");
            }
            splitSecond = "to join the discussion group!";
        } else if (content.contains("同意加您为好友！")) {//“同意加您为好友！”
            // The whole message is rewritten into splitSecond here, so the result is two spaces,
            // then the sender text and " is now your friend".
            splitFirst = " ";
            splitSecond = content.replace("同意加您为好友！", " is now your friend");
        }
        // Content matching none of the phrases is returned unchanged.
        String result = content;
        if (splitFirst != null && splitSecond != null) {
            result = splitFirst.concat(" " + splitSecond);
        }
        return result;
    }

    // 首字母大写
    public static String capitalize(String paramString) {
        // Requires a non-empty string: charAt(0) throws on "" and on null. Only the first char
        // changes, e.g. "club" becomes "Club"; the rest of the string is kept.
        if (!Character.isUpperCase(paramString.charAt(0))) {
            String firstWord = Character.toUpperCase(paramString.charAt(0)) + paramString.substring(1);
            return firstWord;
        }
        return paramString;
    }
}
