// Stand-in for the Facebook SDK 4.x (GraphResponse).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    public GraphResponse(JSONObject jsonObject) {
    }
}
