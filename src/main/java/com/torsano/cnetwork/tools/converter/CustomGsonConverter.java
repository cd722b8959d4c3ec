/*
 * Retrofit converter factory tied to one Gson instance. For replies, a declared String type gets
 * the whole body as text, while any other type gets a Gson TypeAdapter looked up once per
 * fromResponseBody call, which then reads the body's character stream and closes it even when
 * parsing fails. For requests, each value is written as JSON using its declared type and sent with
 * an application/json UTF-8 media type.
 */
package com.torsano.cnetwork.tools.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit.Converter;

/**
 * Bodies go out as JSON and come back through Gson; a String reply is the raw body text.
 */
public final class CustomGsonConverter extends Converter.Factory {

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    private final Gson gson;

    private CustomGsonConverter(Gson gson) {
        this.gson = gson;
    }

    /**
     * Uses a fresh default Gson rather than one supplied by injection.
     */
    public static CustomGsonConverter create() {
        return create(new Gson());
    }

    public static CustomGsonConverter create(Gson gson) {
        return new CustomGsonConverter(gson);
    }

    @Override
    public Converter<ResponseBody, ?> fromResponseBody(Type type, Annotation[] annotations) {
        // An identity comparison: only the plain String class matches, so a type such as
        // List<String> still goes through Gson.
        if (type == String.class) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody body) throws IOException {
                    return body.string();
                }
            };
        }
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                Reader reader = body.charStream();
                try {
                    return adapter.fromJson(reader);
                } finally {
                    reader.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> toRequestBody(final Type type, Annotation[] annotations) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) throws IOException {
                // Serializing with the declared type instead of the value's runtime class keeps
                // generic element types, so a List<Item> is written with Item's adapter.
                return RequestBody.create(MEDIA_TYPE, gson.toJson(value, type));
            }
        };
    }
}
