/*
 * Stand-in for part of Adjust's Android SDK, which no registry here serves; see Adjust.java.
 */
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String adid;
}
