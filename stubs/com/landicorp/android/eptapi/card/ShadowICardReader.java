package com.landicorp.android.eptapi.card;

import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the card reader of eptand_jni, the terminal's native library: a Robolectric shadow
 * of ICardReader, not the device. One CPU card is inserted at USERCARD and no card at PSAM1 to
 * PSAM4; a request at any other port, or with an unknown code, is not taken. It keeps each port's
 * power state and raises the event of a powerup or an exchange at once, as the card is already in.
 * The card answers GET CHALLENGE (INS 84) with Le random bytes and 9000, SELECT (INS A4) with
 * 9000, and any other INS with 6D00.
 */
@Implements(className = "com.landicorp.android.eptapi.card.ICardReader", isInAndroidSdk = false)
public class ShadowICardReader {
    private static final String CARD_PORT = "USERCARD";
    private static final List<String> PORTS = Arrays.asList(CARD_PORT, "PSAM1", "PSAM2", "PSAM3", "PSAM4");
    private static final int CPU_CARD = 1;
    private static final byte[] ATR = {0x3B, 0x02, 0x14, 0x50};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Set<String> sPowered = new HashSet<>();

    @Implementation
    protected static int request(int code, String port, Parcel data, Parcel reply) {
        if (!PORTS.contains(port)) {
            return -1;
        }
        switch (code) {
            case 773: // powerup, answered by event 1027
                Parcel event = Parcel.obtain();
                powerup(port, data, event);
                raise(1027, port, event);
                break;
            case InsertCardDriver.REQUEST_POWERUP_SYNC:
                powerup(port, data, reply);
                break;
            case 775: // exchange APDU, answered by event 1026
                byte[] apdu = data.createByteArray();
                // Le is the last byte of a case 2 or case 4 command.
                boolean hasLe = apdu.length == 5 || apdu.length > 5 && apdu.length == 6 + (apdu[4] & 0xFF);
                byte[] resp = card(port, apdu[1], hasLe ? apdu[apdu.length - 1] & 0xFF : 0);
                Parcel exchanged = Parcel.obtain();
                if (resp == null) {
                    exchanged.writeInt(InsertCpuCardDriver.OnExchangeListener.ERROR_NOPOWER);
                } else {
                    boolean ok = resp[resp.length - 2] == (byte) 0x90 && resp[resp.length - 1] == 0;
                    exchanged.writeInt(ok ? 0 : InsertCpuCardDriver.OnExchangeListener.ERROR_SWDIFF);
                }
                exchanged.writeByteArray(resp);
                raise(1026, port, exchanged);
                break;
            case InsertCardDriver.REQUEST_INCOMING_APDU:
            case InsertCardDriver.REQUEST_OUTGOING_APDU:
                byte[] header = data.createByteArray();
                resp = card(port, header[1], code == InsertCardDriver.REQUEST_OUTGOING_APDU ? header[4] & 0xFF : 0);
                if (resp == null) {
                    reply.writeInt(InsertCpuCardDriver.OnExchangeListener.ERROR_NOPOWER);
                } else {
                    reply.writeInt(0);
                    reply.writeByteArray(Arrays.copyOf(resp, resp.length - 2));
                    reply.writeByte(resp[resp.length - 2]);
                    reply.writeByte(resp[resp.length - 1]);
                }
                break;
            case InsertCardDriver.REQUEST_EXISTS:
                reply.writeInt(CARD_PORT.equals(port) ? 1 : 0);
                break;
            case 774: // powerdown
            case InsertCardDriver.REQUEST_HALT:
                sPowered.remove(port);
                reply.writeInt(0);
                break;
            case 776: // stop listening for powerup
            case 777: // stop listening for exchange
                break;
            default:
                return -1;
        }
        return 0;
    }

    private static void powerup(String port, Parcel data, Parcel out) {
        int vol = data.readInt();
        int mode = data.readInt();
        if (vol < InsertCpuCardDriver.VOL_3 || vol > InsertCpuCardDriver.VOL_18
                || mode < InsertCpuCardDriver.MODE_EMV || mode > InsertCpuCardDriver.MODE_TCR) {
            out.writeInt(InsertCpuCardDriver.OnPowerupListener.ERROR_FAILED);
        } else if (!CARD_PORT.equals(port)) {
            out.writeInt(InsertCpuCardDriver.OnPowerupListener.ERROR_NOCARD);
        } else {
            sPowered.add(port);
            out.writeInt(0);
            out.writeInt(CPU_CARD);
            out.writeByteArray(ATR);
        }
    }

    /**
     * @return the card's response data followed by SW1 SW2, or null when the card has no power.
     */
    private static byte[] card(String port, byte ins, int le) {
        if (!sPowered.contains(port)) {
            return null;
        }
        boolean challenge = ins == (byte) 0x84;
        byte[] resp = new byte[(challenge ? le : 0) + 2];
        RANDOM.nextBytes(resp);
        resp[resp.length - 2] = (byte) (challenge || ins == (byte) 0xA4 ? 0x90 : 0x6D);
        resp[resp.length - 1] = 0;
        return resp;
    }

    private static void raise(int eventId, String port, Parcel event) {
        event.setDataPosition(0);
        ICardReader.onEvent(eventId, port, event);
    }
}
