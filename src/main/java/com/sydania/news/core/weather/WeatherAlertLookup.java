/*
 * Holds static lookup tables that turn weather condition ids and alert data into display text and
 * drawable resource ids, and the lookups that read them. Condition icons are resolved in two
 * steps: getWeatherCode maps a condition id to an icon-set id through the day or night table, and
 * getIcon then picks one of four drawables from that set. Alert codes are split by position: the
 * first two characters give a type name and the third gives a level name. Alert headlines are
 * matched word by word against a keyword table, which yields a category and then that category's
 * icon. Every table is a static field filled only by its init method, so each init method must run
 * before the getters that read its tables, or they return their empty, null or default results.
 */
package com.sydania.news.core.weather;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

import com.sydania.news.core.ResourceIds.DrawableIds;

public final class WeatherAlertLookup {

    /**
     * Maps each icon-set id, 65 through 116, to an array of four drawable ids in a fixed order:
     * 7day_detail, 7day, daily_forecast and hourly_slider. The array index is the type argument of
     * getIconOrDefault, so type 0 selects the 7day_detail drawable and type 3 selects the
     * hourly_slider drawable.
     */
    private static final SparseArray<int[]> iconSets = new SparseArray<>();
    /**
     * Maps condition ids to icon-set ids for daytime. Every value here is a key of iconSets, so
     * any id that is present resolves to a real set.
     */
    private static final SparseIntArray dayCodes = new SparseIntArray();
    /**
     * Has exactly the same 44 condition-id keys as dayCodes, and every value is also a key of
     * iconSets. Some ids share a set with the day table, for example 0 maps to 86 in both. Others
     * switch to a different set, for example 10 maps to 70 by day and 104 by night.
     */
    private static final SparseIntArray nightCodes = new SparseIntArray();
    /**
     * Keyed by the two-letter uppercase prefix of an alert code. Lookups use the raw substring
     * with no case folding, so a lowercase prefix finds nothing.
     */
    private static final HashMap<String, String> alertTypeNames = new HashMap<>();
    /**
     * Holds the seven one-character level keys that getAlertLevel reads from the third character
     * of an alert code.
     */
    private static final HashMap<String, String> alertLevels = new HashMap<>(7);
    /**
     * Maps a lowercase single word from a headline to a category name. Every category used here is
     * also a key of alertIcons. A multi-part key such as "fog-smoke" matches only when the whole
     * hyphenated token appears in the headline.
     */
    private static final HashMap<String, String> alertKeywords = new HashMap<>();
    /**
     * Maps each of the 16 category names to its alert drawable. Because every value in
     * alertKeywords has an entry here, getAlertIcon never unboxes a null after a keyword match.
     */
    private static final HashMap<String, Integer> alertIcons = new HashMap<>();

