/*
 * Scores texts with the classification session, one model run per text. Each text goes through
 * cleanText and is cut to 500 words if it has that many or more. It is then tokenized once and
 * passed as ids plus attention mask. The output row is turned into probabilities by softmax, keyed
 * by class index, labelled through resultMapCls and decided by taking the highest score. Texts
 * that clean to empty are skipped, so the result list can be shorter than the input.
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

public class SentimentTrioONNXModelNew {

    private static final int MAX_TOKENS = 500;
    private static final Logger LOGGER = Logger.getLogger(SentimentTrioONNXModelNew.class.getName());

    public static List<SentimentTrioResult> findSentiment(List<String> list, float thresh) throws MLException {
        List<SentimentTrioResult> sentimenttrioResults = new ArrayList<SentimentTrioResult>();

        for (String text : list) {
            // cleanText turns null into an empty string, so a null entry is skipped instead of
            // throwing.
            text = cleanText(text);
            if (text != null && !text.isEmpty()) {
                String inputText = "";
                int numWords = text.split("\\s+").length;
                if (numWords < MAX_TOKENS) {
                    inputText = text;
                } else {
                    inputText = SentimentTrioUtils.firstNWords(text, MAX_TOKENS);
                }

                // The whole text is encoded on its own, with no hypothesis appended.
                Encoding inputEnc = SentiemntTrioResourceLoader.tokenizer.encode(inputText);

                OnnxTensor inputTensor;
                OnnxTensor attTensor;

                try {
                    inputTensor = OnnxTensor.createTensor(SentiemntTrioResourceLoader.environment,
                            LongBuffer.wrap(inputEnc.getIds()), new long[] {1, inputEnc.getIds().length});
                    attTensor = OnnxTensor.createTensor(SentiemntTrioResourceLoader.environment,
                            LongBuffer.wrap(inputEnc.getAttentionMask()),
                            new long[] {1, inputEnc.getAttentionMask().length});
                } catch (OrtException e) {
                    throw new MLException(StatusCode.INTERNAL_SERVER_ERROR,
                            "Error while creating tensor for string input",
                            "SentimentTrio Onnx Tensor creation Failed", e);
                }
                Map<String, OnnxTensor> map_tensor = new HashMap<>();
                map_tensor.put("input_ids", inputTensor);
                map_tensor.put("attention_mask", attTensor);

                LOGGER.log(Level.INFO, "SentimentTrio inputTensor created successfully");

                // This placeholder is always replaced when the run succeeds; on failure the method
                // throws instead.
                JSONObject posNeuNegJson = new JSONObject();
                // The tensors are closed with the result, whether or not the run succeeds.
                try (inputTensor; attTensor; OrtSession.Result output = SentiemntTrioResourceLoader.session_cls.run(map_tensor)) {
                    LOGGER.log(Level.INFO, "SentimentTrio Onnx Session Started");
                    float[][] probs = (float[][]) output.get(0).getValue();
                    // Example: logits [2, 0, 0] give exponentials 7.389, 1 and 1 out of 9.389, so
                    // the probabilities are about 0.787, 0.107 and 0.107 under keys "0", "1" and
                    // "2".
                    posNeuNegJson = SentimentTrioUtils.getPosNeuNegJson(SentimentTrioUtils.softmax(probs[0]));
                } catch (OrtException e) {
                    throw new MLException(StatusCode.INTERNAL_SERVER_ERROR, "Error While Running Session ",
                            "Unable To Run Session in SentiemntTrio", e);
                }

                // With resultMapCls the example becomes negative 0.787, positive 0.107, neutral
                // 0.107; renormalising softmax output changes the values only by rounding.
                JSONObject result = SentimentTrioUtils.getEmotion(posNeuNegJson,
                        SentiemntTrioResourceLoader.resultMapCls);
                // Takes the largest score; ties go to Positive first, then to Negative.
                String emotion = SentimentTrioUtils.decideEmotion(result);
                SentimentTrioResult sentimentResult = new SentimentTrioResult();
                // Unlike the entailment scorer, this stores the cleaned text rather than the
                // input.
                sentimentResult.setSentence(text);
                sentimentResult.setEmotion(emotion);
                sentimentResult.setPrediction(result);
                sentimenttrioResults.add(sentimentResult);

            }
        }
        return sentimenttrioResults;
    }

    /**
     * Lowercases the text, then removes tags matched non-greedily, http(s) and www links, and
     * non-ASCII characters, and finally collapses whitespace; for example "<b>Great</b> café!"
     * becomes "great caf!". Punctuation and digits are kept.
     */
    public static String cleanText(String text) {
        if (text == null)
            return "";
        text = text.toLowerCase();
        text = text.replaceAll("<.*?>", "");
        text = text.replaceAll("https?://\\S+|www\\.\\S+", "");
        text = text.replaceAll("[^\\x00-\\x7F]", "");
        text = text.replaceAll("\\s+", " ");
        return text.trim();
    }
}
