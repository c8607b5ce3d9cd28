/*
 * Wraps a notification's wearable actions and pulls out the reply inputs and one action, so a
 * caller can answer that notification later. An identifier can be attached to tell wrappers apart.
 */
package com.velteno.callernameannouncer.pro.wa.service;

import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class NotificationWear implements Serializable {
    private String identifier;
    RemoteInput[] remoteInputs;
    private NotificationCompat.Action action;

    public NotificationWear(NotificationCompat.WearableExtender wearableExtender) {
        // On API 24 and later, the inputs of every action are merged: two actions with one and two
        // inputs give an array of three. Older versions keep only the inputs of the last action
        // that has any, and leave null if none does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final ArrayList<RemoteInput> inputs = new ArrayList<>();
            for (NotificationCompat.Action action : wearableExtender.getActions()) {
                if(action != null && action.getRemoteInputs() != null) {
                    inputs.addAll(Arrays.asList(action.getRemoteInputs()));
                }
                // Overwritten on each pass, so getAction returns the last action, even a null one.
                this.action = action;
            }
            remoteInputs = new RemoteInput[inputs.size()];
            inputs.toArray(remoteInputs);
        } else if(wearableExtender.getActions() != null) {
            for (NotificationCompat.Action action : wearableExtender.getActions()) {
                if(action != null && action.getRemoteInputs() != null) {
                    remoteInputs = action.getRemoteInputs();
                }
                this.action = action;
            }
        }
    }

    public RemoteInput[] getRemoteInputs() {
        return remoteInputs;
    }

    public NotificationCompat.Action getAction() {
        return action;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
