package com.norveto.pengyun_domybox.bean;

/**
 * Modules of the easy space whose use RequestData.recordEasyModelLog reports by name.
 */
public enum EasyModule {
}
