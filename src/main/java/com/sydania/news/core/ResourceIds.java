/*
 * Exposes generated Android resource identifiers as named int constants, grouped into one nested
 * class for string resources and one for drawable resources. Every field is assigned the R field
 * of exactly the same name and kind, so each constant equals that resource's id, and a renamed or
 * deleted resource makes this class fail to compile rather than fail later at lookup. No methods,
 * mutable state or call order are involved: every field is static and final, and readers only take
 * values from it. Within each group the entries are kept in plain character order of their names,
 * which places the numbered drawables by spelling rather than by numeric value.
 */
package com.sydania.news.core;

import com.sydania.news.R;

/** Resource ids of the core module's strings and drawables. */
public final class ResourceIds {
  /**
   * Holds five string ids: app_name followed by four frn_weather_ entries. Each is a direct copy
   * of R.string's field with the same name, so adding a string means adding one line here that
   * names the new R.string field.
   */
  public static final class StringIds {
    /**
     * The only entry without the frn_ prefix, and the first one, because "a" sorts before "f". It
     * still follows the same-name rule as every other field.
     */
    public static final int app_name = R.string.app_name;

    /**
     * The four frn_weather_ strings run borough, city, county, parish, which is alphabetical. A
     * new entry such as one ending in _district would go between county and parish to keep that
     * order.
     */
    public static final int frn_weather_borough = R.string.frn_weather_borough;

    public static final int frn_weather_city = R.string.frn_weather_city;

    public static final int frn_weather_county = R.string.frn_weather_county;

    /**
     * Last string entry. The blank lines after it only separate the two nested classes.
     */
    public static final int frn_weather_parish = R.string.frn_weather_parish;
  }


  /**
   * Holds 234 drawable ids in three runs: 17 alert icons, 208 numbered entries, then 9 single
   * icons. Each value is R.drawable's field of the same name, so the list must change whenever
   * drawable resources are added or renamed.
   */
  public static final class DrawableIds {
    /**
     * Alert icons all share the prefix frn_ic_weather_alert_ and are sorted by the trailing word.
     * The whole run comes before the frn_weather_ entries because "ic" sorts before "weather".
     */
    public static final int frn_ic_weather_alert_air = R.drawable.frn_ic_weather_alert_air;

    /**
     * From here most alert entries are wrapped onto two lines. The wrapping is formatting only;
     * the value is still the R.drawable field of the same name.
     */
    public static final int frn_ic_weather_alert_blizzard =
        R.drawable.frn_ic_weather_alert_blizzard;

    public static final int frn_ic_weather_alert_debris =
        R.drawable.frn_ic_weather_alert_debris;

    /**
     * "default" sits between debris and fire only because of its spelling. Nothing in this class
     * treats it differently from the other alert icons.
     */
    public static final int frn_ic_weather_alert_default =
        R.drawable.frn_ic_weather_alert_default;

    public static final int frn_ic_weather_alert_fire =
        R.drawable.frn_ic_weather_alert_fire;

    public static final int frn_ic_weather_alert_flood =
        R.drawable.frn_ic_weather_alert_flood;

    public static final int frn_ic_weather_alert_heat =
        R.drawable.frn_ic_weather_alert_heat;

    public static final int frn_ic_weather_alert_humidity =
        R.drawable.frn_ic_weather_alert_humidity;

    /**
     * humidity comes before hurricane because "m" sorts before "r" at the third letter, not by any
     * grouping of kinds.
     */
    public static final int frn_ic_weather_alert_hurricane =
        R.drawable.frn_ic_weather_alert_hurricane;

    public static final int frn_ic_weather_alert_land =
        R.drawable.frn_ic_weather_alert_land;

    public static final int frn_ic_weather_alert_rain =
        R.drawable.frn_ic_weather_alert_rain;

    public static final int frn_ic_weather_alert_sea =
        R.drawable.frn_ic_weather_alert_sea;

    public static final int frn_ic_weather_alert_shelter =
        R.drawable.frn_ic_weather_alert_shelter;

    public static final int frn_ic_weather_alert_snow =
        R.drawable.frn_ic_weather_alert_snow;

