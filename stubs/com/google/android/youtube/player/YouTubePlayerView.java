// A stand-in for the YouTube Android Player API's YouTubePlayerView, which no registry here serves.
// A player is a renderer and is not rebuilt: the view is a plain dark placeholder, and initialize
// hands the listener, on the main looper, a player that draws nothing. That player reports to its
// PlayerStateChangeListener on the main looper: loadVideo and cueVideo give onLoading then
// onLoaded(videoId), and loadVideo then gives onVideoStarted. There is no video, so playback never
// ends by itself. After release the player ignores every call.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x21, 0x21, 0x21));
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x21, 0x21, 0x21));
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final YouTubePlayer player = new Player();
        postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class Player implements YouTubePlayer {

        private PlayerStateChangeListener listener;
        private boolean released;

        @Override
        public void loadVideo(String id) {
            cueVideo(id);
            if (released) {
                return;
            }
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoStarted();
                    }
                }
            });
        }

        @Override
        public void cueVideo(final String id) {
            if (released) {
                return;
            }
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoading();
                        listener.onLoaded(id);
                    }
                }
            });
        }

        @Override
        public void pause() {
        }

        @Override
        public void release() {
            released = true;
            listener = null;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener stateListener) {
            if (!released) {
                listener = stateListener;
            }
        }
    }
}
