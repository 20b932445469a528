/*
 * Stand-in for the AdColony SDK's V4VC (video for virtual currency) listener (the ad network itself
 * is not rebuilt): told the result of a V4VC play when its zone awards the currency.
 */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onV4VCResult(boolean success, String currency_type_name, int currency_amount_awarded);
}
