package com.braradex.mossi9a_3indama_tofakir.config;

public class AppConfig {
    /**
     * Endpoint for the list of promoted apps, read by other classes.
     */
    public static String apiUrl = "http://data.example/project_x/ringtones.json";
    public static int promoInterstitialClick = 3;
}
