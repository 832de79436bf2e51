package com.nornerio.android.icnh.simulado.model;

/**
 * The options of one question, by letter. E is null when the question has four options.
 */
public class Respostas {
    private String a, b, c, d, e;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }

    public String getD() {
        return d;
    }

    public String getE() {
        return e;
    }
}
