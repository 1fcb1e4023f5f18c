/*
 * Loads the shared lookup data for the emoji model: the ONNX session, a word-to-id vocabulary read
 * from vocabulary.json, and a table from emoji index to emotion class. The two maps are public
 * static fields. EmojiUtils reads them directly when tokenising and EmojiONNXModel when building
 * results, so they must be loaded before any query runs.
 */
package com.norvatia.ml.algo.emoji;

import com.norvatia.ml.wrapper.conf.ConfManager;
import com.norvatia.ml.wrapper.exception.MLException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.json.JSONTokener;

public class EmojiResourceLoader {

    /**
     * Word to token id; EmojiUtils falls back to id 1 for words absent here.
     */
    public static Map<String, Integer> map;
    /**
     * Emoji index to emotion class, applied to the top-ranked emoji of each sentence.
     */
    public static Map<Integer, Integer> resultMap;
    private static final Logger LOGGER = Logger.getLogger(EmojiResourceLoader.class.getName());

    /**
     * Each call rebuilds both maps, while EmojiONNXModel.loadModel skips building a session when
     * one already exists.
     */
    public static synchronized void loadEmojiResources() throws MLException {
        EmojiONNXModel.loadModel();
        map = fetchVocabulary();
        resultMap = loadResultMap();
    }

    // maps emoji index to emotion class
    private static Map<Integer, Integer> loadResultMap() {
       
        // Each index from 0 to 63 appears exactly once, assigned to one of the classes 0 to 5.
        Map<Integer, Integer> map = new HashMap<>();
        map.put(19, 0);
        map.put(27, 0);
        map.put(32, 0);
        map.put(37, 0);
        map.put(43, 0);
        map.put(55, 0);
        map.put(1, 1);
        map.put(2, 1);
        map.put(3, 1);
        map.put(5, 1);
        map.put(12, 1);
        map.put(22, 1);
        map.put(25, 1);
        map.put(29, 1);
        map.put(34, 1);
        map.put(35, 1);
        map.put(39, 1);
        map.put(45, 1);
        map.put(46, 1);
        map.put(49, 1);
        map.put(52, 1);
        map.put(0, 2);
        map.put(9, 2);
        map.put(36, 2);
        map.put(44, 2);
        map.put(50, 2);
        map.put(54, 2);
        map.put(11, 3);
        map.put(13, 3);
        map.put(14, 3);
        map.put(17, 3);
        map.put(21, 3);
        map.put(26, 3);
        map.put(28, 3);
        map.put(38, 3);
        map.put(41, 3);
        map.put(42, 3);
        map.put(48, 3);
        map.put(51, 3);
        map.put(56, 3);
        map.put(57, 3);
        map.put(58, 3);
        map.put(63, 3);
        map.put(10, 4);
        map.put(15, 4);
        map.put(20, 4);
        map.put(30, 4);
        map.put(31, 4);
        map.put(33, 4);
        map.put(53, 4);
        map.put(62, 4);
        map.put(4, 5);
        map.put(6, 5);
        map.put(7, 5);
        map.put(8, 5);
        map.put(16, 5);
        map.put(18, 5);
        map.put(23, 5);
        map.put(24, 5);
        map.put(40, 5);
        map.put(47, 5);
        map.put(59, 5);
        map.put(60, 5);
        map.put(61, 5);
        
        return map;
    }

    private static Map<String, Integer> fetchVocabulary() throws MLException {
        Map<String, Integer> map = new HashMap<>();
        String fileName = ConfManager.getResourceDirPath() + File.separator  + "emojidetector" + File.separator + "Vocabulary" + File.separator + "vocabulary.json";
        JSONTokener tokener;
        try (InputStream inputStream = new FileInputStream(fileName);) {

            tokener = new JSONTokener(inputStream);
            // A value that is not an integer makes getInt throw JSONException, which is unchecked
            // and is not wrapped in MLException here.
            JSONObject json = new JSONObject(tokener);
            json.keys().forEachRemaining(key ->
                map.put(key, json.getInt(key)));

        } catch (IOException e) {
            // Only a failure to open or read the file is reported as MLException.
            throw new MLException("Failed to load vocabulary.json for Sentiment!", e);
        }
        LOGGER.log(Level.INFO, "vocabulary.json loaded successfully");
        return map;
    }

}
