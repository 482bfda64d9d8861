/*
 * Runnable that logs how many nodes each key of a result map holds: a key "a" holding 3 nodes logs
 * "map-result-task/a entries=3".
 */
package com.NorviLin;

import com.NorviLin.protocol.ProtocolNode;
import com.lanvedor.util.Log;

import java.util.List;
import java.util.Map;

/** Logs a result that lists entry nodes under each key; nothing in the app acts on one yet. */
public final class MapResultTask implements Runnable {
    private final Map<String, List<ProtocolNode>> result;

    public MapResultTask(ConnectionHandler handler, Map<String, List<ProtocolNode>> result) {
        this.result = result;
    }

    @Override
    public void run() {
        for (Map.Entry<String, List<ProtocolNode>> entry : result.entrySet()) {
            // A null list under any key throws here.
            Log.i("map-result-task/" + entry.getKey() + " entries=" + entry.getValue().size());
        }
    }
}
