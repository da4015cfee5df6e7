/*
 * Drives InsertCpuCardDriver against the card reader at the driver's default port, where a card is
 * present, and at "PSAM1", where none is. Synchronous calls are checked through their return
 * values and buffers. Asynchronous results are added to the shared results list by the recorder
 * listeners, but only once idle() runs the callbacks posted to the main looper. That is why
 * several tests assert an empty list before idling, or assert that nothing arrives when a
 * registration ends first.
 */
package com.landicorp.android.eptapi.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landicorp.android.eptapi.card.data.ApduComm;
import com.landicorp.android.eptapi.card.data.ApduResp;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.IntegerBuffer;
import com.landicorp.android.eptapi.utils.PausableHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InsertCpuCardDriverTest {
    /**
     * A GET CHALLENGE header asking for 8 bytes: CLA 00, INS 84, P1 00, P2 00, Le 08.
     */
    private static final byte[] GET_CHALLENGE = {0x00, (byte) 0x84, 0x00, 0x00, 0x08};

    private final InsertCpuCardDriver driver = new InsertCpuCardDriver();
    /**
     * Recorders append in callback order: a successful powerup adds two entries (type, then ATR),
     * and every other callback adds one.
     */
    private final List<Object> results = new ArrayList<>();

    private class PowerupRecorder extends InsertCpuCardDriver.OnPowerupListener {
        PowerupRecorder() {
        }

        PowerupRecorder(PausableHandler handler) {
            super(handler);
        }

        @Override
        public void onPowerup(int cardType, byte[] atr) {
            results.add(cardType);
            results.add(atr);
        }

        @Override
        public void onFail(int errorCode) {
            results.add(errorCode);
        }
    }

    private class ExchangeRecorder extends InsertCpuCardDriver.OnExchangeListener {
        @Override
        public void onSuccess(byte[] respData) {
            results.add(respData);
        }

        @Override
        public void onFail(int errorCode) {
            results.add(errorCode);
        }
    }

    /**
     * Runs before each test so that no power left on from a previous test changes results such as
     * ERROR_NOPOWER.
     */
    @Before
    public void powerdownLeftOverPower() throws RequestException {
        // The reader keeps its ports' power from one test to the next.
        driver.powerdown();
    }

    /**
     * Callbacks are posted to handlers on the main looper, so they run here and not during the
     * driver call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int powerup() throws RequestException {
        return driver.powerup(new BytesBuffer(), new IntegerBuffer());
    }

    /**
     * Only INS (0xA4) is set; CLA, P1, P2 and Le stay 0. The data 3F 00 is passed as the command
     * data.
     */
    private int select() throws RequestException {
        ApduComm select = new ApduComm();
        select.INS = (byte) 0xA4;
        return driver.incomingApdu(select, new byte[] {0x3F, 0x00}, new ApduResp());
    }

    @Test
    public void powerupGivesCardTypeAndAtrToListenerAndSynchronously() throws Exception {
        driver.setPowerupVoltage(InsertCpuCardDriver.VOL_3);
        driver.setPowerupMode(InsertCpuCardDriver.MODE_ISO);
        BytesBuffer atr = new BytesBuffer();
        IntegerBuffer type = new IntegerBuffer();
        assertEquals(0, driver.powerup(atr, type));
        assertNotNull(atr.getData());

        // The asynchronous powerup must report the same type and ATR that the synchronous call
        // just returned.
        driver.powerup(new PowerupRecorder());
        assertTrue(results.isEmpty());
        idle();
        assertEquals(type.getData(), results.get(0));
        assertArrayEquals(atr.getData(), (byte[]) results.get(1));
    }

    @Test
    public void exchangeApduGivesResponseWithStatusWord() throws Exception {
        powerup();
        driver.exchangeApdu(GET_CHALLENGE, new ExchangeRecorder());
        idle();
        byte[] resp = (byte[]) results.get(0);
        // 10 bytes are the 8 challenge bytes plus the status word 90 00.
        assertEquals(10, resp.length);
        assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, Arrays.copyOfRange(resp, 8, 10));
    }

    @Test
    public void incomingAndOutgoingApduFillStatusWordAndData() throws Exception {
        powerup();
        assertEquals(0, select());

        ApduComm challenge = new ApduComm();
        challenge.INS = (byte) 0x84;
        challenge.Le = 8;
        ApduResp apduResp = new ApduResp();
        BytesBuffer resp = new BytesBuffer();
        assertEquals(0, driver.outgoingApdu(challenge, apduResp, resp));
        assertEquals(8, resp.getData().length);
        assertEquals((byte) 0x90, apduResp.SWA);
        assertEquals(0x00, apduResp.SWB);
    }

    @Test
    public void existsTellsWhetherACardIsInserted() throws Exception {
        assertTrue(driver.exists());
        // The same card type at "PSAM1" finds no card.
        assertFalse(new InsertCpuCardDriver("PSAM1").exists());
    }

    @Test
    public void powerdownAndPowerDownCutThePower() throws Exception {
        powerup();
        // powerdown() answers with a boolean and powerDown() with a result code of 0. After
        // either, an APDU fails with ERROR_NOPOWER.
        assertTrue(driver.powerdown());
        assertEquals(InsertCpuCardDriver.OnExchangeListener.ERROR_NOPOWER, select());

        powerup();
        assertEquals(0, driver.powerDown());
        assertEquals(InsertCpuCardDriver.OnExchangeListener.ERROR_NOPOWER, select());
    }

    @Test
    public void haltDropsThePendingExchangeAndCutsThePower() throws Exception {
        powerup();
        driver.exchangeApdu(GET_CHALLENGE, new ExchangeRecorder());
        // halt comes before idle(), and the test expects the already posted exchange result never
        // to reach the recorder.
        driver.halt();
        idle();
        assertEquals(Collections.emptyList(), results);
        assertEquals(InsertCpuCardDriver.OnExchangeListener.ERROR_NOPOWER, select());
    }

    @Test
    public void stopListenPowerupDropsThePendingResult() throws Exception {
        driver.powerup(new PowerupRecorder());
        // The posted callback in ICardReader first removes its own registration, so after
        // stopListenPowerup it finds none and drops the event.
        driver.stopListenPowerup();
        idle();
        assertEquals(Collections.emptyList(), results);
    }

    @Test
    public void powerupAtAnEmptyPortFailsWithNoCard() throws Exception {
        // A PausableHandler on the main looper still delivers through idle(), here the single
        // ERROR_NOCARD.
        new InsertCpuCardDriver("PSAM1").powerup(new PowerupRecorder(new PausableHandler(Looper.getMainLooper())));
        idle();
        assertEquals(Collections.singletonList(InsertCpuCardDriver.OnPowerupListener.ERROR_NOCARD), results);
    }

    @Test
    public void exchangeApduWithoutPowerFails() throws Exception {
        driver.exchangeApdu(GET_CHALLENGE, new ExchangeRecorder());
        idle();
        assertEquals(Collections.singletonList(InsertCpuCardDriver.OnExchangeListener.ERROR_NOPOWER), results);
    }

    @Test
    public void powerupWithABadVoltageFails() throws Exception {
        // A voltage value the reader refuses, so the synchronous powerup returns ERROR_FAILED
        // instead of 0.
        driver.setPowerupVoltage(0x09);
        assertEquals(InsertCpuCardDriver.OnPowerupListener.ERROR_FAILED, powerup());
    }

    @Test
    public void statusWordOtherThan9000ReachesOnSuccess() throws Exception {
        powerup();
        // This header asks for no data. The two-byte answer 6D 00 still goes to onSuccess, because
        // the result code, not the status word, picks the callback.
        driver.exchangeApdu(new byte[] {0x00, (byte) 0xB0, 0x00, 0x00}, new ExchangeRecorder());
        idle();
        assertArrayEquals(new byte[] {0x6D, 0x00}, (byte[]) results.get(0));
    }

    @Test(expected = RequestException.class)
    public void requestAtAnUnknownPortThrows() throws Exception {
        // ICardReader.call throws RequestException when the request at an unknown port is not
        // taken.
        new InsertCpuCardDriver("NOPORT").exists();
    }
}
