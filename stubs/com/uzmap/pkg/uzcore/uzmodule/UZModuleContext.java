// Stand-in for the hybrid-app engine's call context (the host program that loads the module; no
// registry serves it): one script call's JSON arguments and its callback.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {
    private final JSONObject mArguments;

    public UZModuleContext(JSONObject arguments) {
        mArguments = arguments;
    }

    public int optInt(String name) {
        return mArguments.optInt(name);
    }

    /** A missing name gives "". */
    public String optString(String name) {
        return mArguments.optString(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return mArguments.optBoolean(name, fallback);
    }

    /** Hands ret to the script's callback: here one printed line; delete says the callback is done. */
    public void success(JSONObject ret, boolean delete) {
        System.out.println("  callback " + ret + (delete ? " (done)" : " (stays)"));
    }
}
