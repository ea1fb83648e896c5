/*
 * Stand-in for Google Cloud Messaging (Google's servers): register hands out a new
 * registration id made from the sender id, and refuses an empty sender id as the service does.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return instance;
    }

    public String register(String senderId) throws IOException {
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return senderId + ":" + UUID.randomUUID();
    }
}
