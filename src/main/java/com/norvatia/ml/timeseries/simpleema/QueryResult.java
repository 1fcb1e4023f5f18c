/*
 * Holds the one average a query returns and renders it as a JSON array with a single object under
 * the key "ema"; it stays 0.0 until setEma is called.
 */
package com.norvatia.ml.timeseries.simpleema;

import com.norvatia.ml.wrapper.api.query.QueryResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryResult implements QueryResponse {
    double ema=0.0;

    public double getEma() {
        return ema;
    }

    public QueryResult setEma(double ema) {
        this.ema = ema;
        return this;
    }

    @Override
    public JSONArray toJSON() {
        return new JSONArray()
                .put(new JSONObject()
                        .put("ema",ema)
                );

    }
}