    /**
     * Registers the 52 icon sets 65 to 116. SparseArray.put replaces any existing entry, so a
     * second call stores equal arrays again rather than adding entries. This must run before
     * getIcon or getIconOrDefault, because until then every set lookup misses and the caller's
     * default is returned.
     */
    public static void initIconSets() {
        iconSets.put(65, new int[] { DrawableIds.frn_weather_65_7day_detail,
                DrawableIds.frn_weather_65_7day,
                DrawableIds.frn_weather_65_daily_forecast,
                DrawableIds.frn_weather_65_hourly_slider
        });

        iconSets.put(66, new int[] { DrawableIds.frn_weather_66_7day_detail,
                DrawableIds.frn_weather_66_7day,
                DrawableIds.frn_weather_66_daily_forecast,
                DrawableIds.frn_weather_66_hourly_slider
        });

        iconSets.put(67, new int[] { DrawableIds.frn_weather_67_7day_detail,
                DrawableIds.frn_weather_67_7day,
                DrawableIds.frn_weather_67_daily_forecast,
                DrawableIds.frn_weather_67_hourly_slider
        });

        iconSets.put(68, new int[] { DrawableIds.frn_weather_68_7day_detail,
                DrawableIds.frn_weather_68_7day,
                DrawableIds.frn_weather_68_daily_forecast,
                DrawableIds.frn_weather_68_hourly_slider
        });

        iconSets.put(69, new int[] { DrawableIds.frn_weather_69_7day_detail,
                DrawableIds.frn_weather_69_7day,
                DrawableIds.frn_weather_69_daily_forecast,
                DrawableIds.frn_weather_69_hourly_slider
        });

        iconSets.put(70, new int[] { DrawableIds.frn_weather_70_7day_detail,
                DrawableIds.frn_weather_70_7day,
                DrawableIds.frn_weather_70_daily_forecast,
                DrawableIds.frn_weather_70_hourly_slider
        });

        iconSets.put(71, new int[] { DrawableIds.frn_weather_71_7day_detail,
                DrawableIds.frn_weather_71_7day,
                DrawableIds.frn_weather_71_daily_forecast,
                DrawableIds.frn_weather_71_hourly_slider
        });

        iconSets.put(72, new int[] { DrawableIds.frn_weather_72_7day_detail,
                DrawableIds.frn_weather_72_7day,
                DrawableIds.frn_weather_72_daily_forecast,
                DrawableIds.frn_weather_72_hourly_slider
        });

        iconSets.put(73, new int[] { DrawableIds.frn_weather_73_7day_detail,
                DrawableIds.frn_weather_73_7day,
                DrawableIds.frn_weather_73_daily_forecast,
                DrawableIds.frn_weather_73_hourly_slider
        });

        iconSets.put(74, new int[] { DrawableIds.frn_weather_74_7day_detail,
                DrawableIds.frn_weather_74_7day,
                DrawableIds.frn_weather_74_daily_forecast,
                DrawableIds.frn_weather_74_hourly_slider
        });

        iconSets.put(75, new int[] { DrawableIds.frn_weather_75_7day_detail,
                DrawableIds.frn_weather_75_7day,
                DrawableIds.frn_weather_75_daily_forecast,
                DrawableIds.frn_weather_75_hourly_slider
        });

        iconSets.put(76, new int[] { DrawableIds.frn_weather_76_7day_detail,
                DrawableIds.frn_weather_76_7day,
                DrawableIds.frn_weather_76_daily_forecast,
                DrawableIds.frn_weather_76_hourly_slider
        });

        iconSets.put(77, new int[] { DrawableIds.frn_weather_77_7day_detail,
                DrawableIds.frn_weather_77_7day,
                DrawableIds.frn_weather_77_daily_forecast,
                DrawableIds.frn_weather_77_hourly_slider
        });

        iconSets.put(78, new int[] { DrawableIds.frn_weather_78_7day_detail,
                DrawableIds.frn_weather_78_7day,
                DrawableIds.frn_weather_78_daily_forecast,
                DrawableIds.frn_weather_78_hourly_slider
        });

        iconSets.put(79, new int[] { DrawableIds.frn_weather_79_7day_detail,
                DrawableIds.frn_weather_79_7day,
                DrawableIds.frn_weather_79_daily_forecast,
                DrawableIds.frn_weather_79_hourly_slider
        });

        iconSets.put(80, new int[] { DrawableIds.frn_weather_80_7day_detail,
                DrawableIds.frn_weather_80_7day,
                DrawableIds.frn_weather_80_daily_forecast,
                DrawableIds.frn_weather_80_hourly_slider
        });

        iconSets.put(81, new int[] { DrawableIds.frn_weather_81_7day_detail,
                DrawableIds.frn_weather_81_7day,
                DrawableIds.frn_weather_81_daily_forecast,
                DrawableIds.frn_weather_81_hourly_slider
        });

        iconSets.put(82, new int[] { DrawableIds.frn_weather_82_7day_detail,
                DrawableIds.frn_weather_82_7day,
                DrawableIds.frn_weather_82_daily_forecast,
                DrawableIds.frn_weather_82_hourly_slider
        });

        iconSets.put(83, new int[] { DrawableIds.frn_weather_83_7day_detail,
                DrawableIds.frn_weather_83_7day,
                DrawableIds.frn_weather_83_daily_forecast,
                DrawableIds.frn_weather_83_hourly_slider
        });

        iconSets.put(84, new int[] { DrawableIds.frn_weather_84_7day_detail,
                DrawableIds.frn_weather_84_7day,
                DrawableIds.frn_weather_84_daily_forecast,
                DrawableIds.frn_weather_84_hourly_slider
        });

        iconSets.put(85, new int[] { DrawableIds.frn_weather_85_7day_detail,
                DrawableIds.frn_weather_85_7day,
                DrawableIds.frn_weather_85_daily_forecast,
                DrawableIds.frn_weather_85_hourly_slider
        });

        iconSets.put(86, new int[] { DrawableIds.frn_weather_86_7day_detail,
                DrawableIds.frn_weather_86_7day,
                DrawableIds.frn_weather_86_daily_forecast,
                DrawableIds.frn_weather_86_hourly_slider
        });

        iconSets.put(87, new int[] { DrawableIds.frn_weather_87_7day_detail,
                DrawableIds.frn_weather_87_7day,
                DrawableIds.frn_weather_87_daily_forecast,
                DrawableIds.frn_weather_87_hourly_slider
        });

        iconSets.put(88, new int[] { DrawableIds.frn_weather_88_7day_detail,
                DrawableIds.frn_weather_88_7day,
                DrawableIds.frn_weather_88_daily_forecast,
                DrawableIds.frn_weather_88_hourly_slider
        });

        iconSets.put(89, new int[] { DrawableIds.frn_weather_89_7day_detail,
                DrawableIds.frn_weather_89_7day,
                DrawableIds.frn_weather_89_daily_forecast,
                DrawableIds.frn_weather_89_hourly_slider
        });

        iconSets.put(90, new int[] { DrawableIds.frn_weather_90_7day_detail,
                DrawableIds.frn_weather_90_7day,
                DrawableIds.frn_weather_90_daily_forecast,
                DrawableIds.frn_weather_90_hourly_slider
        });

        iconSets.put(91, new int[] { DrawableIds.frn_weather_91_7day_detail,
                DrawableIds.frn_weather_91_7day,
                DrawableIds.frn_weather_91_daily_forecast,
                DrawableIds.frn_weather_91_hourly_slider
        });

        iconSets.put(92, new int[] { DrawableIds.frn_weather_92_7day_detail,
                DrawableIds.frn_weather_92_7day,
                DrawableIds.frn_weather_92_daily_forecast,
                DrawableIds.frn_weather_92_hourly_slider
        });

        iconSets.put(93, new int[] { DrawableIds.frn_weather_93_7day_detail,
                DrawableIds.frn_weather_93_7day,
                DrawableIds.frn_weather_93_daily_forecast,
                DrawableIds.frn_weather_93_hourly_slider
        });

        iconSets.put(94, new int[] { DrawableIds.frn_weather_94_7day_detail,
                DrawableIds.frn_weather_94_7day,
                DrawableIds.frn_weather_94_daily_forecast,
                DrawableIds.frn_weather_94_hourly_slider
        });

        iconSets.put(95, new int[] { DrawableIds.frn_weather_95_7day_detail,
                DrawableIds.frn_weather_95_7day,
                DrawableIds.frn_weather_95_daily_forecast,
                DrawableIds.frn_weather_95_hourly_slider
        });

        iconSets.put(96, new int[] { DrawableIds.frn_weather_96_7day_detail,
                DrawableIds.frn_weather_96_7day,
                DrawableIds.frn_weather_96_daily_forecast,
                DrawableIds.frn_weather_96_hourly_slider
        });

        iconSets.put(97, new int[] { DrawableIds.frn_weather_97_7day_detail,
                DrawableIds.frn_weather_97_7day,
                DrawableIds.frn_weather_97_daily_forecast,
                DrawableIds.frn_weather_97_hourly_slider
        });

        iconSets.put(98, new int[] { DrawableIds.frn_weather_98_7day_detail,
                DrawableIds.frn_weather_98_7day,
                DrawableIds.frn_weather_98_daily_forecast,
                DrawableIds.frn_weather_98_hourly_slider
        });

        iconSets.put(99, new int[] { DrawableIds.frn_weather_99_7day_detail,
                DrawableIds.frn_weather_99_7day,
                DrawableIds.frn_weather_99_daily_forecast,
                DrawableIds.frn_weather_99_hourly_slider
        });

        iconSets.put(100, new int[] { DrawableIds.frn_weather_100_7day_detail,
                DrawableIds.frn_weather_100_7day,
                DrawableIds.frn_weather_100_daily_forecast,
                DrawableIds.frn_weather_100_hourly_slider
        });

        iconSets.put(101, new int[] { DrawableIds.frn_weather_101_7day_detail,
                DrawableIds.frn_weather_101_7day,
                DrawableIds.frn_weather_101_daily_forecast,
                DrawableIds.frn_weather_101_hourly_slider
        });

        iconSets.put(102, new int[] { DrawableIds.frn_weather_102_7day_detail,
                DrawableIds.frn_weather_102_7day,
                DrawableIds.frn_weather_102_daily_forecast,
                DrawableIds.frn_weather_102_hourly_slider
        });

        iconSets.put(103, new int[] { DrawableIds.frn_weather_103_7day_detail,
                DrawableIds.frn_weather_103_7day,
                DrawableIds.frn_weather_103_daily_forecast,
                DrawableIds.frn_weather_103_hourly_slider
        });

        iconSets.put(104, new int[] { DrawableIds.frn_weather_104_7day_detail,
                DrawableIds.frn_weather_104_7day,
                DrawableIds.frn_weather_104_daily_forecast,
                DrawableIds.frn_weather_104_hourly_slider
        });

        iconSets.put(105, new int[] { DrawableIds.frn_weather_105_7day_detail,
                DrawableIds.frn_weather_105_7day,
                DrawableIds.frn_weather_105_daily_forecast,
                DrawableIds.frn_weather_105_hourly_slider
        });

        iconSets.put(106, new int[] { DrawableIds.frn_weather_106_7day_detail,
                DrawableIds.frn_weather_106_7day,
                DrawableIds.frn_weather_106_daily_forecast,
                DrawableIds.frn_weather_106_hourly_slider
        });

        iconSets.put(107, new int[] { DrawableIds.frn_weather_107_7day_detail,
                DrawableIds.frn_weather_107_7day,
                DrawableIds.frn_weather_107_daily_forecast,
                DrawableIds.frn_weather_107_hourly_slider
        });

        iconSets.put(108, new int[] { DrawableIds.frn_weather_108_7day_detail,
                DrawableIds.frn_weather_108_7day,
                DrawableIds.frn_weather_108_daily_forecast,
                DrawableIds.frn_weather_108_hourly_slider
        });

        iconSets.put(109, new int[] { DrawableIds.frn_weather_109_7day_detail,
                DrawableIds.frn_weather_109_7day,
                DrawableIds.frn_weather_109_daily_forecast,
                DrawableIds.frn_weather_109_hourly_slider
        });

        iconSets.put(110, new int[] { DrawableIds.frn_weather_110_7day_detail,
                DrawableIds.frn_weather_110_7day,
                DrawableIds.frn_weather_110_daily_forecast,
                DrawableIds.frn_weather_110_hourly_slider
        });

        iconSets.put(111, new int[] { DrawableIds.frn_weather_111_7day_detail,
                DrawableIds.frn_weather_111_7day,
                DrawableIds.frn_weather_111_daily_forecast,
                DrawableIds.frn_weather_111_hourly_slider
        });

        iconSets.put(112, new int[] { DrawableIds.frn_weather_112_7day_detail,
                DrawableIds.frn_weather_112_7day,
                DrawableIds.frn_weather_112_daily_forecast,
                DrawableIds.frn_weather_112_hourly_slider
        });

        iconSets.put(113, new int[] { DrawableIds.frn_weather_113_7day_detail,
                DrawableIds.frn_weather_113_7day,
                DrawableIds.frn_weather_113_daily_forecast,
                DrawableIds.frn_weather_113_hourly_slider
        });

        iconSets.put(114, new int[] { DrawableIds.frn_weather_114_7day_detail,
                DrawableIds.frn_weather_114_7day,
                DrawableIds.frn_weather_114_daily_forecast,
                DrawableIds.frn_weather_114_hourly_slider
        });

        iconSets.put(115, new int[] { DrawableIds.frn_weather_115_7day_detail,
                DrawableIds.frn_weather_115_7day,
                DrawableIds.frn_weather_115_daily_forecast,
                DrawableIds.frn_weather_115_hourly_slider
        });

        iconSets.put(116, new int[] { DrawableIds.frn_weather_116_7day_detail,
                DrawableIds.frn_weather_116_7day,
                DrawableIds.frn_weather_116_daily_forecast,
                DrawableIds.frn_weather_116_hourly_slider
        });
    }

