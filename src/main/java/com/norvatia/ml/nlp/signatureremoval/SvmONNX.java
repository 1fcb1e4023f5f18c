package com.norvatia.ml.nlp.signatureremoval;

import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * ONNX model function to get result whether its a signature or non signature 
 *
 */
public class SvmONNX {
	
    /**
     * Takes the OrtEnvironment and OrtSession loaded by EmailZonerData
     * 
     * @throws MLException
     */
    SvmONNX() throws MLException {
    	EmailZonerData emailZonerData = new EmailZonerData();
    	
    	// Reuse the session already opened for svm_model.onnx
    	environment = emailZonerData.getEnvironment(); 
    	ortSession = emailZonerData.getSession();
    }
    
    private static OrtEnvironment environment = null;
    private static OrtSession ortSession = null;
    
    /**
    * Get the result whether its a body line to keep(1) or a greeting or signature line(0)
    * @param record
    * @return 1 for a body line to keep, 0 for a greeting or signature line
    * @throws MLException
    * @throws IOException
    */
    public static long queryModel(final float[] record)
		throws MLException, IOException {
        // The record is sent as a batch of one row. "float_input" must match the model's input
        // name. The tensor and the result are closed once the label is read.
        try (OnnxTensor inputTensor = OnnxTensor.createTensor(environment, new float[][] { record })) {
            Map<String, OnnxTensor> inputs = new HashMap<>();
            inputs.put("float_input", inputTensor);

            // To get the output label
            try (OrtSession.Result result = ortSession.run(inputs)) {
                // The first output is read as long labels, one per row. Any label of 1 or more
                // gives 1, otherwise 0.
                long[] prediction = (long[]) result.get(0).getValue();
                if(prediction[0] > 0.5) {
                    return 1L;
                }
                return 0L;
            }
        } catch(OrtException e) {
        	// ONNX failures become BAD_REQUEST and the OrtException cause is dropped.
        	throw new MLException(StatusCode.BAD_REQUEST, "ONNX Session Query Failure ...", null);
        }
    }
}
