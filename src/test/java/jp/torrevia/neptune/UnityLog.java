package jp.torrevia.neptune;

import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the game received: the messages that the Unity stand-in logged, as "object.method: text". */
public final class UnityLog {
    public static List<String> messages() {
        return tagged(UnityPlayer.TAG);
    }

    /** What was logged under a tag, such as a stand-in's. */
    public static List<String> tagged(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
