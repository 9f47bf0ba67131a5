package com.norveto.pengyun_domybox.bean;

/**
 * The reply envelope, filled by Gson through JsonUtils.
 */
public class Result<T> {

    private String code;
    private String msg;
    private T data;
}
