/*
 * Keeps the signed-in user's session and preference values as strings in ACache, one fixed key per
 * value. Each value has a setter that writes the string as given and a getter that replaces a null
 * read with a default. The defaults are empty for the token, IM token, user IDs and mobile; "10"
 * for input length; "1" for the nearby-people first-use flag; and "0" for the label ID and path
 * value. The getters never return null.
 */
package hyf.wonengkeji.com.util;

import android.content.Context;

//所有的System数据读取的设置
public class SystemData {
    private Context context;

    public SystemData(Context context) {
        this.context=context;
    }


    //HYF006-START-------------------------------------------------------------------------------
    /*
        设置用户Token
     */
    public void setToken(String strToken){
        // VolleyErrorClass stores "" here on a 401 with error_code 10001, and getToken cannot tell
        // that apart from a token that was never saved.
        ACache.get(context).put("hyf006",strToken);
    }

    /*
        获取用户Token
     */
    public String getToken(String token){
        String strToken = ACache.get(context).getAsString("hyf006");
        // To detect a missing token, test for "" rather than null.
        if (strToken==null){
            strToken="";
        }
        return strToken;
    }
    //HYF006-END-------------------------------------------------------------------------------




    //V4_HYF01-START-------------------------------------------------------------------------------
    /*
        设置用户IMToken
     */
    public void setIMToken(String strToken){
        ACache.get(context).put("V4_HYF01",strToken);
    }

    /*
        获取用户IMToken
     */
    public String getIMToken(){
        // The IM token is separate from the login token, so clearing one with an empty string
        // leaves the other in place.
        String strToken = ACache.get(context).getAsString("V4_HYF01");
        if (strToken==null){
            strToken="";
        }
        return strToken;
    }
    //V4_HYF01-END---------------------------------------------------------------------------------


    //V4_HYF02-START-------------------------------------------------------------------------------
    /*
        设置用户id
     */
    public void setUserID(String strUid){
        // This user ID uses a different key from setUID below, so writing one does not update the
        // other.
        ACache.get(context).put("V4_HYF02",strUid);
    }

    /*
        获取用户id
     */
    public String getUserID(String UID){
        String strUid = ACache.get(context).getAsString("V4_HYF02");
        if (strUid==null){
            strUid="";
        }
        return strUid;
    }
    //V4_HYF02-END---------------------------------------------------------------------------------



    //V4_HYF03-START-------------------------------------------------------------------------------
    /*
        设置用户输入框的位数
     */
    public void setUserLength(String strLength){
        // The length is stored as text. Callers that need a number must parse it, and parsing
        // throws for non-numeric text written here.
        ACache.get(context).put("V4_HYF03",strLength);
    }

    /*
        获取用户输入框的位数
     */
    public String getUserLength(String UID){
        String strLength = ACache.get(context).getAsString("V4_HYF03");
        if (strLength==null){
            strLength="10";//10位
        }
        return strLength;
    }
    //V4_HYF03-END---------------------------------------------------------------------------------


    //V4_HYF04-START-------------------------------------------------------------------------------
    /*
        设置是否第一次使用'附近的人'功能（1为是，0为否）
     */
    public void setUserNewNear(String strNew){
        // "1" or "0" is a convention only; any string is accepted and returned unchanged.
        ACache.get(context).put("V4_HYF04",strNew);
    }

    /*
        获取是否第一次使用'附近的人'功能（1为是，0为否）
     */
    public String getUserNewNear(String userID){
        String strNew = ACache.get(context).getAsString("V4_HYF04");
        if (strNew==null){
            // An unset flag counts as first use, so the first-use path runs until "0" is stored.
            strNew="1";//是
        }
        return strNew;
    }
    //V4_HYF04-END---------------------------------------------------------------------------------


    //V4_HYF07-START-------------------------------------------------------------------------------
    /*
        设置二维码转发的labelID
     */
    public void setLabelID(String labelID){
        ACache.get(context).put("V4_HYF07",labelID);
    }

    /*
        获取二维码转发的labelID
     */
    public String getLabelID(){
        String labelID = ACache.get(context).getAsString("V4_HYF07");
        if (labelID==null){
            labelID="0";
        }
        return labelID;
    }
    //V4_HYF07-END---------------------------------------------------------------------------------


    //V4_HYF10-START-------------------------------------------------------------------------------
    /*
        设置当前路径
     */
    public void setErweima(String str){
        ACache.get(context).put("V4_HYF10",str);
    }

    /*
        获取当前路径
     */
    public String getErweima(){
        // An unset path reads as "0", the same as if "0" had been stored.
        String str = ACache.get(context).getAsString("V4_HYF10");
        if (str==null){
            str="0";
        }
        return str;
    }
    //V4_HYF10-END---------------------------------------------------------------------------------



    //V5_HYF02-START-------------------------------------------------------------------------------
    /*
        设置用户UID
     */
    public void setUID(String strUid){
        // This key is separate from setUserID above.
        ACache.get(context).put("V5_HYF02",strUid);
    }

    /*
        获取用户UID
     */
    public String getUID(String UID){
        String strUid = ACache.get(context).getAsString("V5_HYF02");
        if (strUid==null){
            strUid="";
        }
        return strUid;
    }
    //V5_HYF02-END---------------------------------------------------------------------------------


    //V5_HYF03-START-------------------------------------------------------------------------------
    /*
        设置用户Mobile
     */
    public void setMobile(String strMobile){
        // Each setter overwrites the previous value under its key. This class has no removal
        // method, so clearing a value means storing "".
        ACache.get(context).put("V5_HYF03",strMobile);
    }

    /*
        获取用户Mobile
     */
    public String getMobile(String UID){
        String strMobile = ACache.get(context).getAsString("V5_HYF03");
        if (strMobile==null){
            strMobile="";
        }
        return strMobile;
    }
    //V5_HYF03-END---------------------------------------------------------------------------------




}
