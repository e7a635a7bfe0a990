/*
 * Declares a request starter that reports either a failure message or the response text to a
 * callback.
 */
package hyf.wonengkeji.com.VolleyPakage;

public interface HttpVolley {
    void httpVolleyStart(httpVolleyStatus listener);
    interface httpVolleyStatus{
        void httpFaile(String error);
        void httpSuccess(String json);
    }
}
