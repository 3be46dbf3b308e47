package me.talvitor.hardcoremode;

// Ban times are minutes with a fraction, written as minutes and seconds.
class DeathBanTest extends DeathBanTests {

    String time(double minutes) {
        return (int) minutes + " min " + Math.round(minutes % 1 * 60) + " sec";
    }

    long seconds(double minutes) {
        return Math.round(minutes * 60);
    }
}
