package com.obterio.android.views;

/**
 * Settings of one draw pass, handed by the map view to its layers. The map has no day/night
 * styles, so it carries nothing yet.
 */
public class DrawSettings {
}
