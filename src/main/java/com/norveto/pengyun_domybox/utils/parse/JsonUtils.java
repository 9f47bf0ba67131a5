/*
 * Wraps one shared default Gson instance to bind JSON into beans: single objects, lists through
 * ListOfJson, and Result envelopes whose parameterized type is built with MyParameterizedType so
 * Gson sees the element class at runtime.
 */
package com.norveto.pengyun_domybox.utils.parse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norveto.pengyun_domybox.bean.Result;
import com.norveto.pengyun_domybox.utils.ListOfJson;
import com.norveto.pengyun_domybox.utils.MyParameterizedType;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {

    private static final Gson GSON = new GsonBuilder().create();

    public static <T> Result<List<T>> fromJsonArray(Reader reader, Class<T> clazz) {
        // Nests clazz inside List inside Result, so the reader's single JSON document binds to a
        // Result whose payload is a list of clazz.
        Type type = new MyParameterizedType(Result.class,
                new Type[] { new MyParameterizedType(List.class,
                        new Type[] { clazz }) });
        return GSON.fromJson(reader, type);
    }

    public static <T> Result<T> fromJsonObject(Reader reader, Class<T> clazz) {
        Type type = new MyParameterizedType(Result.class,
                new Class[] { clazz });
        return GSON.fromJson(reader, type);
    }

    public static <T> List<T> toList(String json, Class<T> clazz){
        return GSON.fromJson(json, new ListOfJson(clazz));
    }
    public static <T> T toObject(String json, Class<T> clazz){
        return GSON.fromJson(json, clazz);
    }
}
