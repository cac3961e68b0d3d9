/*
 * Declares how recycle messages are handled by app id, message id and type. It also declares how
 * instructions and requests are built from stored messages and how a callback is registered for an
 * app identity.
 */
package recycle;

import com.vivo.push.IPushInterface;
import com.vivo.push.docking.MessageStore;

import app.recycle.RecycleInstructionMsg;

/**
 * recycle 消息分发
 */
public interface RecycleDispatcher {

    /**
     * 处理recycle消息
     */
    void handleRecycle(String appId, long msgId, int type);

    /**
     * Immutable pair returned by buildRecycleRequest, tying an instruction to a message id string.
     */
    class InstructionPair {
        public final RecycleInstruction instruction;
        public final String messageId;

        public InstructionPair(RecycleInstruction instruction, String messageId) {
            this.instruction = instruction;
            this.messageId = messageId;
        }
    }

    RecycleInstruction createRecycleInstruction(String pkgName, int userId, int id, MessageStore.StoredMessage message);

    void registerCallback(IPushInterface.AppIdentity identity, RecycleInstructionMsg instruction);

    InstructionPair buildRecycleRequest(MessageStore.StoredMessage message);
}