    /**
     * Fills the day and night tables with the same 44 ids. After this call, getWeatherCode(10,
     * "day") gives 70 and getWeatherCode(10, "night") gives 104. Ids not listed, such as 1, read
     * as 0 from either table.
     */
    public static void initWeatherCodes() {

        dayCodes.put(0, 86);
        dayCodes.put(3, 75);
        dayCodes.put(5, 72);
        dayCodes.put(7, 86);
        dayCodes.put(10, 70);
        dayCodes.put(18, 78);
        dayCodes.put(31, 86);
        dayCodes.put(34, 86);
        dayCodes.put(36, 83);
        dayCodes.put(38, 81);
        dayCodes.put(41, 70);
        dayCodes.put(45, 70);
        dayCodes.put(49, 70);
        dayCodes.put(51, 76);
        dayCodes.put(53, 76);
        dayCodes.put(55, 76);
        dayCodes.put(56, 90);
        dayCodes.put(57, 90);
        dayCodes.put(61, 87);
        dayCodes.put(63, 82);
        dayCodes.put(65, 82);
        dayCodes.put(66, 89);
        dayCodes.put(67, 89);
        dayCodes.put(68, 79);
        dayCodes.put(69, 79);
        dayCodes.put(71, 77);
        dayCodes.put(73, 83);
        dayCodes.put(75, 83);
        dayCodes.put(79, 89);
        dayCodes.put(80, 87);
        dayCodes.put(81, 87);
        dayCodes.put(83, 79);
        dayCodes.put(84, 79);
        dayCodes.put(85, 79);
        dayCodes.put(86, 74);
        dayCodes.put(89, 74);
        dayCodes.put(90, 88);
        dayCodes.put(95, 96);
        dayCodes.put(97, 84);
        dayCodes.put(100, 85);
        dayCodes.put(101, 85);
        dayCodes.put(102, 66);
        dayCodes.put(103, 69);
        dayCodes.put(104, 67);

        // The night table keeps the day set for ids such as 0, 3, 18, 38, 68, 83 and 95, and swaps
        // in a different set for others. For example, 36 maps to 109 here against 83 by day, and
        // 100 maps to 97 against 85.
        nightCodes.put(0, 86);
        nightCodes.put(3, 75);
        nightCodes.put(5, 72);
        nightCodes.put(7, 86);
        nightCodes.put(10, 104);
        nightCodes.put(18, 78);
        nightCodes.put(31, 86);
        nightCodes.put(34, 86);
        nightCodes.put(36, 109);
        nightCodes.put(38, 81);
        nightCodes.put(41, 104);
        nightCodes.put(45, 104);
        nightCodes.put(49, 104);
        nightCodes.put(51, 105);
        nightCodes.put(53, 105);
        nightCodes.put(55, 105);
        nightCodes.put(56, 111);
        nightCodes.put(57, 111);
        nightCodes.put(61, 106);
        nightCodes.put(63, 107);
        nightCodes.put(65, 107);
        nightCodes.put(66, 112);
        nightCodes.put(67, 112);
        nightCodes.put(68, 79);
        nightCodes.put(69, 79);
        nightCodes.put(71, 108);
        nightCodes.put(73, 109);
        nightCodes.put(75, 109);
        nightCodes.put(79, 112);
        nightCodes.put(80, 106);
        nightCodes.put(81, 106);
        nightCodes.put(83, 79);
        nightCodes.put(84, 79);
        nightCodes.put(85, 79);
        nightCodes.put(86, 114);
        nightCodes.put(89, 114);
        nightCodes.put(90, 110);
        nightCodes.put(95, 96);
        nightCodes.put(97, 116);
        nightCodes.put(100, 97);
        nightCodes.put(101, 97);
        nightCodes.put(102, 98);
        nightCodes.put(103, 99);
        nightCodes.put(104, 103);
    }

