package me.talvitor.hardcoremode.Librrary;

/**
 * Writes a time in minutes with a fraction as minutes and seconds: 2.5 is "2 min" and "30 sec".
 */
public class ConvertTime {

    // the seconds of the fraction, rounded
    public static int secTime(double time) {
        return (int) Math.round((time - (int) time) * 60);
    }

    public static String min(double time) {
        return (int) time + " min";
    }

    public static String sec(double time) {
        return secTime(time) + " sec";
    }
}