    public static final int frn_ic_weather_alert_storm =
        R.drawable.frn_ic_weather_alert_storm;

    public static final int frn_ic_weather_alert_tornado =
        R.drawable.frn_ic_weather_alert_tornado;

    /**
     * Last of the 17 alert icons; "toxic" follows "tornado" because "x" sorts after "r".
     */
    public static final int frn_ic_weather_alert_toxic =
        R.drawable.frn_ic_weather_alert_toxic;

    /**
     * Starts the numbered run. Each number N has exactly four entries in a fixed order: N_7day,
     * N_7day_detail, N_daily_forecast, N_hourly_slider. That order is alphabetical because "7day"
     * is a prefix of "7day_detail", and "7" sorts before "d", which sorts before "h". For N = 100
     * those are this line and the next three.
     */
    public static final int frn_weather_100_7day = R.drawable.frn_weather_100_7day;

    /**
     * The detail variant follows the plain 7day entry for the same number.
     */
    public static final int frn_weather_100_7day_detail = R.drawable.frn_weather_100_7day_detail;

    /**
     * The daily_forecast variant is third for each number.
     */
    public static final int frn_weather_100_daily_forecast = R.drawable.frn_weather_100_daily_forecast;

    /**
     * The hourly_slider variant closes each number's group of four. The next line starts number
     * 101 with its 7day entry.
     */
    public static final int frn_weather_100_hourly_slider = R.drawable.frn_weather_100_hourly_slider;

    public static final int frn_weather_101_7day = R.drawable.frn_weather_101_7day;

    public static final int frn_weather_101_7day_detail = R.drawable.frn_weather_101_7day_detail;

    public static final int frn_weather_101_daily_forecast = R.drawable.frn_weather_101_daily_forecast;

    public static final int frn_weather_101_hourly_slider = R.drawable.frn_weather_101_hourly_slider;

    public static final int frn_weather_102_7day = R.drawable.frn_weather_102_7day;

    public static final int frn_weather_102_7day_detail = R.drawable.frn_weather_102_7day_detail;

    public static final int frn_weather_102_daily_forecast = R.drawable.frn_weather_102_daily_forecast;

    public static final int frn_weather_102_hourly_slider = R.drawable.frn_weather_102_hourly_slider;

    public static final int frn_weather_103_7day = R.drawable.frn_weather_103_7day;

    public static final int frn_weather_103_7day_detail = R.drawable.frn_weather_103_7day_detail;

    public static final int frn_weather_103_daily_forecast = R.drawable.frn_weather_103_daily_forecast;

    public static final int frn_weather_103_hourly_slider = R.drawable.frn_weather_103_hourly_slider;

    public static final int frn_weather_104_7day = R.drawable.frn_weather_104_7day;

    public static final int frn_weather_104_7day_detail = R.drawable.frn_weather_104_7day_detail;

    public static final int frn_weather_104_daily_forecast = R.drawable.frn_weather_104_daily_forecast;

    public static final int frn_weather_104_hourly_slider = R.drawable.frn_weather_104_hourly_slider;

    public static final int frn_weather_105_7day = R.drawable.frn_weather_105_7day;

    public static final int frn_weather_105_7day_detail = R.drawable.frn_weather_105_7day_detail;

    public static final int frn_weather_105_daily_forecast = R.drawable.frn_weather_105_daily_forecast;

    public static final int frn_weather_105_hourly_slider = R.drawable.frn_weather_105_hourly_slider;

    public static final int frn_weather_106_7day = R.drawable.frn_weather_106_7day;

    public static final int frn_weather_106_7day_detail = R.drawable.frn_weather_106_7day_detail;

    public static final int frn_weather_106_daily_forecast = R.drawable.frn_weather_106_daily_forecast;

    public static final int frn_weather_106_hourly_slider = R.drawable.frn_weather_106_hourly_slider;

    public static final int frn_weather_107_7day = R.drawable.frn_weather_107_7day;

    public static final int frn_weather_107_7day_detail = R.drawable.frn_weather_107_7day_detail;

    public static final int frn_weather_107_daily_forecast = R.drawable.frn_weather_107_daily_forecast;

