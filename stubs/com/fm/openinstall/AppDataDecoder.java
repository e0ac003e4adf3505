// Stand-in for the OpenInstall SDK (com.fm.openinstall): written from the callers in this project.
package com.fm.openinstall;

import com.fm.openinstall.model.AppData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Turns the {"c": .., "d": ..} JSON that SdkCore hands to the callbacks into AppData with
 * OpenInstallApi's own parser (its private parseAppData), so there is one decoder.
 */
final class AppDataDecoder {

    private static Method parseAppData;

    private AppDataDecoder() {
    }

    /** Null for null or empty JSON; throws what the parser throws for malformed JSON. */
    static synchronized AppData decode(OpenInstallApi api, String json) throws Exception {
        if (parseAppData == null) {
            Method method = OpenInstallApi.class.getDeclaredMethod("parseAppData", String.class);
            method.setAccessible(true);
            parseAppData = method;
        }
        try {
            return (AppData) parseAppData.invoke(api, json);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw e;
        }
    }
}
