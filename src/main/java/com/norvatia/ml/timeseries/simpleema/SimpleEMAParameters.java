package com.norvatia.ml.timeseries.simpleema;

import com.norvatia.ml.wrapper.api.BiConsumer;
import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.norvatia.ml.wrapper.exception.MLException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SimpleEMAParameters extends AlgorithmParameters {

    /**
     * Default used in training when the JSON supplies no "window".
     */
    public static final int DEFAULT_WINDOW=10;

    /**
     * Null when the JSON supplies no "window": training then uses DEFAULT_WINDOW and an update the
     * window stored with the model.
     */
    private Integer window;

    private static final Map<String, BiConsumer<AlgorithmParameters,String>> PARAMS_SETTER_MAP;

    static {
        Map<String, BiConsumer<AlgorithmParameters,String>> tempReferenceMap =new HashMap<>(1);
        // Values arrive as strings; a non-integer throws NumberFormatException from parseInt.
        tempReferenceMap.put("window",(algoParamObj, paramValue) -> ((SimpleEMAParameters)algoParamObj).setWindow(Integer.parseInt(paramValue)));
        PARAMS_SETTER_MAP= Collections.unmodifiableMap(tempReferenceMap);
    }

    public SimpleEMAParameters(){
        super();
    }

    public SimpleEMAParameters(JSONObject algorithmParamsJson) throws MLException {
        super();
        setCustomAlgorithmParamValues(algorithmParamsJson,PARAMS_SETTER_MAP);
    }

    public static Set<String> getParametersName(){
        return PARAMS_SETTER_MAP.keySet();
    }

    public Integer getWindow() {
        return window;
    }

    public SimpleEMAParameters setWindow(int window) {
        this.window = window;
        return this;
    }

    /**
     * Writes the window as a string so the string-based setter map can read it back; an unset
     * window is left out.
     */
    @Override
    public JSONObject toJSON() {
        return new JSONObject()
                .put("window", this.window!=null? String.valueOf(this.window):null);
    }
}
