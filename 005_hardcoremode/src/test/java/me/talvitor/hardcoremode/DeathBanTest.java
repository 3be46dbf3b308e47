package me.talvitor.hardcoremode;

// Ban times are whole minutes.
class DeathBanTest extends DeathBanTests {

    String time(double minutes) {
        return (int) minutes + " minutes";
    }

    long seconds(double minutes) {
        return (int) minutes * 60;
    }
}
