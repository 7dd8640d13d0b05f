/*
 * Converts the helper library's download result into the public Result enum by matching same-named
 * constants. Any constant not listed maps to Error, and getResult never produces Unsupported.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import e.a.b.a;

public class BrivatorDownload {
    public enum Result {
        OK,                 // 成功
        Error,              // 错误
        Cancel,             // 取消下载
        NetTimeout,         // 网络超时
        NeedRequest,
        DataCorrupted,      // 服务返回的文件数据损坏
        SpaceOver,          // 空间不够存放下载文件
        ServerDenyReadOnly,
        Unsupported
    }
    static public Result getResult(a.a_2  r) {
        switch(r) {
            case OK: return Result.OK;
            case Error: return Result.Error;
            case Cancel: return Result.Cancel;
            case NetTimeout: return Result.NetTimeout;
            case NeedRequest: return Result.NeedRequest;
            case DataCorrupted: return Result.DataCorrupted;
            case SpaceOver: return Result.SpaceOver;
            case ServerDenyReadOnly: return Result.ServerDenyReadOnly;
        }
        // Reached for constants with no case above, so unknown outcomes report as Error.
        return Result.Error;
    }
}
