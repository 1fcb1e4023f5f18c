/*
 * Turns a request JSON object into the list of sentences to score. The sentences come from exactly
 * one of three sources: a single queryValue string, a queryList array, or a queryFile read line by
 * line from the configured query folder. The constructor picks the source and fills the list. It
 * throws a BAD_REQUEST MLException when no source gives data, when the file is missing or too
 * long, or when the JSON is malformed. EmojiExecutor then reads the sentences through getList.
 */
package com.norvatia.ml.algo.emoji;

import com.norvatia.ml.wrapper.api.ModelKey;
import com.norvatia.ml.wrapper.api.data.Data;
import com.norvatia.ml.wrapper.conf.ConfManager;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;
import com.norvatia.ml.wrapper.util.FileUtils;
import com.norvatia.ml.wrapper.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiData extends Data {
	
	/**
	 * Starts as an empty mutable list because getQueryDataFile appends file lines to it; the
	 * queryValue and queryList branches replace it instead.
	 */
	private List<String> list = new ArrayList<>();
	/**
	 * Set only in the queryFile branch, where it is null when the resolved path leaves the query
	 * folder.
	 */
	private String inputFilePath;
	/**
	 * Maximum number of lines a query file may hold, blank lines included.
	 */
	public static final long LIMIT = 100l;
	private static final Logger LOGGER = Logger.getLogger(EmojiData.class.getName());
	/**
	 * Becomes true only when a source yields data, and is checked after the branches to reject
	 * requests with none.
	 */
	private boolean hasQueryData = false;
	
	public EmojiData(JSONObject dataJson) throws MLException {
		
		try {
		
		
		
		// Keys are tried in this order and only the first present one is used: if queryValue
		// exists but is blank, the other keys are ignored and the request fails with Input data
		// missing.
		if(dataJson.has("queryValue")){
			
			if(dataJson.optString("queryValue")!=null && !dataJson.optString("queryValue").trim().isEmpty()) {
				
				hasQueryData = true;
				setList(Arrays.asList(dataJson.getString("queryValue")));
				 
			}
			
		} else if(dataJson.has("queryList")) {
			
			hasQueryData = true;
			// The value is read as a string and parsed as JSON array text before Utils turns it
			// into the list.
			setList(Utils.getListData(new JSONArray(dataJson.getString("queryList"))));
			
		}else if (dataJson.has("queryFile")) {
			
			// The file is read only from inside the query folder; a path outside it counts as not found.
			Path queryDir = Paths.get(ConfManager.getQueryDirPath()).toAbsolutePath().normalize();
			Path queryFile = queryDir.resolve(dataJson.getString("queryFile")).normalize();
			inputFilePath = queryFile.startsWith(queryDir) ? queryFile.toString() : null;
			
			if(!FileUtils.isExist(inputFilePath)) {
				LOGGER.log(Level.SEVERE, "Query File Path Not Found");
				throw new MLException(StatusCode.BAD_REQUEST,  "Query File Path Not Found", null);
			
			}
			hasQueryData = true;
			list = getQueryDataFile();
			
		}
		
		if(!hasQueryData) {
			throw new MLException(StatusCode.BAD_REQUEST,  "Input data missing", null);
		}
		
		
		}catch(JSONException e) {
			// Any JSONException here, such as queryList text that is not a valid array, becomes a
			// BAD_REQUEST rather than a server error.
			throw new MLException(StatusCode.BAD_REQUEST, "Input data missing/invalid", e);
		}
		
	}
	
	
	public List<String> getQueryDataFile() throws MLException {
        
       
        
        long lineCount = 0;
        
        try {
            // Counts lines in a first pass so an oversized file is rejected before any line is
            // stored; a file of 101 lines fails even if some are blank, though blank lines would
            // be skipped below.
            try (Stream<String> lines = Files.lines(Paths.get(inputFilePath))) {
                lineCount = lines.count();
            }
            if(lineCount>LIMIT) {
                throw new MLException(StatusCode.BAD_REQUEST,  "No.of lines in input file exceeds 100.", null);
            }
            try(BufferedReader br = new BufferedReader(new FileReader(new File(inputFilePath)))){
                
                String row;
                while ((row=br.readLine()) != null) {
                    // Only truly empty lines are skipped; a line holding only spaces is kept as a
                    // sentence.
                    if(!row.isEmpty()) {
						// Appends to the existing list field, so the returned list is the same
						// object that the constructor assigns back and getList returns.
						list.add(row);
					}
                }   
            }
        }catch (IOException e) {
            throw new MLException(StatusCode.BAD_REQUEST, "Error While Parsing Input File", e);
        }
        return list;
    }

	@Override
	public JSONObject toJSON() throws MLException {
		return null;
	}

	@Override
	public void persistInModelFolder(ModelKey modelKey) throws MLException {
		
	}

	@Override
	public void appendParentData(ModelKey parentModelkey) throws MLException {
		
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}
}
