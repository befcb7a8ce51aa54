package org.cocos2dx.lib;

/**
 * Stand-in for the Cocos engine's JavaScript bridge. There is no JavaScript engine here: each
 * script is written to standard output, where a run reads it.
 */
public class Cocos2dxJavascriptJavaBridge {

    /**
     * Cocos evaluates the script in its JavaScript engine; this stub only prints it.
     */
    public static void evalString(String script) {
        System.out.println("[js] " + script);
    }
}
