package me.talvitor.hardcoremode.Librrary;

public class Numeric {

    // true for a whole or decimal number such as 30, -2 or 2.5
    public static boolean check(String text) {
        return text != null && text.matches("-?\\d+(\\.\\d+)?");
    }
}
