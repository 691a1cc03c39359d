package fr.jalravik.coinflip.utils;

public class ColorUtils {

    /**
     * Turns '&' colour and format codes (0-9, a-f, k-o, r) into the server's '§' codes. Any other
     * '&' is left as it is.
     */
    public static String colorize(String text) {
        return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }
}
