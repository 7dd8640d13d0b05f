package app.net;

import app.helper.NetUtil;

/** A request that failed, with its result code. */
public class NetworkException extends Exception {
    private final NetUtil.ResultCode code;

    public NetworkException(NetUtil.ResultCode code, String message) {
        super(message);
        this.code = code;
    }

    public NetUtil.ResultCode getCode() {
        return code;
    }
}