    /**
     * Fills the type-name table with 58 two-letter prefixes. Until this runs, getAlertTypeName
     * returns null for every code of length two or more.
     */
    public static void initAlertTypes() {
        alertTypeNames.put("AF", "Ashfall");
        alertTypeNames.put("AS", "Air Stagnation");
        alertTypeNames.put("BS", "Blowing Snow");
        alertTypeNames.put("BW", "Brisk Wind");
        alertTypeNames.put("BZ", "Blizzard");
        alertTypeNames.put("CF", "Coastal Flood");
        alertTypeNames.put("DS", "Dust Storm");
        alertTypeNames.put("DU", "Blowing Dust");
        alertTypeNames.put("EC", "Extreme Cold");
        alertTypeNames.put("EH", "Extensive Heat");
        alertTypeNames.put("EW", "Extreme Wind");
        alertTypeNames.put("FA", "Areal Flood");
        alertTypeNames.put("FF", "Flash Flood");
        alertTypeNames.put("FG", "Dense Fog");
        alertTypeNames.put("FL", "Flood");
        alertTypeNames.put("FR", "Frost");
        alertTypeNames.put("FW", "Fire Weather");
        alertTypeNames.put("FZ", "Freeze");
        alertTypeNames.put("GL", "gale");
        alertTypeNames.put("HF", "Hurricane Force Wind");
        alertTypeNames.put("HI", "Inland Hurricane");
        alertTypeNames.put("HS", "Heavy Snow");
        alertTypeNames.put("HT", "Heat");
        alertTypeNames.put("HU", "Hurricane");
        alertTypeNames.put("HW", "High Wind");
        alertTypeNames.put("HY", "Hydrologic");
        alertTypeNames.put("HZ", "Hard Freeze");
        alertTypeNames.put("IP", "Sleet");
        alertTypeNames.put("IS", "Ice Storm");
        alertTypeNames.put("LB", "Effect And Blowing Snow");
        alertTypeNames.put("LE", "Effect Snow");
        alertTypeNames.put("LO", "Low Watter");
        alertTypeNames.put("LS", "Lakeshore Flood");
        alertTypeNames.put("LW", "Lake Wind");
        alertTypeNames.put("MA", "Marine");
        alertTypeNames.put("RB", "Small Craft For Rough Bar");
        alertTypeNames.put("SB", "Snow And Blowing Snow");
        alertTypeNames.put("SC", "Small Craft");
        alertTypeNames.put("SE", "Hazardous Seas");
        alertTypeNames.put("SI", "Small Craft For Winds");
        alertTypeNames.put("SM", "Dense Smoke");
        alertTypeNames.put("SN", "Snow");
        alertTypeNames.put("SR", "Storm");
        alertTypeNames.put("SU", "High Surf");
        alertTypeNames.put("SV", "Severe Thunderstorm");
        alertTypeNames.put("SW", "Small Craft For Hazardous Sea");
        alertTypeNames.put("TI", "Inland Tropical Storm");
        alertTypeNames.put("TO", "Tornado");
        alertTypeNames.put("TR", "Tropical Storm");
        alertTypeNames.put("TS", "Tsunami");
        alertTypeNames.put("TY", "Typhoon");
        alertTypeNames.put("UP", "Ice Accretion");
        alertTypeNames.put("WC", "Wind Chill");
        alertTypeNames.put("WI", "Wind");
        alertTypeNames.put("WS", "Winter Storm");
        alertTypeNames.put("WW", "Winter Weather");
        alertTypeNames.put("ZF", "Freezing Fog");
        alertTypeNames.put("ZR", "Freezing Rain");
    }

