/*
 * Holds the drawable ids of the built-in frames as three fixed arrays, and a mutable static list
 * of saved-frame file paths. MyFramesFragment refills that list and shares it with its adapter.
 */
package com.daldelia.omkar.photoframes.util;

import com.daldelia.omkar.photoframes.R;

import java.util.ArrayList;
import java.util.List;

public class FrameResources {

    /**
     * Each of the three arrays holds 14 ids in the same numbering from 1 to 14, so one index picks
     * the matching entry in every array.
     */
    public static final int frameIds[] = {R.drawable.w1, R.drawable.w2, R.drawable.w3,
        R.drawable.w4, R.drawable.w5, R.drawable.w6, R.drawable.w7, R.drawable.w8,
        R.drawable.w9, R.drawable.w10, R.drawable.w11, R.drawable.w12,
        R.drawable.w13, R.drawable.w14};


    public static final int cwFrameIds[] = {R.drawable.cw1, R.drawable.cw2, R.drawable.cw3,
        R.drawable.cw4, R.drawable.cw5, R.drawable.cw6, R.drawable.cw7, R.drawable.cw8,
        R.drawable.cw9, R.drawable.cw10, R.drawable.cw11, R.drawable.cw12,
        R.drawable.cw13, R.drawable.cw14};

    public static final int cvwFrameIds[] = {R.drawable.cvw1, R.drawable.cvw2,
        R.drawable.cvw3, R.drawable.cvw4, R.drawable.cvw5, R.drawable.cvw6,
        R.drawable.cvw7, R.drawable.cvw8, R.drawable.cvw9, R.drawable.cvw10,
        R.drawable.cvw11, R.drawable.cvw12, R.drawable.cvw13, R.drawable.cvw14};

    //THIS WILL BE USED TO SHOW SAVED FRAMES
    public static List<String> framePaths = new ArrayList<>();

}
