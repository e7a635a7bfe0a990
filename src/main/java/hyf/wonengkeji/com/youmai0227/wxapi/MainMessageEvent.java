package hyf.wonengkeji.com.youmai0227.wxapi;

/**
 * EventBus event for MainActivity: "1" reopens the feed.
 */
public class MainMessageEvent {

    private String message;

    public MainMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