    /**
     * Keys are one-character strings because getAlertLevel builds its key with String.valueOf on a
     * single char. For example, code "TOA" reads 'A' and yields "Watch".
     */
    public static void initAlertLevels() {
        alertLevels.put("W", "Warning");
        alertLevels.put("A", "Watch");
        alertLevels.put("Y", "Advisory");
        alertLevels.put("S", "Statement");
        alertLevels.put("F", "Forecast");
        alertLevels.put("O", "Outlook");
        alertLevels.put("N", "Synopsis");
    }

    /**
     * Fills both alertKeywords and alertIcons, and getAlertIcon needs both. Before this runs,
     * every headline falls through to the default alert drawable.
     */
    public static void initAlertKeywords() {
        alertKeywords.put("fire", "fire");
        alertKeywords.put("volcano", "fire");

        alertKeywords.put("flood", "flood");
        alertKeywords.put("surge", "flood");
        alertKeywords.put("tsunami", "flood");

        alertKeywords.put("avalanche", "land");
        alertKeywords.put("earthquake", "land");

        alertKeywords.put("humidity", "humidity");
        alertKeywords.put("humidex", "humidity");

        alertKeywords.put("heat", "heat");
        alertKeywords.put("uv", "heat");

        alertKeywords.put("hurricane", "hurricane");
        alertKeywords.put("tropical", "hurricane");
        alertKeywords.put("typhoon", "hurricane");
        alertKeywords.put("waterspout", "hurricane");

        alertKeywords.put("air", "air");
        alertKeywords.put("aviation", "air");
        alertKeywords.put("fog", "air");
        alertKeywords.put("fog-smoke", "air");
        alertKeywords.put("wind", "air");

        // Words are grouped by the icon they share, so "hail" and "winter" show the blizzard icon
        // just as "blizzard" does.
        alertKeywords.put("arctic", "blizzard");
        alertKeywords.put("blizzard", "blizzard");
        alertKeywords.put("hail", "blizzard");
        alertKeywords.put("winter", "blizzard");

        alertKeywords.put("ashfall", "debris");
        alertKeywords.put("dust", "debris");
        alertKeywords.put("smoke", "debris");

        alertKeywords.put("rain", "rain");
        alertKeywords.put("rainfall", "rain");

        alertKeywords.put("seas", "sea");
        alertKeywords.put("surf", "sea");
        alertKeywords.put("hydrologic", "sea");
        alertKeywords.put("water", "sea");
        alertKeywords.put("marine", "sea");
        alertKeywords.put("current", "sea");
        alertKeywords.put("craft", "sea");

        alertKeywords.put("evacuation", "shelter");
        alertKeywords.put("law", "shelter");
        alertKeywords.put("shelter", "shelter");

        // "cold", "freeze", "freezing", "frost" and "chill" all resolve to the snow icon.
        // "Freezing Rain" therefore gets the snow icon, because "freezing" is the first word in it
        // that has a key.
        alertKeywords.put("snow", "snow");
        alertKeywords.put("cold", "snow");
        alertKeywords.put("freeze", "snow");
        alertKeywords.put("freezing", "snow");
        alertKeywords.put("frost", "snow");
        alertKeywords.put("chill", "snow");

        alertKeywords.put("thunderstorm", "storm");
        alertKeywords.put("thunderstorms", "storm");
        alertKeywords.put("storm", "storm");
        alertKeywords.put("weather", "storm");
        alertKeywords.put("special", "storm");

        // "gale" and "extreme" sit in the tornado group, so a headline whose first matching token
        // is one of these shows the tornado icon.
        alertKeywords.put("funnel", "tornado");
        alertKeywords.put("extreme", "tornado");
        alertKeywords.put("gale", "tornado");
        alertKeywords.put("landspout", "tornado");
        alertKeywords.put("convective", "tornado");
        alertKeywords.put("tornado", "tornado");
        alertKeywords.put("wreckhouse", "tornado");

        alertKeywords.put("hazardous", "toxic");
        alertKeywords.put("hazard", "toxic");
        alertKeywords.put("nuclear", "toxic");

        // Keys here are exactly the 16 distinct category values used above. A new category added
        // to alertKeywords needs an entry here too, or getAlertIcon would unbox null and throw
        // NullPointerException.
        alertIcons.put("fire", DrawableIds.frn_ic_weather_alert_fire);
        alertIcons.put("flood", DrawableIds.frn_ic_weather_alert_flood);
        alertIcons.put("land", DrawableIds.frn_ic_weather_alert_land);
        alertIcons.put("humidity", DrawableIds.frn_ic_weather_alert_humidity);
        alertIcons.put("heat", DrawableIds.frn_ic_weather_alert_heat);
        alertIcons.put("hurricane", DrawableIds.frn_ic_weather_alert_hurricane);
        alertIcons.put("air", DrawableIds.frn_ic_weather_alert_air);
        alertIcons.put("blizzard", DrawableIds.frn_ic_weather_alert_blizzard);
        alertIcons.put("debris", DrawableIds.frn_ic_weather_alert_debris);
        alertIcons.put("rain", DrawableIds.frn_ic_weather_alert_rain);
        alertIcons.put("sea", DrawableIds.frn_ic_weather_alert_sea);
        alertIcons.put("shelter", DrawableIds.frn_ic_weather_alert_shelter);
        alertIcons.put("snow", DrawableIds.frn_ic_weather_alert_snow);
        alertIcons.put("storm", DrawableIds.frn_ic_weather_alert_storm);
        alertIcons.put("tornado", DrawableIds.frn_ic_weather_alert_tornado);
        alertIcons.put("toxic", DrawableIds.frn_ic_weather_alert_toxic);
    }

