package com.valrera.android.xsbusi.service;

public class Constant {

    /**
     * The ad slot of a red packet's source (1 to 8), or of the withdrawal clock-in (1001).
     */
    public static String getAdSourceId(int sourceId) {
        // For example, source 3 gives "xs_video_3" and 1001 gives "xs_video_1001".
        return "xs_video_" + sourceId;
    }

    /**
     * The type under which red/beans records a claim: ten times the source, plus one when a
     * video was watched for it.
     */
    public static int getServerTaskId(int sourceId, boolean playedVideo) {
        // Source 2 without a video gives 20; source 3 with one gives 31.
        return sourceId * 10 + (playedVideo ? 1 : 0);
    }
}
