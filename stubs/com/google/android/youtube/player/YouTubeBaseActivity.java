// A stand-in for the YouTube Android Player API's YouTubeBaseActivity, which no registry here
// serves. The activity a YouTubePlayerView lives in; the stand-in player needs nothing from it, so
// it is a plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
