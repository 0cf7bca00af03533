package com.melvavel.base.http.api;

/** The groups' activity configuration (kept by SpManager, shown by the message rows). */
public class GroupActiveConfigurationApi {

    public static class Result {
    }
}
