/*
 * Holds only an empty Result type, which SpManager deserialises from stored JSON.
 */
package com.melvavel.base.http.api;

public class GroupActiveConfigurationApi {

    public static class Result {
    }
}
