/*
 * Exercises the torch screen, the flash alert screen, the phone state and SMS broadcasts that
 * start CameraBlinkFlashServices, and that service's blink timing, all against Robolectric's
 * camera shadow. The flash state is read back from camera 0's parameters through flash(); the
 * blink pattern travels as the Shared.EXTRA_MODE extra holding a Feature name; and the call_off
 * preference in Shared is the flag that ends a CALL blink. call_off is set by stopping SOS, by
 * leaving the torch screen, by the phone state broadcasts, or by a test. The service tests step
 * the main looper in 100 ms ticks and draw the flash as a string.
 */
package com.velteno.callernameannouncer.pro;

import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED;
import static android.telephony.TelephonyManager.EXTRA_STATE;
import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Checkable;

import com.velteno.callernameannouncer.pro.Utils.Feature;
import com.velteno.callernameannouncer.pro.Utils.Shared;
import com.velteno.callernameannouncer.pro.services.CameraBlinkFlashServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TorchFlashTest {

    private static final String BLINK = CameraBlinkFlashServices.class.getName();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void flashOff() { // ShadowCamera keeps camera 0's parameters across tests
        Camera.open().getParameters().setFlashMode(FLASH_MODE_OFF);
    }

    private static String flash() {
        return Camera.open().getParameters().getFlashMode();
    }

    private boolean callOff() {
        // call_off with default false: it reads true once something has told a blink to end.
        return pref(R.string.pref_call_off_key);
    }

    private boolean pref(int key) {
        // Reads through Shared with the key string from resources, the same store the screens,
        // receivers and service write.
        return Shared.getInstance().getBooleanFromPreferences(app.getString(key), false, app);
    }

    /**
     * Mode of the last blink started since the last call, or null.
     */
    private String blinkStarted() {
        String mode = null;
        // Keeps only the last blink intent, so when several were started the newest mode wins;
        // other services are ignored.
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (i.getComponent().getClassName().equals(BLINK)) {
                mode = i.getStringExtra(Shared.EXTRA_MODE);
            }
        }
        // Clearing means the next call sees only starts made after this one; when nothing was
        // started it returns null.
        shadowOf(app).clearStartedServices();
        return mode;
    }

    private boolean blinkStopped() {
        // Takes the oldest stop not yet read; with none recorded it throws instead of returning
        // false.
        return BLINK.equals(shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private ActivityController<Tourch> tourch;
    private Button torch, sos;

    private void open() {
        // setup leaves the screen resumed, so pause and resume later run its real lifecycle
        // callbacks.
        tourch = Robolectric.buildActivity(Tourch.class).setup();
        torch = tourch.get().findViewById(R.id.starttourch);
        sos = tourch.get().findViewById(R.id.startSOS);
    }

    @Test
    public void torchButtonLightsTheFlashAndPutsItOut() {
        open();
        torch.performClick();
        assertEquals(FLASH_MODE_TORCH, flash());
        assertEquals(app.getString(R.string.stop_torch), torch.getText());
        // While the torch is lit SOS is disabled, and the SOS test checks the reverse, so only one
        // of the two runs at a time.
        assertFalse(sos.isEnabled());
        torch.performClick();
        assertEquals(FLASH_MODE_OFF, flash());
        assertEquals(app.getString(R.string.start_torch), torch.getText());
        assertTrue(sos.isEnabled());
        tourch.pause().resume(); // a torch put out stays out on return, and lights again
        assertEquals(app.getString(R.string.start_torch), torch.getText());
        torch.performClick();
        assertEquals(FLASH_MODE_TORCH, flash());
    }

    @Test
    public void sosButtonStartsAndStopsTheSosBlink() {
        open();
        sos.performClick();
        // The SOS button starts the blink service with mode SOS instead of driving the camera
        // itself.
        assertEquals(Feature.SOS.name(), blinkStarted());
        assertEquals(app.getString(R.string.stop_sos), sos.getText());
        assertFalse(torch.isEnabled());
        // Starting SOS leaves call_off false; stopping it sets call_off true, the flag that lets
        // the service end.
        assertFalse(callOff());
        sos.performClick();
        assertTrue(blinkStopped());
        assertTrue(callOff());
        assertTrue(torch.isEnabled());
    }

    @Test
    public void leavingTheScreenStopsTheRunningBlink() {
        open();
        sos.performClick();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CameraBlinkFlashServices.class);
        // The shadow ActivityManager lists no running services unless told, so the blink service
        // is entered as running before the pause.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Discards the start from the SOS click so that only later starts are read.
        blinkStarted();
        // Pausing must stop the blink, set call_off and enable the torch button again.
        tourch.pause();
        assertTrue(blinkStopped());
        assertTrue(callOff());
        assertTrue(torch.isEnabled());
    }

    @Test
    public void screenLightButtonOpensAWhiteScreenAtFullBrightness() {
        open();
        tourch.get().findViewById(R.id.startScreenlight).performClick();
        Intent next = shadowOf(tourch.get()).getNextStartedActivity();
        assertEquals(ScreenLight.class.getName(), next.getComponent().getClassName());
        ScreenLight s = Robolectric.buildActivity(ScreenLight.class, next).setup().get();
        // 1f is the highest screenBrightness value; the zero delta requires exactly that.
        assertEquals(1f, s.getWindow().getAttributes().screenBrightness, 0f);
        // The first child of the content frame is the view the activity set as its content.
        View screen = s.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        assertEquals(Color.WHITE, ((ColorDrawable) screen.getBackground()).getColor());
    }

    private static Flash_ON_Call_SMS toggle(int id) {
        // Each call builds a new screen, so a switch shows the value read from preferences at
        // setup, not state left from an earlier screen.
        Flash_ON_Call_SMS f = Robolectric.buildActivity(Flash_ON_Call_SMS.class).setup().get();
        f.findViewById(id).performClick();
        return f;
    }

    @Test
    public void flashScreenSwitchesSaveTheAlerts() {
        toggle(R.id.flash_call_switch);
        Flash_ON_Call_SMS f = toggle(R.id.flash_sms_switch);
        // One click on each fresh screen saves both alerts as on.
        assertTrue(pref(R.string.pref_flash_call_key) && pref(R.string.pref_flash_sms_key));
        assertTrue(((Checkable) f.findViewById(R.id.flash_call_switch)).isChecked()); // saved state shown
        // A third screen shows the call switch on, so this click turns it back off.
        toggle(R.id.flash_call_switch);
        assertFalse(pref(R.string.pref_flash_call_key));
    }

    private void send(Intent i) {
        // The broadcast goes through the application, so registered receivers decide who gets it;
        // idling the main looper delivers it.
        app.sendBroadcast(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void phone(String state) {
        send(new Intent(ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_STATE, state));
    }

    @Test
    public void ringingCallBlinksUntilAnsweredOrEndedWhereTheAlertIsOn() {
        phone(EXTRA_STATE_RINGING);
        // With the call alert off, a ringing call starts no blink.
        assertNull(blinkStarted());
        // Clicking the switch on a new flash screen turns the call alert on for the rest of the
        // test.
        toggle(R.id.flash_call_switch);
        phone(EXTRA_STATE_RINGING);
        assertEquals(Feature.CALL.name(), blinkStarted());
        assertFalse(callOff());
        // Answering sets call_off; a new ring clears it, and hanging up sets it again.
        phone(EXTRA_STATE_OFFHOOK);
        assertTrue(callOff());
        phone(EXTRA_STATE_RINGING);
        assertFalse(callOff());
        phone(EXTRA_STATE_IDLE);
        assertTrue(callOff());
    }

    @Test
    public void incomingSmsBlinksWhereTheAlertIsOn() {
        // The same PDU hex as in the SMS tests; its first byte is below 0x80, so toByteArray keeps
        // the bytes unchanged.
        byte[] pdu = new BigInteger("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07", 16).toByteArray();
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp");
        send(sms);
        // With the SMS alert off, an incoming message starts no blink.
        assertNull(blinkStarted());
        toggle(R.id.flash_sms_switch);
        send(sms);
        assertEquals(Feature.SMS.name(), blinkStarted());
    }

    /**
     * Flash state every 100 ms: '#' lit, '.' dark.
     */
    private static String trace(int ticks) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ticks; i++) {
            // idle first runs what is due now, so a toggle due at this instant shows in this
            // slot's sample.
            shadowOf(Looper.getMainLooper()).idle();
            s.append(FLASH_MODE_TORCH.equals(flash()) ? '#' : '.');
            // idleFor moves the looper clock 100 ms and runs what comes due, so each character
            // stands for one 100 ms slot.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return s.toString();
    }

    private static Intent mode(Feature f) {
        return new Intent().putExtra(Shared.EXTRA_MODE, f.name());
    }

    @Test
    public void sosAndCallRepeatUntilCallOffAndDestroyPutsTheFlashOut() {
        ServiceController<CameraBlinkFlashServices> c =
                Robolectric.buildService(CameraBlinkFlashServices.class, mode(Feature.SOS)).create().startCommand(0, 1);
        // SOS in 100 ms slots: three flashes of 200 ms on and 200 ms off, a 600 ms gap, three 600
        // ms flashes 200 ms apart, a 600 ms gap, three short flashes again, then a 1400 ms gap;
        // the pattern starts over at slot 68.
        assertEquals("##..##..##......" + "######..######..######......" + "##..##..##.............." + "##", trace(70));
        // A new start command with mode CALL replaces the SOS pattern on the same running service.
        c.withIntent(mode(Feature.CALL)).startCommand(0, 2);
        // CALL blinks 300 ms on and 300 ms off, counted from the new start command.
        assertEquals("###...###...##", trace(14)); // lit till 1500 ms
        Shared.getInstance().saveBooleanToPreferences(app.getString(R.string.pref_call_off_key), true, app);
        // Two more ticks give the service time to see call_off and stop itself.
        trace(2);
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        // mCamera is read by reflection before destroy, so the same camera can be checked for
        // release afterwards.
        Camera camera = ReflectionHelpers.getField(c.get(), "mCamera");
        c.destroy();
        // destroy must put the flash out as well as release the camera.
        assertEquals(FLASH_MODE_OFF, flash());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void smsBlinksThreeTimesThenStops() {
        ServiceController<CameraBlinkFlashServices> c =
                Robolectric.buildService(CameraBlinkFlashServices.class, mode(Feature.SMS)).create().startCommand(0, 1);
        // SMS gives three 200 ms flashes 200 ms apart, then stops by itself without call_off.
        assertEquals("##..##..##....", trace(14));
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }
}
