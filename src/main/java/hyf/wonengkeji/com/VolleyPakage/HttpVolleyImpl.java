/*
 * Builds one Volley string request from the constructor's settings and queues it, reporting the
 * response body or a failure through the HttpVolley callback. httpVolleyStart runs three steps in
 * order: fill missing settings with defaults, add the page number to the URL, then choose POST or
 * GET. POST sends the body map as form parameters, while GET folds the body map into the URL's
 * query string. Both paths use the same headers, tag, retry policy and application request queue,
 * and both pass errors to VolleyErrorClass.
 */
package hyf.wonengkeji.com.VolleyPakage;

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

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpVolleyImpl implements  HttpVolley {

    //url地址
    private String url;
    //HTTP请求方式
    private String httpType;
    //设置Tag值
    private String strTag;
    //设置http请求头Map
    private HashMap<String, String> map_head;
    //设置网络分页
    private String pages;
    //设置网络body
    private HashMap<String, String> map_body;
    //上下文
    private Context context;




    //网络请求构造方法
    public HttpVolleyImpl(Context context,String url, HashMap<String, String> map_body, String pages, HashMap<String, String> map_head, String strTag, String httpType) {
        this.context=context;
        this.url=url;
        this.map_body=map_body;
        this.pages=pages;
        this.map_head=map_head;
        this.strTag=strTag;
        this.httpType=httpType;
    }

    @Override
    public void httpVolleyStart(httpVolleyStatus listener) {
        // The order matters: defaults come first because setEmptyPage calls equals on pages and
        // setHttpType calls equals on httpType, and either call would throw on null.
        setEmptyData(listener);
        setEmptyPage(listener);
        setHttpType(listener);
    }

    /**
     * 设置空数据
     */
    private void setEmptyData(httpVolleyStatus listener){
        try {
            if (this.url==null || this.url.equals("")){
                this.url="";
            }
            if (this.httpType==null || this.httpType.equals("")){
                // A missing type becomes the lowercase "post" that setHttpType matches. A missing
                // tag becomes the fixed "abcPost".
                this.httpType="post";
            }
            if (this.strTag==null || this.strTag.equals("")){
                this.strTag="abcPost";
            }
            if (this.map_head==null){
                this.map_head = new HashMap<>();
            }
            if (this.pages==null || this.pages.equals("")){
                this.pages= "";
            }
            if (this.map_body==null){
                this.map_body = new HashMap<>();
            }
        }catch (Exception e){
            // This failure is reported to the listener, but httpVolleyStart still runs the next
            // two steps.
            e.printStackTrace();
            listener.httpFaile("网络在开小差,稍等一会儿呗~");
        }
    }

    /**
     * 添加page页
     */
    private void setEmptyPage(httpVolleyStatus listener){
        try {
            // Only a non-empty page adds the query string. GET body entries appended later join it
            // with "&", or start it with "?" when there is none.
            if (!this.pages.equals("")){
                this.url=this.url+"?page="+this.pages;
            }
        }catch (Exception e){
            e.printStackTrace();
            listener.httpFaile("网络在开小差,稍等一会儿呗~");
        }
    }

    /**
     * 设置Http的请求方式
     */
    private void setHttpType(httpVolleyStatus listener){
        // Matching is exact and case-sensitive. Any other value, such as "POST", queues no request
        // and never calls the listener.
        if (httpType.equals("post")){
            VolleyPost(listener);
        }else if (httpType.equals("get")){
            VolleyGet(listener);
        }
    }


    /**
     * POST请求方式
     */
    private void VolleyPost(httpVolleyStatus listener){
        volley_Post(this.url,this.map_body, listener);
        Log.i("haha_post",this.url+"");
    }

    /**
     * POST数据请求类
     */
    private void volley_Post(String url, final HashMap<String, String> map, final httpVolleyStatus listener){
        // The anonymous subclass overrides getHeaders and getParams, so Volley reads this object's
        // headers and the given body map when it builds the request.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.httpSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The listener receives only the literal "false". The status code and server
                // message go to VolleyErrorClass, which may show a toast or open the login screen.
                listener.httpFaile("false");
                VolleyErrorClass volleyerrorclass=new VolleyErrorClass(context);
                volleyerrorclass.setLogCat(error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns the shared header map itself; setEmptyData ensures it is at least empty
                // and never null.
                return map_head;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        // The first timeout is 2500 ms with one retry. With multiplier 1.0, Volley grows the
        // timeout by its own size, so the retry waits 5000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 1, 1.0f));
        stringRequest.setTag(strTag);
        // This only enqueues the request, which runs asynchronously, so httpVolleyStart returns
        // before any callback fires.
        YouMaiApplication.getRequestQueue().add(stringRequest);


    }




    /**
     * GET请求方式
     */
    private void VolleyGet(httpVolleyStatus listener){
        // Every body entry is added to the URL as key=value in the map's iteration order, which
        // for a HashMap is not insertion order.
        Iterator<Map.Entry<String, String>> iter = map_body.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            // The separator depends on what the URL already holds. "/list" with page "2" and body
            // {q=a} becomes "/list?page=2&q=a"; with no page it becomes "/list?q=a".
            this.url = this.url + (this.url.contains("?") ? "&" : "?") + key + "=" + val;
        }

        // An empty map is passed because the parameters are now in the URL. Because the url field
        // itself was rewritten, calling httpVolleyStart again on this object adds the page and
        // parameters a second time.
        volley_Get(url,new HashMap<String, String>(),listener);
        Log.i("haha_get",url+"");
    }

    /**
     * GET提交数据设置
     * */
    private void volley_Get(String url, final HashMap<String, String> map, final httpVolleyStatus listener){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //将数据提交Listener回调
                listener.httpSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.httpFaile("false");
                //错误监听器的初始化
                VolleyErrorClass volleyerrorclass=new VolleyErrorClass(context);
                volleyerrorclass.setLogCat(error);
            }
        }){
            //头部信息添加
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return map_head;
            }

            //消息体提交
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 1, 1.0f));
        stringRequest.setTag(strTag);
        YouMaiApplication.getRequestQueue().add(stringRequest);
    }
}
