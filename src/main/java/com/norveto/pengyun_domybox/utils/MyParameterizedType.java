package com.norveto.pengyun_domybox.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A generic type built at run time (raw type plus type arguments) for Gson.
 */
public class MyParameterizedType implements ParameterizedType {

    private final Class raw;
    private final Type[] args;

    public MyParameterizedType(Class raw, Type[] args) {
        this.raw = raw;
        this.args = args;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return args;
    }

    @Override
    public Type getRawType() {
        return raw;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
