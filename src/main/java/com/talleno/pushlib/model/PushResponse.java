/*
 * Same envelope as PushRequest without isShort, but Serializable down to its nested Data, and
 * every setter returns this so a response can be built in one chain.
 */
package com.talleno.pushlib.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing an instance also serializes data, so every object it reaches, including the
 * PushParams elements and the list implementation, must be serializable too.
 */
public class PushResponse implements Serializable {
    private int code;
    private Data data;
    private int rId;

    public int getCode() {
        return code;
    }

    public PushResponse setCode(int code) {
        this.code = code;
        return this;
    }

    public Data getData() {
        return data;
    }

    public PushResponse setData(Data data) {
        this.data = data;
        return this;
    }

    public int getrId() {
        return rId;
    }

    public PushResponse setrId(int rId) {
        this.rId = rId;
        return this;
    }

    /**
     * Must implement Serializable itself; otherwise writing a PushResponse that holds a Data fails
     * with NotSerializableException.
     */
    public static class Data implements Serializable {
        private List<PushParams> pushList;

        public List<PushParams> getPushList() {
            return pushList;
        }

        public Data setPushList(List<PushParams> pushList) {
            this.pushList = pushList;
            return this;
        }
    }
}
