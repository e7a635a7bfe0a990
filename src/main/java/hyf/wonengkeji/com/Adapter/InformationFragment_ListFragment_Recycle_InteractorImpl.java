/*
 * Posts a user id and a service id as form fields to a fixed endpoint and returns the raw response
 * text through a ToListener. ToHttpPost forwards to setFollowID, which builds the fields and calls
 * volley_Post_GETID with the type "follow". That method builds a Volley StringRequest with a token
 * header and no retries, and adds it to the application-wide queue. A response goes through
 * setHttpResultFollowID to the listener; an error is logged and the listener gets an empty string
 * through the same ToSuccess call.
 */
package hyf.wonengkeji.com.Adapter;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hyf.wonengkeji.com.Application.YouMaiApplication;
import hyf.wonengkeji.com.VolleyError.VolleyErrorClass;
import hyf.wonengkeji.com.util.SystemData;

import java.util.HashMap;
import java.util.Map;

public class InformationFragment_ListFragment_Recycle_InteractorImpl implements InformationFragment_ListFragment_Recycle_Interactor {
    /**
     * Used to build the error logger and to read the stored token when Volley asks for headers.
     */
    private Context context;

    public InformationFragment_ListFragment_Recycle_InteractorImpl(Context context) {
        this.context = context;
    }

    @Override
    public void ToHttpPost(String userId, String id, InformationFragment_ListFragment_Recycle_Interactor.ToListener listener) {
        setFollowID(userId, id, listener);
    }

    private void setFollowID(String userId, String serviceId, InformationFragment_ListFragment_Recycle_Interactor.ToListener listener) {
        String url = "https://www.service.example/api/v3/Im/id";
        HashMap<String, String> map = new HashMap<>();
        // Field names the server reads: "id" carries the user id and "service_id" the second
        // argument.
        map.put("id", userId);
        map.put("service_id", serviceId);
        volley_Post_GETID(url, map, "follow", listener);
    }

    private void volley_Post_GETID(String url, HashMap<String, String> map, final String type, final ToListener listener) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only the "follow" type is handled; a response for any other type reaches no
                // listener.
                if (type.equals("follow")) {
                    setHttpResultFollowID(response, listener);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorClass volleyerrorclass = new VolleyErrorClass(context);
                volleyerrorclass.setLogCat(error);
                // Errors also end in ToSuccess, with an empty string, so a caller can tell an
                // error from a success only by the empty result.
                listener.ToSuccess("");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("token", new SystemData(context).getToken("hyf006"));  //头部信息
                Log.i("haha", "头信息" + headers.keySet());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // For a POST, Volley form-encodes these pairs as the request body.
                return map;
            }
        };

        // The timeout is 10 seconds, with 0 retries and no backoff, so a slow or failed call is
        // reported after a single attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10 * 1000,
                0,
                0f));
        // The tag lets the shared queue cancel every request tagged "abcPost" at once.
        stringRequest.setTag("abcPost");
        YouMaiApplication.getRequestQueue().add(stringRequest);
    }


    /**
     * Logs the raw text and passes it unchanged to the listener; no parsing happens here.
     */
    protected void setHttpResultFollowID(String result, InformationFragment_ListFragment_Recycle_Interactor.ToListener listener) {
        Log.i("haha", result);
        listener.ToSuccess(result);
    }
}
