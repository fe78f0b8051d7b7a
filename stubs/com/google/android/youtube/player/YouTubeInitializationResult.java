// A stand-in for the YouTube Android Player API's YouTubeInitializationResult, which no registry
// here serves. Why a player could not be made; the stand-in view always makes one, so it names no
// reason.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