    public static final int frn_weather_107_hourly_slider = R.drawable.frn_weather_107_hourly_slider;

    public static final int frn_weather_108_7day = R.drawable.frn_weather_108_7day;

    public static final int frn_weather_108_7day_detail = R.drawable.frn_weather_108_7day_detail;

    public static final int frn_weather_108_daily_forecast = R.drawable.frn_weather_108_daily_forecast;

    public static final int frn_weather_108_hourly_slider = R.drawable.frn_weather_108_hourly_slider;

    public static final int frn_weather_109_7day = R.drawable.frn_weather_109_7day;

    public static final int frn_weather_109_7day_detail = R.drawable.frn_weather_109_7day_detail;

    public static final int frn_weather_109_daily_forecast = R.drawable.frn_weather_109_daily_forecast;

    public static final int frn_weather_109_hourly_slider = R.drawable.frn_weather_109_hourly_slider;

    /**
     * Numbers 100 through 116 come first: 17 numbers of four entries, 68 fields in all. Within
     * this run the order matches numeric order because every name has three digits.
     */
    public static final int frn_weather_110_7day = R.drawable.frn_weather_110_7day;

    public static final int frn_weather_110_7day_detail = R.drawable.frn_weather_110_7day_detail;

    public static final int frn_weather_110_daily_forecast = R.drawable.frn_weather_110_daily_forecast;

    public static final int frn_weather_110_hourly_slider = R.drawable.frn_weather_110_hourly_slider;

    public static final int frn_weather_111_7day = R.drawable.frn_weather_111_7day;

    public static final int frn_weather_111_7day_detail = R.drawable.frn_weather_111_7day_detail;

    public static final int frn_weather_111_daily_forecast = R.drawable.frn_weather_111_daily_forecast;

    public static final int frn_weather_111_hourly_slider = R.drawable.frn_weather_111_hourly_slider;

    public static final int frn_weather_112_7day = R.drawable.frn_weather_112_7day;

    public static final int frn_weather_112_7day_detail = R.drawable.frn_weather_112_7day_detail;

    public static final int frn_weather_112_daily_forecast = R.drawable.frn_weather_112_daily_forecast;

    public static final int frn_weather_112_hourly_slider = R.drawable.frn_weather_112_hourly_slider;

    public static final int frn_weather_113_7day = R.drawable.frn_weather_113_7day;

    public static final int frn_weather_113_7day_detail = R.drawable.frn_weather_113_7day_detail;

    public static final int frn_weather_113_daily_forecast = R.drawable.frn_weather_113_daily_forecast;

    public static final int frn_weather_113_hourly_slider = R.drawable.frn_weather_113_hourly_slider;

    public static final int frn_weather_114_7day = R.drawable.frn_weather_114_7day;

    public static final int frn_weather_114_7day_detail = R.drawable.frn_weather_114_7day_detail;

    public static final int frn_weather_114_daily_forecast = R.drawable.frn_weather_114_daily_forecast;

    public static final int frn_weather_114_hourly_slider = R.drawable.frn_weather_114_hourly_slider;

    public static final int frn_weather_115_7day = R.drawable.frn_weather_115_7day;

    public static final int frn_weather_115_7day_detail = R.drawable.frn_weather_115_7day_detail;

    public static final int frn_weather_115_daily_forecast = R.drawable.frn_weather_115_daily_forecast;

    public static final int frn_weather_115_hourly_slider = R.drawable.frn_weather_115_hourly_slider;

    public static final int frn_weather_116_7day = R.drawable.frn_weather_116_7day;

    public static final int frn_weather_116_7day_detail = R.drawable.frn_weather_116_7day_detail;

    public static final int frn_weather_116_daily_forecast = R.drawable.frn_weather_116_daily_forecast;

    /**
     * Last three-digit entry. The next line jumps back to 65 because names are compared character
     * by character. At the first differing position "1" from 116 sorts before "6" from 65. A new
     * number 117 or 64 would go between this line and the next: 117 first, since "1" sorts before
     * "6", then 64, since "4" sorts before "5".
     */
    public static final int frn_weather_116_hourly_slider = R.drawable.frn_weather_116_hourly_slider;

