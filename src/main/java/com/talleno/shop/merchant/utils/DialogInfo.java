/*
 * Holds the title, body text, up to three button labels and a button count for a dialog, as a
 * plain value object with package-visible fields. Each setter returns the same instance, so a
 * dialog can be described in one chained expression.
 */
package com.talleno.shop.merchant.utils;

public class DialogInfo {
    String title;//标题
    String content;//内容
    String positiveButtonStr;//positive按钮内容
    String neutralButtonStr;//neutral按钮内容
    String negativeButtonStr;//negative按钮内容
    /**
     * Stored on its own and not derived from which button labels are set, so callers must keep it
     * in step with the labels they fill in.
     */
    int buttonNum;//按钮个数
    public String getTitle() {
        return title;
    }

    /**
     * Returns this so calls chain, e.g. new
     * DialogInfo().setTitle(t).setContent(c).setButtonNum(2).
     */
    public DialogInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

    public DialogInfo setContent(String content) {
        this.content = content;
        return this;
    }

    public String getPositiveButtonStr() {
        return positiveButtonStr;
    }

    public DialogInfo setPositiveButtonStr(String positiveButtonStr) {
        this.positiveButtonStr = positiveButtonStr;
        return this;
    }

    public String getNegativeButtonStr() {
        return negativeButtonStr;
    }

    public DialogInfo setNegativeButtonStr(String negativeButtonStr) {
        this.negativeButtonStr = negativeButtonStr;
        return this;
    }

    public int getButtonNum() {
        return buttonNum;
    }

    public DialogInfo setButtonNum(int buttonNum) {
        this.buttonNum = buttonNum;
        return this;
    }

    public String getNeutralButtonStr() {
        return neutralButtonStr;
    }

    public DialogInfo setNeutralButtonStr(String neutralButtonStr) {
        this.neutralButtonStr = neutralButtonStr;
        return this;
    }

    @Override
    public String toString() {
        // Builds a debug string from the fields by plain concatenation, so unset labels appear as
        // null.
        return "DialogInfo{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", positiveButtonStr='" + positiveButtonStr + '\'' +
                ", negativeButtonStr='" + negativeButtonStr + '\'' +
                ", buttonNum=" + buttonNum +
                '}';
    }
}