    /**
     * Looks up the array for setId and indexes it with type. A missing set, including setId 0 from
     * an unknown condition id, returns defaultValue. A present set indexed outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException, since type is not range-checked.
     */
    public static int getIconOrDefault(int type, int setId, int defaultValue)
    {
        int[] set = iconSets.get(setId);
        return set == null ? defaultValue : set[type];
    }

    /**
     * Uses -1 as the not-found result. As a full chain, getIcon(1, getWeatherCode(10, "day"))
     * first resolves set 70 and then returns DrawableIds.frn_weather_70_7day.
     */
    public static int getIcon(int type, int setId) {
        return getIconOrDefault(type, setId, -1);
    }

    /**
     * SparseIntArray.get returns 0 for a missing code, so the result is never null. An unknown id
     * gives 0, which getIcon then turns into -1. Any timeOfDay that fails the StringUtils.equalsIgnoreCase check with
     * "day" reads the night table.
     */
    public static Integer getWeatherCode(int id, String timeOfDay) {
        // The match ignores case, so "Day" and "DAY" read the day table: getWeatherCode(36, "Day")
        // gives 83, while getWeatherCode(36, "night") gives 109. The int from the table is
        // autoboxed into the Integer return value.
        return StringUtils.equalsIgnoreCase(timeOfDay, "day") ? dayCodes.get(id) : nightCodes.get(id);
    }

