/*
 * Computes an exponential moving average of a list of doubles, either from scratch or continuing
 * from an earlier average; both paths use the weight set by the constructor.
 */
package com.norvatia.ml.timeseries.simpleema;

import java.util.List;

public class SimpleEMA {
    double weight=0.0;
    private double ema=0.0;

    public SimpleEMA(double window){
        // A window of 10 gives a weight of 2/11, so from an average of 10 the value 21 yields
        // 42/11+90/11=12.
        weight=2.0/(window+1);
    }

    public SimpleEMAModel calculateEMA(List<Double> dataList) {

            // The first value seeds the average, so an empty list makes get(0) throw.
            ema=dataList.get(0);
        for(int i=1;i<dataList.size();i++){
            double value=dataList.get(i);
           ema=(weight*value)+((1-weight)*ema);
        }
        return new SimpleEMAModel().setEma(ema);
    }
    public SimpleEMAModel updateEMA(double lastEMA, List<Double> values){
        // continue from the previously stored average
        ema=lastEMA;
        for(int i=0;i<values.size();i++){
            double value=values.get(i);
            ema=(weight*value)+((1-weight)*ema);
        }
        return new SimpleEMAModel().setEma(ema);
    }

}
