/*
 * Turns a failed request's errorCode into user feedback: OTHER_LOGIN always shows the message and
 * opens the login screen, while any other code shows a toast only when isShowErrorMsg is true.
 */
package com.ralvomex.thinktank.request.base;

import android.content.Intent;
import android.widget.Toast;

import com.ralvomex.thinktank.TApplication;
import com.ralvomex.thinktank.activity.login.LoginActivity;

public class RequestErrorHelper {
    /**
     * JsonRequest stores SYSTEM_ERROR for refused connections and unexpected exceptions;
     * OTHER_LOGIN is the server header code that JsonRequest.parseResponse pairs with the relogin
     * message.
     */
    public static final int SYSTEM_ERROR = -1;
    public static final int OTHER_LOGIN = -100;

    public static void requestErrorhandler(RequestBase response, boolean isShowErrorMsg) {
        switch (response.errorCode) {
            case OTHER_LOGIN:
                Toast.makeText(TApplication.getInst(), response.errorString, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(TApplication.getInst(), LoginActivity.class);
                // The activity is started from the application context rather than an Activity,
                // and Android requires FLAG_ACTIVITY_NEW_TASK in that case.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TApplication.getInst().startActivity(intent);
                break;

            default:
                if (isShowErrorMsg) {
                    Toast.makeText(TApplication.getInst(), response.errorString, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
