package com.norveto.pengyun_domybox.utils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The type List&lt;T&gt; for Gson.
 */
public class ListOfJson<T> extends MyParameterizedType {

    public ListOfJson(Class<T> clazz) {
        super(List.class, new Type[] { clazz });
    }
}
