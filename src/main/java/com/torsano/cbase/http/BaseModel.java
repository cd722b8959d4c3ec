/*
 * Serializable base class whose toJson serializes the concrete subclass's fields with a default
 * Gson.
 */
package com.torsano.cbase.http;

import com.google.gson.GsonBuilder;

import java.io.Serializable;

/**
 * 基础Model
 */
public class BaseModel implements Serializable {

    public String toJson() {
        return new GsonBuilder().create().toJson(this);
    }
}
