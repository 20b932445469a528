/*
 * Stand-in for the Torroza SDK's expanded ad view: only the type that OrmmaAd's getter and setter
 * name. The stand-in never expands ads.
 */
package com.torroza.android;

public interface TorrozaExpandableAdView {
}
