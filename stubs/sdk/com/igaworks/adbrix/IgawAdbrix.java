// Stand-in for the IGAWorks Adbrix event SDK: each call prints the event it records.
package com.igaworks.adbrix;

public class IgawAdbrix {
    public static void firstTimeExperience(String name) {
        record("first time experience", name);
    }

    public static void retention(String name) {
        record("retention", name);
    }

    public static void buy(String name) {
        record("buy", name);
    }

    private static void record(String kind, String name) {
        System.out.println("analytics: " + kind + " " + name);
    }
}
