package com.velteno.callernameannouncer.pro.Utils;

/**
 * Blink modes of CameraBlinkFlashServices: the torch screen's SOS signal and the call and SMS
 * flash alerts.
 */
public enum Feature {
    SOS, CALL, SMS
}