    /**
     * Numbers 65 through 99 follow, 35 numbers of four entries, 140 fields. Together with the 100
     * to 116 run this covers every number from 65 to 116 with no gaps: 52 numbers and 208 fields.
     */
    public static final int frn_weather_65_7day = R.drawable.frn_weather_65_7day;

    public static final int frn_weather_65_7day_detail = R.drawable.frn_weather_65_7day_detail;

    public static final int frn_weather_65_daily_forecast = R.drawable.frn_weather_65_daily_forecast;

    public static final int frn_weather_65_hourly_slider = R.drawable.frn_weather_65_hourly_slider;

    public static final int frn_weather_66_7day = R.drawable.frn_weather_66_7day;

    public static final int frn_weather_66_7day_detail = R.drawable.frn_weather_66_7day_detail;

    public static final int frn_weather_66_daily_forecast = R.drawable.frn_weather_66_daily_forecast;

    public static final int frn_weather_66_hourly_slider = R.drawable.frn_weather_66_hourly_slider;

    public static final int frn_weather_67_7day = R.drawable.frn_weather_67_7day;

    public static final int frn_weather_67_7day_detail = R.drawable.frn_weather_67_7day_detail;

    public static final int frn_weather_67_daily_forecast = R.drawable.frn_weather_67_daily_forecast;

    public static final int frn_weather_67_hourly_slider = R.drawable.frn_weather_67_hourly_slider;

    public static final int frn_weather_68_7day = R.drawable.frn_weather_68_7day;

    public static final int frn_weather_68_7day_detail = R.drawable.frn_weather_68_7day_detail;

    public static final int frn_weather_68_daily_forecast = R.drawable.frn_weather_68_daily_forecast;

    public static final int frn_weather_68_hourly_slider = R.drawable.frn_weather_68_hourly_slider;

    public static final int frn_weather_69_7day = R.drawable.frn_weather_69_7day;

    public static final int frn_weather_69_7day_detail = R.drawable.frn_weather_69_7day_detail;

    public static final int frn_weather_69_daily_forecast = R.drawable.frn_weather_69_daily_forecast;

    public static final int frn_weather_69_hourly_slider = R.drawable.frn_weather_69_hourly_slider;

    /**
     * Two-digit names all have the same length, so here character order and numeric order agree.
     * 69 comes before 70 because "6" sorts before "7".
     */
    public static final int frn_weather_70_7day = R.drawable.frn_weather_70_7day;

    public static final int frn_weather_70_7day_detail = R.drawable.frn_weather_70_7day_detail;

    public static final int frn_weather_70_daily_forecast = R.drawable.frn_weather_70_daily_forecast;

    public static final int frn_weather_70_hourly_slider = R.drawable.frn_weather_70_hourly_slider;

    public static final int frn_weather_71_7day = R.drawable.frn_weather_71_7day;

    public static final int frn_weather_71_7day_detail = R.drawable.frn_weather_71_7day_detail;

    public static final int frn_weather_71_daily_forecast = R.drawable.frn_weather_71_daily_forecast;

    public static final int frn_weather_71_hourly_slider = R.drawable.frn_weather_71_hourly_slider;

    public static final int frn_weather_72_7day = R.drawable.frn_weather_72_7day;

    public static final int frn_weather_72_7day_detail = R.drawable.frn_weather_72_7day_detail;

    public static final int frn_weather_72_daily_forecast = R.drawable.frn_weather_72_daily_forecast;

    public static final int frn_weather_72_hourly_slider = R.drawable.frn_weather_72_hourly_slider;

    public static final int frn_weather_73_7day = R.drawable.frn_weather_73_7day;

    public static final int frn_weather_73_7day_detail = R.drawable.frn_weather_73_7day_detail;

    public static final int frn_weather_73_daily_forecast = R.drawable.frn_weather_73_daily_forecast;

    public static final int frn_weather_73_hourly_slider = R.drawable.frn_weather_73_hourly_slider;

    public static final int frn_weather_74_7day = R.drawable.frn_weather_74_7day;

