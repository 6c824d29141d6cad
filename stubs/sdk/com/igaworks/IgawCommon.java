// Stand-in for the IGAWorks analytics SDK's sessions: each call prints what it records.
package com.igaworks;

import android.content.Context;

public class IgawCommon {
    public static void startApplication(Context context) {
        System.out.println("analytics: application " + context.getPackageName());
    }

    public static void startSession(Context context) {
        System.out.println("analytics: session start");
    }

    public static void endSession() {
        System.out.println("analytics: session end");
    }
}
