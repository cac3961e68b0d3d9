/*
 * Reads one packet at a time from the connection stream and hands it to
 * MqttWireMessage.createWireMessage. readMqttMessage decodes the fixed header. For packets that
 * carry a message id, it also reads the variable header through a counting wrapper. Everything it
 * consumes is echoed into a buffer, so decodeRemaining can rebuild the complete packet before
 * decoding. Along the way it reports byte counts and the packet type to the shared ClientState,
 * reports each packet's remaining size to the caller's listener, and sends a timing statistic when
 * reading the body takes longer than a size-based limit.
 */
package mqtt;

import android.content.Context;

import com.vivo.push.PushInterfaceManager;
import com.vivo.push.core.client.mqttv3.MqttException;
import com.vivo.push.core.client.mqttv3.internal.ClientState;
import com.vivo.push.core.client.mqttv3.internal.ExceptionHelper;
import com.vivo.push.core.client.mqttv3.internal.MessageSizeListener;
import com.vivo.push.core.client.mqttv3.logging.Logger;
import com.vivo.push.core.client.mqttv3.logging.LoggerFactory;
import com.vivo.push.core.util.NetType;
import com.vivo.push.restructure.PushCoreController;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import app.push.settings.IpsCacheManager;
import app.phase.PhaseManager;
import app.util2.Logger2;
import registrar.PushRegistrar;
import app.push.command2.StatEvent;
import ad.util.MessageIdentity;

public class MqttInputStream extends InputStream {
    private static final String TAG = "k0.g";
    private static final Logger LOG =
            LoggerFactory.getLogger("com.vivo.push.core.client.mqttv3.internal.nls.logcat",
                    MqttInputStream.class.getName());
    private ClientState connection;
    private final DataInputStream input;

    public MqttInputStream(ClientState clientState, InputStream inputStream) {
        this.connection = clientState;
        this.input = new DataInputStream(inputStream);
    }

    /**
     * Sizes the array for the bytes already buffered plus length more. The remaining bytes are
     * read from the stream into the slots after the buffered prefix, and then the prefix is copied
     * to the front. For example, with 5 buffered bytes and a length of 20, bytes 5 to 24 come from
     * the stream and bytes 0 to 4 come from the buffer.
     */
    private MqttWireMessage decodeRemaining(String str, ByteArrayOutputStream toStream, long length)
            throws MqttException, IOException {
        int headerLen = (int) ((long) toStream.size() + length);
        byte[] completeBody = new byte[headerLen];
        readFully(completeBody, toStream.size(), headerLen - toStream.size());
        byte[] headerBytes = toStream.toByteArray();
        System.arraycopy(headerBytes, 0, completeBody, 0, headerBytes.length);
        MqttWireMessage decodedMessage = MqttWireMessage.createWireMessage(completeBody);
        LOG.fine(TAG, str, "501", new Object[]{decodedMessage});
        return decodedMessage;
    }

    /**
     * Blocks until exactly length bytes are stored from offset onward, reporting each chunk to the
     * connection state. Reaching the end of the stream first throws EOFException. A negative
     * length throws an MqttException wrapping IndexOutOfBoundsException, and a length of zero
     * returns at once.
     */
    private void readFully(byte[] data, int offset, int length)
            throws MqttException, IOException {
        if (length >= 0) {
            int bytesReadTotal = 0;
            while (bytesReadTotal < length) {
                int bytesReadThisIteration = this.input.read(data, offset + bytesReadTotal,
                        length - bytesReadTotal);
                this.connection.notifyReceivedBytes(bytesReadThisIteration);

                if (bytesReadThisIteration < 0) {
                    throw new EOFException();
                }
                bytesReadTotal += bytesReadThisIteration;
            }
            return;
        }
        throw new MqttException(new IndexOutOfBoundsException());
    }

    @Override
    public int available() throws IOException {
        return this.input.available();
    }

