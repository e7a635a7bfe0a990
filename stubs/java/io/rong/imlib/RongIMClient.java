// A stand-in for the IM SDK's client types (callbacks and error codes); not the vendor's code.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {
    public interface ConnectCallback {
        void onTokenIncorrect();

        void onSuccess(String userId);

        void onError(ErrorCode errorCode);
    }

    public interface SendImageMessageCallback {
        void onAttached(Message message);

        void onError(Message message, ErrorCode errorCode);

        void onSuccess(Message message);

        void onProgress(Message message, int progress);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    /**
     * These four codes and their values 1 to 4 exist only in this stub. The SDK's ErrorCode has
     * other constants with other numbers.
     */
    public enum ErrorCode {
        NETWORK_UNAVAILABLE(1, "IM server not reachable"),
        SERVER_ERROR(2, "IM server refused the request"),
        NOT_CONNECTED(3, "not connected to the IM server"),
        FILE_UNREADABLE(4, "image file not readable");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }
}
