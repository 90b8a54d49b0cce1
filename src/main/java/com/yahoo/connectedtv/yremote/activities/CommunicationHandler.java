/*
 * Dispatches messages for a communication activity by their what code, but only while the activity
 * is not finishing; otherwise the message is only logged.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.os.Handler;
import android.os.Message;

import com.yahoo.connectedtv.ycommand.Utilities;

final class CommunicationHandler extends Handler {
    final CommunicationBaseActivity activity;

    CommunicationHandler(CommunicationBaseActivity activity) {
        this.activity = activity;
    }

    public final void handleMessage(Message message) {
        if (!this.activity.isFinishing())
            switch (message.what) {
            // Unlisted codes go to Handler's default handling.
            default:
                super.handleMessage(message);
                break;
            // Code 100 starts authorization on the activity.
            case 100:
                this.activity.authorize();
                break;
            // Codes 101 and 102 share one path that unbinds and finishes, passing the message
            // along.
            case 101:
            case 102:
                this.activity.unbindAndFinish(message);
                break;
            case 11:
                CommunicationBaseActivity.handleCommandMessage(this.activity, message);
                break;
            // Code 6 hands the message to onCertificateReceived; as the last case it needs no
            // break.
            case 6:
                this.activity.onCertificateReceived(message);
            }
        else
            Utilities.log("Ignoring message because activity is finishing: " + message);
    }
}
