/*
 * Holds one shared static OperateInterf, null until some code assigns it.
 */
package com.norveto.pengyun_domybox.mqtt;

import com.norveto.pengyun_domybox.mqtt.interf.OperateInterf;

/**
 * mqtt当前操作对象
 */
public class Config {
    public static OperateInterf operate = null;
}
