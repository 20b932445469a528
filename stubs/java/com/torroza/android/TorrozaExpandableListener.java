/*
 * Stand-in for the Torroza SDK's expandable-ad listener: only the type that OrmmaAd's getter and
 * setter name. The stand-in never expands ads.
 */
package com.torroza.android;

public interface TorrozaExpandableListener {
}
