// Stand-in for Google Cloud Messaging (play-services-gcm GoogleCloudMessaging): the instance-id scope for push tokens.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