    public static final int frn_weather_74_7day_detail = R.drawable.frn_weather_74_7day_detail;

    public static final int frn_weather_74_daily_forecast = R.drawable.frn_weather_74_daily_forecast;

    public static final int frn_weather_74_hourly_slider = R.drawable.frn_weather_74_hourly_slider;

    public static final int frn_weather_75_7day = R.drawable.frn_weather_75_7day;

    public static final int frn_weather_75_7day_detail = R.drawable.frn_weather_75_7day_detail;

    public static final int frn_weather_75_daily_forecast = R.drawable.frn_weather_75_daily_forecast;

    public static final int frn_weather_75_hourly_slider = R.drawable.frn_weather_75_hourly_slider;

    public static final int frn_weather_76_7day = R.drawable.frn_weather_76_7day;

    public static final int frn_weather_76_7day_detail = R.drawable.frn_weather_76_7day_detail;

    public static final int frn_weather_76_daily_forecast = R.drawable.frn_weather_76_daily_forecast;

    public static final int frn_weather_76_hourly_slider = R.drawable.frn_weather_76_hourly_slider;

    public static final int frn_weather_77_7day = R.drawable.frn_weather_77_7day;

    public static final int frn_weather_77_7day_detail = R.drawable.frn_weather_77_7day_detail;

    public static final int frn_weather_77_daily_forecast = R.drawable.frn_weather_77_daily_forecast;

    public static final int frn_weather_77_hourly_slider = R.drawable.frn_weather_77_hourly_slider;

    public static final int frn_weather_78_7day = R.drawable.frn_weather_78_7day;

    public static final int frn_weather_78_7day_detail = R.drawable.frn_weather_78_7day_detail;

    public static final int frn_weather_78_daily_forecast = R.drawable.frn_weather_78_daily_forecast;

    public static final int frn_weather_78_hourly_slider = R.drawable.frn_weather_78_hourly_slider;

    public static final int frn_weather_79_7day = R.drawable.frn_weather_79_7day;

    public static final int frn_weather_79_7day_detail = R.drawable.frn_weather_79_7day_detail;

    public static final int frn_weather_79_daily_forecast = R.drawable.frn_weather_79_daily_forecast;

    public static final int frn_weather_79_hourly_slider = R.drawable.frn_weather_79_hourly_slider;

    /**
     * Each number still contributes exactly four entries. Dropping or renaming one variant breaks
     * the four-per-number pattern that the rest of the run keeps.
     */
    public static final int frn_weather_80_7day = R.drawable.frn_weather_80_7day;

    public static final int frn_weather_80_7day_detail = R.drawable.frn_weather_80_7day_detail;

    public static final int frn_weather_80_daily_forecast = R.drawable.frn_weather_80_daily_forecast;

    public static final int frn_weather_80_hourly_slider = R.drawable.frn_weather_80_hourly_slider;

    public static final int frn_weather_81_7day = R.drawable.frn_weather_81_7day;

    public static final int frn_weather_81_7day_detail = R.drawable.frn_weather_81_7day_detail;

    public static final int frn_weather_81_daily_forecast = R.drawable.frn_weather_81_daily_forecast;

    public static final int frn_weather_81_hourly_slider = R.drawable.frn_weather_81_hourly_slider;

    public static final int frn_weather_82_7day = R.drawable.frn_weather_82_7day;

    public static final int frn_weather_82_7day_detail = R.drawable.frn_weather_82_7day_detail;

    public static final int frn_weather_82_daily_forecast = R.drawable.frn_weather_82_daily_forecast;

    public static final int frn_weather_82_hourly_slider = R.drawable.frn_weather_82_hourly_slider;

    public static final int frn_weather_83_7day = R.drawable.frn_weather_83_7day;

    public static final int frn_weather_83_7day_detail = R.drawable.frn_weather_83_7day_detail;

    public static final int frn_weather_83_daily_forecast = R.drawable.frn_weather_83_daily_forecast;

    public static final int frn_weather_83_hourly_slider = R.drawable.frn_weather_83_hourly_slider;

    public static final int frn_weather_84_7day = R.drawable.frn_weather_84_7day;

