/*
 * Sends a request model as JSON through LogicInterface.rpcCall and converts the JSON reply into a
 * response model. excute works by callback: a subclass fixes the response type as its generic
 * argument and gets the parsed model in onSuccess or an error code in onError. query is a blocking
 * static call that returns the model or null.
 */
package com.lanvilio.vcm.logic.util;

import android.text.TextUtils;

import com.lanvilio.base.util.YLog;
import com.google.gson.JsonSyntaxException;
import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.videophone.util.YSonUtil;

import java.lang.reflect.ParameterizedType;

import ylLogic.LogicInterface;

public abstract class LogicTask<ResponseModel extends Model> {
    public static final String TAG = "LogicTask";

    public static final int ERROR_NONE = 0;
    public static final int ERROR_CONVERT = -1;
    public static final int ERROR_EXCEPTION = -2;

    private boolean			success = false;

    private Class<ResponseModel> responseModelClass;

    public abstract <RequestModel extends Model> void onSuccess(ResponseModel model);

    /**
     * Reads the response class from the subclass's declared type argument, so the subclass must
     * extend LogicTask directly with a concrete type, as in an anonymous new LogicTask<FooModel>()
     * {...}. With a raw subclass, or one whose argument is itself a type variable, the cast here
     * fails.
     */
    public LogicTask()
    {
        ParameterizedType type = (ParameterizedType)getClass().getGenericSuperclass();
        responseModelClass = (Class<ResponseModel>) type.getActualTypeArguments()[0];
    }

    /**
     * Blocks on rpcCall. Only JsonSyntaxException reaches onError(ERROR_CONVERT), and that
     * includes one thrown inside onSuccess. Other exceptions reach onError(ERROR_EXCEPTION), leaving success false.
     */
    public <RequestModel extends Model>void excute(RequestModel request)
    {
        try
        {
            String msg = YSonUtil.convertModel2Json(request);

            YLog.i(TAG, "request:" + msg);
            msg = LogicInterface.rpcCall(msg);
            YLog.i(TAG, "response:" + request.getClass().getName() + " - " + msg);
            ResponseModel model = YSonUtil.convertJson2Model(msg, responseModelClass);
            success = true;
            onSuccess(model);

        }
        catch (JsonSyntaxException e)
        {
            success = false;
            onError(ERROR_CONVERT);
        }
        catch (Exception e)
        {
            success = false;
            onError(ERROR_EXCEPTION);
        }
    }

    /**
     * The default only logs the response class name and the code, which is -1 for a conversion
     * error and -2 for any other exception. Subclasses override it to react to the failure.
     */
    public void onError(int error)
    {
        YLog.i(TAG, responseModelClass.getSimpleName() + " : " + error);
    }

    public static <ResponseModel extends Model> ResponseModel query(Object request, Class<ResponseModel> responseModelClass)
    {
        try
        {
            String request_msg = YSonUtil.convertModel2Json(request);
            long start = System.currentTimeMillis();
            String response_msg = LogicInterface.rpcCall(request_msg);
            long cost = System.currentTimeMillis() - start;

            YLog.i(TAG, request.getClass().getSimpleName() + "(use " + cost + "ms) ");
            // An empty reply, or the literal text null in any letter case such as NULL, is treated
            // as no result and is not parsed.
            if (TextUtils.isEmpty(response_msg) || "null".equals(response_msg.toLowerCase()))
                return null;

            return YSonUtil.convertJson2Model(response_msg, responseModelClass);
        }
        catch (JsonSyntaxException e)
        {
            YLog.i(TAG, responseModelClass.getSimpleName() + " : json convert error ! ");
        }
        catch (Exception e)
        {
            YLog.i(TAG, responseModelClass.getSimpleName() + " : error ");
        }
        // Both failure branches only log, so a caller cannot tell a parse error or another
        // exception apart from an empty reply; each of them gives null.
        return null;
    }

}
