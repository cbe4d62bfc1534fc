package com.sdk;

import org.json.JSONObject;

/**
 * Sends a reply to Unity; the sender adds "type" and "succ" to the JSON.
 */
public interface ISendToUnity {

    void Send(String type, boolean succ);

    void Send(String type, boolean succ, JSONObject res);
}
