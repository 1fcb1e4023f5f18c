/*
 * Scores texts with the session field by pairing each text with three hypotheses. Each text is
 * cleaned and, if it has 500 or more words, cut to its first 500 words. It is then paired with the
 * positive, neutral and negative hypothesis sentences. Each pair is tokenized and run through the
 * session, and a softmax is applied to each output row. The first probability of each row is kept
 * and the three are normalised into labelled scores through resultMap. decideEmotion turns those
 * scores into a label using thresh. A text that is empty after cleaning gets no result, so the
 * output list can be shorter than the input and its indexes need not line up with it.
 */
package com.norvatia.ml.algo.sentimenttrio;

import ai.djl.huggingface.tokenizers.Encoding;
import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import java.nio.LongBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SentimentTrioONNXModel {

    private static final int MAX_TOKENS = 500;
    private static final Logger LOGGER = Logger.getLogger(SentimentTrioONNXModel.class.getName());

    public static List<SentimentTrioResult> findSentiment(List<String> list, float thresh) throws MLException {
        List<SentimentTrioResult> sentimenttrioResults = new ArrayList<SentimentTrioResult>();

        for (String text : list) {
            String originalText = text;
            // Turns real newlines and literal backslash-n pairs into spaces, removes everything
            // but ASCII letters and whitespace, and collapses runs of whitespace; for example
            // "Great!!\n10/10" becomes "Great".
            text = text.replaceAll("\\n", " ").replaceAll("\\\\n", " ").replaceAll("[^a-zA-Z\\s]", "")
                    .replaceAll("\\s+", " ").trim();
            if (text != null && !text.isEmpty()) {
                String inputText = "";
                // The limit counts words, not tokenizer tokens; a text of exactly 500 words still
                // goes through firstNWords, which returns it whole.
                int numWords = text.split("\\s+").length;
                if (numWords < MAX_TOKENS) {
                    inputText = text;
                } else {
                    inputText = SentimentTrioUtils.firstNWords(text, MAX_TOKENS);
                }
                // Gives three inputs in the order positive, neutral, negative, so their positions
                // 0, 1 and 2 line up with the keys of resultMap.
                List<String> inputSentences = SentimentTrioUtils.getInputSentences(inputText);
                List<float[]> pnnList = new ArrayList<float[]>();

                for (String sent : inputSentences) {
                    Encoding inputEnc = SentiemntTrioResourceLoader.tokenizer.encode(sent);

                    OnnxTensor inputTensor;
                    OnnxTensor attTensor;
                    OnnxTensor tokenTypTensor;

                    try {
                        // Each tensor has shape [1, n], a batch of one sequence of n token ids.
                        inputTensor = OnnxTensor.createTensor(SentiemntTrioResourceLoader.environment,
                                LongBuffer.wrap(inputEnc.getIds()), new long[] { 1, inputEnc.getIds().length });
                        attTensor = OnnxTensor.createTensor(SentiemntTrioResourceLoader.environment,
                                LongBuffer.wrap(inputEnc.getAttentionMask()),
                                new long[] { 1, inputEnc.getAttentionMask().length });
                        tokenTypTensor = OnnxTensor.createTensor(SentiemntTrioResourceLoader.environment,
                                LongBuffer.wrap(inputEnc.getTypeIds()),
                                new long[] { 1, inputEnc.getTypeIds().length });

                    } catch (OrtException e) {
                        throw new MLException(StatusCode.INTERNAL_SERVER_ERROR,
                                "Error while creating tensor for string input",
                                "SentimentTrio Onnx Tensor creation Failed", e);
                    }
                    // The keys are the input names passed to the session, so they have to match
                    // the names the model declares.
                    Map<String, OnnxTensor> map_tensor = new HashMap<>();
                    map_tensor.put("input_ids", inputTensor);
                    map_tensor.put("attention_mask", attTensor);
                    map_tensor.put("token_type_ids", tokenTypTensor);

                    LOGGER.log(Level.INFO, "SentimentTrio inputTensor created successfully");

                    // The tensors are closed with the result, whether or not the run succeeds.
                    try (inputTensor; attTensor; tokenTypTensor;
                            OrtSession.Result output = SentiemntTrioResourceLoader.session.run(map_tensor)) {
                        LOGGER.log(Level.INFO, "SentimentTrio Onnx Session Started");
                        // Only the first output is read; row 0 holds the scores for the single
                        // sequence, and softmax turns them into probabilities.
                        float[][] probs = (float[][]) output.get(0).getValue();
                        pnnList.add(SentimentTrioUtils.softmax(probs[0]));
                    } catch (OrtException e) {
                        throw new MLException(StatusCode.INTERNAL_SERVER_ERROR, "Error While Running Session ",
                                "Unable To Run Session in SentiemntTrio", e);
                    }

                }

                // Yields one score per hypothesis, keyed "0", "1" and "2".
                JSONObject posNeuNegJson = SentimentTrioUtils.getPosNeuNegJson(pnnList);
                JSONObject result = SentimentTrioUtils.getEmotion(posNeuNegJson,
                        SentiemntTrioResourceLoader.resultMap);
                // thresh is the margin by which positive or negative must exceed neutral.
                String emotion = SentimentTrioUtils.decideEmotion(thresh, result);
                SentimentTrioResult sentimentResult = new SentimentTrioResult();
                // The caller's text is stored, not the cleaned one.
                sentimentResult.setSentence(originalText);
                sentimentResult.setEmotion(emotion);
                sentimentResult.setPrediction(result);
                sentimenttrioResults.add(sentimentResult);

            }
        }
        return sentimenttrioResults;
    }
}