    public static final int frn_weather_84_7day_detail = R.drawable.frn_weather_84_7day_detail;

    public static final int frn_weather_84_daily_forecast = R.drawable.frn_weather_84_daily_forecast;

    public static final int frn_weather_84_hourly_slider = R.drawable.frn_weather_84_hourly_slider;

    public static final int frn_weather_85_7day = R.drawable.frn_weather_85_7day;

    public static final int frn_weather_85_7day_detail = R.drawable.frn_weather_85_7day_detail;

    public static final int frn_weather_85_daily_forecast = R.drawable.frn_weather_85_daily_forecast;

    public static final int frn_weather_85_hourly_slider = R.drawable.frn_weather_85_hourly_slider;

    public static final int frn_weather_86_7day = R.drawable.frn_weather_86_7day;

    public static final int frn_weather_86_7day_detail = R.drawable.frn_weather_86_7day_detail;

    public static final int frn_weather_86_daily_forecast = R.drawable.frn_weather_86_daily_forecast;

    public static final int frn_weather_86_hourly_slider = R.drawable.frn_weather_86_hourly_slider;

    public static final int frn_weather_87_7day = R.drawable.frn_weather_87_7day;

    public static final int frn_weather_87_7day_detail = R.drawable.frn_weather_87_7day_detail;

    public static final int frn_weather_87_daily_forecast = R.drawable.frn_weather_87_daily_forecast;

    public static final int frn_weather_87_hourly_slider = R.drawable.frn_weather_87_hourly_slider;

    public static final int frn_weather_88_7day = R.drawable.frn_weather_88_7day;

    public static final int frn_weather_88_7day_detail = R.drawable.frn_weather_88_7day_detail;

    public static final int frn_weather_88_daily_forecast = R.drawable.frn_weather_88_daily_forecast;

    public static final int frn_weather_88_hourly_slider = R.drawable.frn_weather_88_hourly_slider;

    /**
     * The order stays the same for every number: 7day, 7day_detail, daily_forecast, hourly_slider.
     * A search for one number's entries finds them on four consecutive declarations.
     */
    public static final int frn_weather_89_7day = R.drawable.frn_weather_89_7day;

    public static final int frn_weather_89_7day_detail = R.drawable.frn_weather_89_7day_detail;

    public static final int frn_weather_89_daily_forecast = R.drawable.frn_weather_89_daily_forecast;

    public static final int frn_weather_89_hourly_slider = R.drawable.frn_weather_89_hourly_slider;

    public static final int frn_weather_90_7day = R.drawable.frn_weather_90_7day;

    public static final int frn_weather_90_7day_detail = R.drawable.frn_weather_90_7day_detail;

    public static final int frn_weather_90_daily_forecast = R.drawable.frn_weather_90_daily_forecast;

    public static final int frn_weather_90_hourly_slider = R.drawable.frn_weather_90_hourly_slider;

    public static final int frn_weather_91_7day = R.drawable.frn_weather_91_7day;

    public static final int frn_weather_91_7day_detail = R.drawable.frn_weather_91_7day_detail;

    public static final int frn_weather_91_daily_forecast = R.drawable.frn_weather_91_daily_forecast;

    public static final int frn_weather_91_hourly_slider = R.drawable.frn_weather_91_hourly_slider;

    public static final int frn_weather_92_7day = R.drawable.frn_weather_92_7day;

    public static final int frn_weather_92_7day_detail = R.drawable.frn_weather_92_7day_detail;

    public static final int frn_weather_92_daily_forecast = R.drawable.frn_weather_92_daily_forecast;

    public static final int frn_weather_92_hourly_slider = R.drawable.frn_weather_92_hourly_slider;

    public static final int frn_weather_93_7day = R.drawable.frn_weather_93_7day;

    public static final int frn_weather_93_7day_detail = R.drawable.frn_weather_93_7day_detail;

    public static final int frn_weather_93_daily_forecast = R.drawable.frn_weather_93_daily_forecast;

    public static final int frn_weather_93_hourly_slider = R.drawable.frn_weather_93_hourly_slider;

    public static final int frn_weather_94_7day = R.drawable.frn_weather_94_7day;

