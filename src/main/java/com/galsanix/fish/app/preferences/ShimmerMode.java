package com.galsanix.fish.app.preferences;

/**
 * Type of AquariumPrefs.AdvancedPrefs.shimmer; no mode is set by this version.
 */
enum ShimmerMode {
}