    // The first two characters of an alert code name the phenomenon.
    public static String getAlertTypeName(String code) {
        // Only the first two characters are read and the rest is ignored, so "TOW" and "TOA" both
        // give "Tornado". A null or one-character code gives "", but an unknown two-letter prefix
        // gives null, so callers see two different empty results.
        return (code != null && code.length() > 1) ? alertTypeNames.get(code.substring(0, 2)) : "";
    }

    // The third character of an alert code names its level.
    public static String getAlertLevel(String code) {
        // Stays "" for a null code or one shorter than three characters.
        String level = "";
        if(code != null && code.length() > 2) {
            char[] chars = code.toCharArray();
            // Only the character at index 2 is looked up. For example, "SVW" gives "Warning",
            // while a third character with no entry, such as 'X', gives null rather than "".
            level = alertLevels.get(String.valueOf(chars[2]));
        }
        return level;
    }

    /**
     * A null headline throws NullPointerException at toLowerCase, because it is not checked first.
     */
    public static int getAlertIcon(String headline) {
        // "extreme" is joined to the following word before splitting
        headline = headline.toLowerCase().replace("extreme ", "extreme");
        // Splitting on a single space keeps punctuation attached, so a token must equal a key
        // exactly. For example, "flood," does not match "flood", and two spaces in a row yield an
        // empty token that matches nothing.
        String[] words = headline.split(" ");
        // Words are tried from left to right and the first one with a key wins. For example,
        // "Winter Storm Warning" becomes "winter", "storm", "warning", and "winter" returns the
        // blizzard icon before "storm" is ever tried.
        for(String word : words) {
            String alertType = alertKeywords.get(word);
            if(alertType != null) {

                // alertIcons.get returns an Integer that is unboxed to int here. This is sound
                // only because every category value in alertKeywords has an icon entry.
                return alertIcons.get(alertType);
            }
        }
        // Returned when no token matches a key. That covers empty headlines, and every headline
        // when initAlertKeywords has not been called.
        return DrawableIds.frn_ic_weather_alert_default;
    }
}