    public static final int frn_weather_94_7day_detail = R.drawable.frn_weather_94_7day_detail;

    public static final int frn_weather_94_daily_forecast = R.drawable.frn_weather_94_daily_forecast;

    public static final int frn_weather_94_hourly_slider = R.drawable.frn_weather_94_hourly_slider;

    public static final int frn_weather_95_7day = R.drawable.frn_weather_95_7day;

    public static final int frn_weather_95_7day_detail = R.drawable.frn_weather_95_7day_detail;

    public static final int frn_weather_95_daily_forecast = R.drawable.frn_weather_95_daily_forecast;

    public static final int frn_weather_95_hourly_slider = R.drawable.frn_weather_95_hourly_slider;

    public static final int frn_weather_96_7day = R.drawable.frn_weather_96_7day;

    public static final int frn_weather_96_7day_detail = R.drawable.frn_weather_96_7day_detail;

    public static final int frn_weather_96_daily_forecast = R.drawable.frn_weather_96_daily_forecast;

    public static final int frn_weather_96_hourly_slider = R.drawable.frn_weather_96_hourly_slider;

    public static final int frn_weather_97_7day = R.drawable.frn_weather_97_7day;

    public static final int frn_weather_97_7day_detail = R.drawable.frn_weather_97_7day_detail;

    public static final int frn_weather_97_daily_forecast = R.drawable.frn_weather_97_daily_forecast;

    public static final int frn_weather_97_hourly_slider = R.drawable.frn_weather_97_hourly_slider;

    public static final int frn_weather_98_7day = R.drawable.frn_weather_98_7day;

    public static final int frn_weather_98_7day_detail = R.drawable.frn_weather_98_7day_detail;

    public static final int frn_weather_98_daily_forecast = R.drawable.frn_weather_98_daily_forecast;

    public static final int frn_weather_98_hourly_slider = R.drawable.frn_weather_98_hourly_slider;

    public static final int frn_weather_99_7day = R.drawable.frn_weather_99_7day;

    public static final int frn_weather_99_7day_detail = R.drawable.frn_weather_99_7day_detail;

    public static final int frn_weather_99_daily_forecast = R.drawable.frn_weather_99_daily_forecast;

    /**
     * Last numbered entry. The single icons that follow come after it because a digit sorts before
     * any lowercase letter, so "99" sorts before "high".
     */
    public static final int frn_weather_99_hourly_slider = R.drawable.frn_weather_99_hourly_slider;

    /**
     * Single icons start here and stay alphabetical. The high and low temperature pair is split by
     * "h" and "l", not kept side by side.
     */
    public static final int frn_weather_high_temperature =
        R.drawable.frn_weather_high_temperature;

    public static final int frn_weather_low_temperature =
        R.drawable.frn_weather_low_temperature;

    /**
     * moonrise precedes moonset because "r" sorts before "s". The same rule orders sunrise and
     * sunset at the end.
     */
    public static final int frn_weather_moonrise = R.drawable.frn_weather_moonrise;

    public static final int frn_weather_moonset = R.drawable.frn_weather_moonset;

    /**
     * no_weather_small sorts after the moon entries because "n" follows "m". It is the only single
     * icon whose name carries a size word.
     */
    public static final int frn_weather_no_weather_small =
        R.drawable.frn_weather_no_weather_small;

    /**
     * The two precip_drop entries differ only in their suffix. daily comes before hourly, as it
     * does in the numbered groups.
     */
    public static final int frn_weather_precip_drop_daily =
        R.drawable.frn_weather_precip_drop_daily;

    public static final int frn_weather_precip_drop_hourly =
        R.drawable.frn_weather_precip_drop_hourly;

    /**
     * sunrise and sunset close the drawable list. A new single icon goes wherever its name falls
     * alphabetically among these nine, not at the end by default.
     */
    public static final int frn_weather_sunrise = R.drawable.frn_weather_sunrise;

    /**
     * Final field of the class. Like every other field, it is valid only while an R.drawable field
     * of the same name exists.
     */
    public static final int frn_weather_sunset = R.drawable.frn_weather_sunset;
  }
}
