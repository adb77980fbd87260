/*
 * Stand-in for part of Adjust's Android SDK, which no registry here serves; see Adjust.java.
 */
package com.adjust.sdk;

public class AdjustEvent {
    final String token;
    Double revenue;
    String currency;

    public AdjustEvent(String token) {
        this.token = token;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
