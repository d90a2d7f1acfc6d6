package com.talvirio.sdk.ads.configration;

/**
 * Whether an ad network's SDK is in the app, judged by its main class.
 */
public class ConfigCheckHelper {

    public static boolean checkIfPackageMainClass(String className) {
        try {
            // forName also initializes the class; a class whose dependencies fail to link counts
            // as missing.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
