/*
 * Picks a face drawable for a quiz result by scaling the correct count to a score out of ten and
 * mapping score ranges to faces.
 */
package com.lanvorio.www;

import android.util.Log;

public class Icon {
    private static final String TAG = Icon.class.getSimpleName();

    public static int chooseImageResource(int correct, int total) {
        return chooseImageResourceEmoji(correct,total);
    }
        private static int chooseImageResourceEmoji(int correct, int total) {

        // Normalize if needed
        if ((total != 10) && (0 < total)) {
            correct = correct * 10 / total;
        }

        switch (correct) {
            case 0:
                return R.drawable.emoji_crying;
            case 1:
            case 2:
                return R.drawable.emoji_sad;
            case 3:
            case 4:
            case 5:
            case 6:
                return R.drawable.emoji_undecided;
            case 7:
            case 8:
                return R.drawable.emoji_happy;
            case 9:
                return R.drawable.emoji_laughing;
            case 10:
                return R.drawable.emoji_cool;
        }
        // Scores outside 0 to 10 reach this point and also get the undecided face.
        if (LevelUp.DEBUG) {
            Log.e(TAG, "correct: " + correct);
        }

        // undecided
        return R.drawable.emoji_undecided;
    }
}
