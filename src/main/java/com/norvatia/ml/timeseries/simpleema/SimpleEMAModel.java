/*
 * Holds what training stores and updates reload: the latest average and the window that produced
 * it; the setters return this so they can be chained.
 */
package com.norvatia.ml.timeseries.simpleema;

public class SimpleEMAModel {
    private double ema=0.0;
    private int window=0;

    public double getEma() {
        return ema;
    }

    public SimpleEMAModel setEma(double ema) {
        this.ema = ema;
        return this;
    }

    public int getWindow() {
        return window;
    }

    public SimpleEMAModel setWindow(int window) {
        this.window = window;
        return this;
    }
}