    public MqttWireMessage readMqttMessage(NetType netType, MessageSizeListener mqttReceiverCallback)
            throws MqttException, IOException {
        MqttWireMessage message;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // This is the fixed-header byte, and its upper four bits give the packet type, so 0x32
            // yields type 3.
            byte readByte = this.input.readByte();
            this.connection.notifyReceivedBytes(1);
            byte messageType = (byte) ((readByte >>> 4) & 15);
            // Types 0 and 15 skip this block and reach the exception thrown after it.
            if (messageType >= 1 && messageType <= 14) {
                this.connection.notifyMessageType(messageType);

                int hasMsgId;
                // Only types 3 to 11 carry a message id in their variable header here; types such
                // as 2 and 12 do not.
                if (messageType < 3 || messageType > 11) {
                    hasMsgId = 0;
                } else {
                    hasMsgId = 1;
                }

                // Parses the variable-length remaining-length field. It is re-encoded below so the
                // buffered header holds the same bytes, and the encoded size is what gets reported
                // as received.
                long remainingLength = MqttWireMessage.readRemainingLength(this.input).getValue();
                byteArrayOutputStream.write(readByte);

                byte[] encodedRemainingLength = MqttWireMessage.encodeRemainingLength(remainingLength);
                byteArrayOutputStream.write(encodedRemainingLength);
                this.connection.notifyReceivedBytes(encodedRemainingLength.length);

                if (hasMsgId != 0) {
                    // The counting wrapper measures how many variable-header bytes are consumed,
                    // so they can be subtracted from the remaining length. Each value read is also
                    // written to the buffer, so the rebuilt packet still contains it.
                    CountingInputStream countingInputStream = new CountingInputStream(this.input);
                    DataInputStream dataInputStream = new DataInputStream(countingInputStream);

                    // This is the default user id for the receive record. It is replaced below
                    // only by a non-negative id carried in the extended header.
                    int userId = PushInterfaceManager.getInstance().getMyUserId();
                    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

                    long msgId;
                    Long valueOf;

                    // In order, type 3 carries one byte, a UTF-8 string, an 8-byte message id and
                    // two flag bytes, optionally followed by a protocol-flag int and a user id
                    // int.
                    if (messageType == 3) {
                        int unsignedByte = dataInputStream.readUnsignedByte();
                        dataOutputStream.write(unsignedByte);

                        MqttWireMessage.encodeUTF8(dataOutputStream, MqttWireMessage.decodeUTF8(dataInputStream));

                        msgId = dataInputStream.readLong();
                        dataOutputStream.writeLong(msgId);
                        Logger2.debugValues("MqttInputStream", "msgId=", msgId);

                        byte[] protocolFlagBytes = new byte[2];
                        dataInputStream.readFully(protocolFlagBytes);
                        dataOutputStream.write(protocolFlagBytes);

                        // the extended protocol may carry the target user id after the flags
                        if (MqttUtil.isNewProtocol(protocolFlagBytes)) {
                            // The protocol-flag int is present only when the two flag bytes match
                            // the marker tested by MqttUtil. A user id int follows only when bit 0
                            // of that int is set.
                            int protoFlag = dataInputStream.readInt();
                            dataOutputStream.writeInt(protoFlag);

                            if (MqttUtil.isSessionPresentFlag(protoFlag)) {
                                int userIdFromStream = dataInputStream.readInt();
                                dataOutputStream.writeInt(userIdFromStream);
                                if (userIdFromStream >= 0) {
                                    userId = userIdFromStream;
                                }
                            }
                        }

                        // Records the arrival, keyed by message id and user id, before the body is
                        // read.
                        MessageIdentity messageIdentity = new MessageIdentity(String.valueOf(msgId), userId);
                        PhaseManager.getInstance().recordReceive(messageIdentity);
                    } else {
                        // Other types that carry an id have just the 8-byte id here.
                        msgId = dataInputStream.readLong();
                        dataOutputStream.writeLong(msgId);
                    }

                    // After this step, remainingLength counts only the bytes still unread, and
                    // this is the length passed to decodeRemaining. For example, a remaining
                    // length of 100 with a bare 8-byte id leaves 92.
                    remainingLength -= countingInputStream.getBytesRead();
                    valueOf = msgId;
                    mqttReceiverCallback.onMessageSize(valueOf.toString(), remainingLength);
                } else if (messageType == 2) {
                    // Connection acknowledgements are reported under the fixed key "Con" with
                    // their whole remaining length.
                    mqttReceiverCallback.onMessageSize("Con", remainingLength);
                }

                long maxReceiveTime;

                // The allowed read time grows with size: 8000 ms per 65536 bytes off mobile
                // networks and 12000 ms on mobile, truncated to int. For example, 131072 bytes
                // allow 16000 ms off mobile and 24000 ms on mobile.
                if (NetType.kMobile != netType) {
                    maxReceiveTime = (long) ((int) ((remainingLength / 65536.0f) * 8000.0f));
                } else {
                    maxReceiveTime = (long) ((int) ((remainingLength / 65536.0f) * 12000.0f));
                }
                Logger2.debugValues("MqttInputStream", "mqtt rem Length = ", remainingLength,
                        " and max receive time = ", maxReceiveTime);

                // Small packets get at least 500 ms. For example, 1000 bytes off mobile compute to
                // 122 ms and are raised to 500.
                if (maxReceiveTime < 500) {
                    maxReceiveTime = 500;
                }

                long currentTime = System.currentTimeMillis();
                message = decodeRemaining("readMqttWireMessage", byteArrayOutputStream, remainingLength);
                long timeGap = System.currentTimeMillis() - currentTime;

                // A read slower than the limit is sent as a statistics event with the limit, the
                // size, the elapsed time and, when a context exists, the cached IP list. Without a
                // context nothing is sent, and the message is returned either way.
                if (timeGap > maxReceiveTime) {
                    Context context = PushCoreController.getInstance().getContext();
                    if (context != null) {
                        StatEvent statEvent = new StatEvent(1050L);
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("errorCode", String.valueOf(-501L));
                        hashMap.put("maxReceiveTime", String.valueOf(maxReceiveTime));
                        hashMap.put("remLength", String.valueOf(remainingLength));
                        hashMap.put("timeGap", String.valueOf(timeGap));

                        if (PushCoreController.getInstance().getContext() != null) {
                            List<String> ipList = IpsCacheManager.getInstance(PushCoreController.getInstance().getContext()).getIpList();
                            String ipString;
                            // A missing list is recorded as the text "null".
                            if (ipList == null) {
                                ipString = "null";
                            } else {
                                ipString = ipList.toString();
                            }
                            hashMap.put("ip", ipString);
                        }

                        statEvent.setParams(hashMap);
                        PushRegistrar.sendCommand(context, context.getPackageName(), statEvent);

                        Logger2.debugValues("MqttInputStream", " tcp error : ", -501L, " maxReceiveTime= ",
                                maxReceiveTime, "  timeGap= ", timeGap, " remLength= ", remainingLength);
                    }
                }

                Logger2.debugValues("MqttInputStream", "actual cost time : ", timeGap);
                return message;
            }
            throw ExceptionHelper.createMqttException(32108);
        } catch (OutOfMemoryError e) {
            throw new MqttException(e);
        } catch (NegativeArraySizeException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public void close() throws IOException {
        this.input.close();
    }

    @Override
    public int read() throws IOException {
        return this.input.read();
    }
}
