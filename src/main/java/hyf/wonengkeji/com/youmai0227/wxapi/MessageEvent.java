package hyf.wonengkeji.com.youmai0227.wxapi;

/**
 * EventBus event for the wallet (Money): "1" reloads balance and bills.
 */
public class MessageEvent {

    private String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
