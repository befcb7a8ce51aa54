package com.valrera.android.xsbusi.utils;

import java.util.Random;

public class Utils {

    /**
     * The whole number in a text, 0 where there is none.
     */
    public static int getIntValue(String value) {
        try {
            // trim lets " 12 " through. null, "", "1.5" or a number beyond int range all give 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The decimal number in a text, 0 where there is none.
     */
    public static float getFloatValue(String value) {
        try {
            // A null or unparsable text gives 0; like Float.parseFloat, this also accepts "NaN"
            // and "1e3".
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * An index of the array drawn at random, each weighted by its value; -1 where the weights
     * give nothing to draw.
     */
    public static int randomArrayIndex(int[] weights) {
        // Negative weights count as 0. For {0, 3, 1} the total is 4: draws 0 to 2 give index 1,
        // and draw 3 gives index 2.
        int total = 0;
        if (weights != null) {
            for (int weight : weights) {
                total += Math.max(weight, 0);
            }
        }
        if (total <= 0) {
            return -1;
        }
        int draw = new Random().nextInt(total);
        // weights is not null here, since a positive total required at least one element.
        for (int i = 0; i < weights.length; i++) {
            draw -= Math.max(weights[i], 0);
            if (draw < 0) {
                return i;
            }
        }
        return -1;
    }
}
