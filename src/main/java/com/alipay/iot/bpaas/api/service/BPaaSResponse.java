/*
 * Carries the outcome of a service call across processes: a numeric code, a string sub code with
 * its message, an optional Bundle result and a map of extra values. One constructor derives the
 * message from the static table map, the other takes it as given; both copy the caller's extra
 * entries into the response's own map. writeToParcel and the Parcel constructor must keep the same
 * field order: code, sub code, message, result, extras.
 */
package com.alipay.iot.bpaas.api.service;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class BPaaSResponse implements Parcelable {
    public static final int OK_SUCCESS = 200;

    public static final int REMOTE_EXCEPTION = 300;

    //SUCCESS
    public static final String RESULT_SUBCODE_SUCCESS = "SUCCESS";

    // 成功
    public static final String ECODE_SUCCESS = "E00000";
    // 系统异常
    public static final String ECODE_SYSTEM_ERROR = "E69001";
    // 入参错误
    public static final String ECODE_PARAMS_ERROR = "E69003";
    // 上个服务未结束，请稍后再调
    public static final String ECODE_SERVICE_NOT_FINISH = "E69004";
    //网络异常
    public static final String ECODE_NET_ERROR = "E69002";
    // 本地服务调用异常
    public static final String ECODE_LOCAL_SERVICE_ERROR = "E69005";
    // 其他异常
    public static final String ECODE_INIT_ERROR_OTHER = "E69006";
    // 超时
    public static final String ECODE_INIT_ERROR_TIMEOUT = "E69007";
    //服务未绑定
    public static final String ECODE_SERVICE_NULL = "E69008";
    //没有调用初始化
    public static final String ECODE_NOT_INIT = "E69009";
    //服务未连接
    public static final String ECODE_NOT_CONNECT = "E69010";
    //发送数据过大
    public static final String ECODE_SERVICE_SEND_LARGE_DATA = "E69011";
    //跨进程通信失败
    public static final String ECODE_CALL_SERVICE_SYSTEM_ERROR = "E69012";
    //远程服务连接断开
    public static final String ECODE_SERVICE_CALL_DISCONNECTED = "E69013";
    //连接跨进程服务失败
    public static final String ECODE_SERVICE_CONNECTED_FAIL = "E69014";
    //服务不存在
    public static final String ECODE_BPAAS_SERVICE_NOT_EXIST = "E69015";
    //关闭服务时找不到当前任务
    public static final String ECODE_BPAAS_STOP_WITHOUT_REQUEST = "E69016";
    //启动BPaaS服务失败
    public static final String ECODE_BPAAS_SERVICE_ERROR = "E69017";
    //权限错误
    public static final String ECODE_NOT_PERMISSION_ERROR = "E69018";
    //功能不支持
    public static final String ECODE_NOT_IMPLEMENTED = "E69019";
    //加载包失败
    public static final String ECODE_LOAD_BUNDLE_FAIL = "E69020";
    //反射包失败
    public static final String ECODE_BUNDLE_INVOKE_ERROR = "E69021";
    //包内class已经不存在了
    public static final String ECODE_EXTERNAL_CLASS_NOT_FOUND = "E69022";

    //序列化失败
    public static final String ECODE_MARSHALL_ERROR = "E69023";

    //解序列化失败
    public static final String ECODE_UNMARSHALL_ERROR = "E69024";

    //创建内存文件失败
    public static final String CREATE_MEMORY_FILE_ERROR = "E69025";

    //不支持大数据通信
    public static final String NOT_SUPPORT_BIGDATA = "E69026";
    //不支持initv2接口
    public static final String NOT_SUPPORT_INITV2 = "E69027";

    //RemoteView异常
    public static final String ECODE_REMOTE_VIEW_ERROR = "E70000";

    public static final int RESULT_CODE_SUCCESS = 1000;
    public static final int RESULT_CODE_FAIL = 1001;
    public static final int RESULT_CODE_INPROCESS = 1002;

    /**
     * 状态码
     */
    public int mCode;

    /**
     * 返回error信息
     */
    public String mSubMsg;

    public String mSubCode;

    /**
     * Final and never replaced, so getExtInfo and getmExtInfo both hand out this live map; changes
     * made through either affect what writeToParcel later sends.
     */
    public final Map<String, Object> mExtInfo = new HashMap<>();

    /**
     * Bundle的结果
     */
    public Bundle mResult;

    public static final String KEY_RESULT_RESULT = "result";

    public static final String KEY_EXT_RPC_ERROR_CODE = "rpcErrorCode";

    public static final String KEY_EXT_TRACE_ID = "traceId";

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCode() {
        return mCode;
    }

    @Deprecated
    public Map<String, Object> getmExtInfo() {
        return mExtInfo;
    }

    public Map<String, Object> getExtInfo() {
        return mExtInfo;
    }

    public Bundle getResult() {
        return mResult;
    }

    public String getSubCode() {
        return mSubCode;
    }

    public String getSubMsg() {
        return mSubMsg;
    }

    /**
     * Message example: subCode ECODE_PARAMS_ERROR gives "入参错误(E69003)". A null or empty extInfo
     * leaves the extras empty; otherwise its mappings are copied, so later puts or removals on the
     * caller's map do not reach this response.
     */
    public BPaaSResponse(int code, String subCode,
                         Bundle result, Map<String, Object> extInfo) {
        this.mCode = code;
        this.mSubCode = subCode;
        this.mSubMsg = getMessage(subCode);
        this.mResult = result;
        if (extInfo != null && !extInfo.isEmpty()) {
            mExtInfo.putAll(extInfo);
        }

    }

    /**
     * Stores subMsg exactly as given, even null, without consulting the message table.
     */
    public BPaaSResponse(int code, String subCode, String subMsg,
                         Bundle result, Map<String, Object> extInfo) {
        this.mCode = code;
        this.mSubCode = subCode;
        this.mSubMsg = subMsg;
        this.mResult = result;
        if (extInfo != null && !extInfo.isEmpty()) {
            mExtInfo.putAll(extInfo);
        }

    }

    /**
     * Lookup table for getMessage; it is a public static HashMap, so entries put into it at
     * runtime change the messages of responses built afterwards. Codes with no entry, such as
     * ECODE_SUCCESS or ECODE_INIT_ERROR_TIMEOUT, get only their code in the message.
     */
    public static Map<String, String> map = new HashMap<String, String>() {
        {
            put(ECODE_SYSTEM_ERROR, "系统异常");
            put(ECODE_PARAMS_ERROR, "入参错误");
            put(ECODE_SERVICE_NOT_FINISH, "上个服务未结束，请稍后再调");
            put(ECODE_NET_ERROR, "网络异常");
            put(ECODE_LOCAL_SERVICE_ERROR, "本地服务调用异常");
            put(ECODE_SERVICE_NULL, "服务调不通，检查BPaaS服务是否存在");
            put(ECODE_NOT_INIT, "未初始化成功，请先初始化");
            put(ECODE_NOT_CONNECT, "服务未连接");
            put(ECODE_SERVICE_SEND_LARGE_DATA, "请求传输数据过大");
            put(ECODE_SERVICE_CALL_DISCONNECTED, "服务连接断开");
            put(ECODE_SERVICE_CONNECTED_FAIL, "服务连接失败");
            put(ECODE_BPAAS_SERVICE_NOT_EXIST, "当前设备不支持BPaaS服务");
            put(ECODE_BPAAS_STOP_WITHOUT_REQUEST, "关闭服务时找不到当前任务");
            put(ECODE_REMOTE_VIEW_ERROR, "RemoteView异常");
            put(ECODE_BPAAS_SERVICE_ERROR, "启动BPaaS服务失败，请稍后再试");
            put(ECODE_NOT_IMPLEMENTED, "服务没有实现");
            put(ECODE_MARSHALL_ERROR, "序列化失败");
            put(ECODE_UNMARSHALL_ERROR, "解序列化失败");
            put(CREATE_MEMORY_FILE_ERROR, "创建内存文件失败");
            put(NOT_SUPPORT_INITV2, "不支持initv2，请更新smile版本");
        }

    };

    /**
     * Never returns null: a missing entry becomes an empty prefix, so an unknown code "X" yields
     * "(X)", and a null subCode yields "(null)" because String.format prints null as that text.
     */
    private String getMessage(String subCode) {
        String messageInfo = map.get(subCode);
        if (messageInfo == null) {
            messageInfo = "";
        }
        messageInfo = String.format("%s(%s)", messageInfo, subCode);
        return messageInfo;
    }

    public BPaaSResponse(Parcel in) {
        mCode = in.readInt();
        mSubCode = in.readString();
        mSubMsg = in.readString();
        mResult = in.readBundle();
        // Entries are read into the existing final map, using this class's loader to rebuild
        // values; every read must follow the write order exactly.
        in.readMap(mExtInfo, BPaaSResponse.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "BPaaSResponse{" +
                "code=" + mCode +
                ", subCode='" + mSubCode + '\'' +
                ", subMsg='" + mSubMsg + '\'' +
                ", mResult='" + mResult + '\'' +
                ", extInfo=" + mExtInfo +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCode);
        dest.writeString(mSubCode);
        dest.writeString(mSubMsg);
        dest.writeBundle(mResult);
        // writeMap accepts only values that Parcel can marshal; any other type put into mExtInfo
        // makes this call throw a RuntimeException.
        dest.writeMap(mExtInfo);
    }

    public static final Creator<BPaaSResponse> CREATOR = new Creator<BPaaSResponse>() {
        @Override
        public BPaaSResponse createFromParcel(Parcel in) {
            return new BPaaSResponse(in);
        }

        @Override
        public BPaaSResponse[] newArray(int size) {
            return new BPaaSResponse[size];
        }
    };


}
