// Stand-in for the native gateway protocol library com.tcxy.assistance (no registry serves it):
// message kinds. Requests are built by the app; replies come back from the gateway.
package com.tcxy.assistance;

public enum MSG_TYPE_E {
    MSG_REQUEST,
    MSG_RESPONSE
}
